package com.vallenex.android.interfaces;

import com.vallenex.android.backoffice.tv.ItvSourcedProgramObject;

/**
 * An object offered by several sources (channels or providers), shown as a choice on its page.
 */
public interface MultipleSources {

    ItvSourcedProgramObject[] getSources();
}

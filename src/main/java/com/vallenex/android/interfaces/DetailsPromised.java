package com.vallenex.android.interfaces;

import com.vallenex.android.ManagerHolder;
import com.vallenex.android.utils.async.Promise;

/**
 * A list item whose full details are loaded on demand. The promise is kept by the item, so
 * callers can make it forget its result to load again.
 */
public interface DetailsPromised {

    Promise<VideoDetails> getDetailsPromise(ManagerHolder managers);
}

/*
 * Gives access to a title TextView and a poster ImageView.
 */
package com.vallenex.itvfusion.tv.yourtv;

import android.widget.ImageView;
import android.widget.TextView;

public interface PosterTitle {

	public TextView getTitle();

	public ImageView getPoster();

}

package com.selrivo.youpu.view;

import android.content.Context;

/**
 * A recommended feed with pictures at the top of the feed list: the feed content view with its
 * options shown.
 */
public class FeedRecommendView extends FeedContentView {

	public FeedRecommendView(Context context) {
		super(context, 0, true);
	}
}

/*
 * Stand-in for the GestureImageView library (served by no package registry here): a plain
 * ImageView with the library's two constructors, showing the picture without pinch-zoom.
 */
package com.polites.android;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GestureImageView extends ImageView {

	public GestureImageView(Context context) {
		super(context);
	}

	public GestureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

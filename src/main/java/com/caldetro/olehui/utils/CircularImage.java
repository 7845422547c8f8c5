/*
 * Clips the whole draw pass, background and image and anything else the view paints, to the
 * largest circle centred in the view. The path is rebuilt on every draw from the current size.
 */
package com.caldetro.olehui.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView drawn clipped to a circle (its background and its image).
 */
public class CircularImage extends ImageView {

	private final Path clip = new Path();

	public CircularImage(Context context) {
		super(context);
	}

	public CircularImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircularImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void draw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		// Before layout the size is 0, so the view draws unclipped rather than building a
		// zero-radius circle.
		if (w <= 0 || h <= 0) {
			super.draw(canvas);
			return;
		}
		clip.reset();
		// The radius comes from the shorter side, e.g. a 100x60 view gets a circle at (50, 30)
		// with radius 30, and the extra width stays cut off.
		clip.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
		// Saving and restoring to this count stops the clip from affecting whatever is drawn later
		// on the same canvas.
		int save = canvas.save();
		canvas.clipPath(clip);
		super.draw(canvas);
		canvas.restoreToCount(save);
	}
}

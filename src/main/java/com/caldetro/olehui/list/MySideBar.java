/*
 * Draws 27 labels down the view, each centred in an equal slice of its height, and maps a touch's
 * Y position to the slice under it. The field choose is shared by both sides: touches set it and
 * call invalidate, and onDraw paints that slice blue and bold. Lifting or cancelling the touch
 * resets it to -1, so nothing stays highlighted. The listener fires only when the slice changes,
 * so dragging inside one letter reports it once.
 */
package com.caldetro.olehui.list;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The letter side bar (A-Z and "#" from top to bottom); touching it reports the letter under the finger.
 */
public class MySideBar extends View {

	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
			"N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;

	/**
	 * Index into LETTERS of the slice under the finger; -1 means no touch is in progress.
	 */
	private int choose = -1;

	private final Paint paint = new Paint();

	/** Told the letter under the finger whenever it changes. */
	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	public MySideBar(Context context) {
		super(context);
	}

	public MySideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MySideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.onTouchingLetterChangedListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		if (height <= 0) {
			return;
		}
		// Each letter gets an equal share of the height, e.g. 540 px / 27 = 20 px per letter.
		float singleHeight = (float) height / LETTERS.length;
		paint.setAntiAlias(true);
		// The text size is 80% of the slice or of the width, whichever is smaller, but never below
		// 10.
		paint.setTextSize(Math.max(10f, Math.min(singleHeight * 0.8f, width * 0.8f)));
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == choose ? Color.parseColor("#3399ff") : Color.GRAY);
			paint.setFakeBoldText(i == choose);
			float x = width / 2f - paint.measureText(LETTERS[i]) / 2f;
			// The baseline sits at the slice's centre, moved down by half of (descent + ascent);
			// ascent is negative, so this centres the glyphs vertically.
			float y = singleHeight * i + singleHeight / 2f - (paint.descent() + paint.ascent()) / 2f;
			canvas.drawText(LETTERS[i], x, y, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		int height = getHeight();
		// The release is handled before the height check, so the highlight is always cleared, even
		// on a view with no height.
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			choose = -1;
			invalidate();
			return true;
		}
		if (height <= 0) {
			return true;
		}
		// Scales Y into a slice number, e.g. Y 250 in a 540 px view gives 250 / 540 * 27 = 12.5,
		// truncated to 12, "M".
		int index = (int) (event.getY() / height * LETTERS.length);
		// A drag past the top or bottom gives Y below 0 or at or beyond the height, so the index
		// is clamped to the first or last letter.
		if (index < 0) {
			index = 0;
		} else if (index >= LETTERS.length) {
			index = LETTERS.length - 1;
		}
		if (index != choose) {
			choose = index;
			if (onTouchingLetterChangedListener != null) {
				onTouchingLetterChangedListener.onTouchingLetterChanged(LETTERS[index]);
			}
			invalidate();
		}
		// Consuming every event keeps the rest of the gesture coming to this view.
		return true;
	}
}

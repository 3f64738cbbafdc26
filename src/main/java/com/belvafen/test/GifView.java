/*
 * Decodes a GIF stream with Movie and sizes the view to the movie. On each draw it picks the frame
 * from the time since the first draw, taken modulo the duration, and invalidates again to keep
 * looping.
 */
package com.belvafen.test;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.InputStream;

/**
 * 循环播放GIF
 */
public class GifView extends View {
	private Movie mMovie;
	private long mStart;

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Movie只能在软件层绘制
		setLayerType(LAYER_TYPE_SOFTWARE, null);
	}

	/**
	 * null清空画面
	 */
	public void setStream(InputStream is) {
		mMovie = is == null ? null : Movie.decodeStream(is);
		// Resetting the start makes a new movie begin at its first frame, and requestLayout picks
		// up the new size.
		mStart = 0;
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mMovie == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else {
			// resolveSize keeps the movie's own size unless the parent's measure spec limits it.
			setMeasuredDimension(resolveSize(mMovie.width(), widthMeasureSpec), resolveSize(mMovie.height(), heightMeasureSpec));
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Skipping zero-sized movies avoids dividing by zero in the scale below.
		if (mMovie == null || mMovie.width() == 0 || mMovie.height() == 0) {
			return;
		}
		long now = SystemClock.uptimeMillis();
		// A start of 0 marks the first draw of the current movie.
		if (mStart == 0) {
			mStart = now;
		}
		int duration = mMovie.duration();
		// With a 1000 ms duration and 2500 ms elapsed, the frame shown is the one at 500 ms; a
		// duration of 0 always shows time 0.
		mMovie.setTime(duration > 0 ? (int) ((now - mStart) % duration) : 0);
		// Stretches the movie to fill the view, so the aspect ratio can change.
		canvas.scale(getWidth() / (float) mMovie.width(), getHeight() / (float) mMovie.height());
		mMovie.draw(canvas, 0, 0);
		// Only a movie with a positive duration keeps redrawing; a still frame is drawn once.
		if (duration > 0) {
			invalidate();
		}
	}
}

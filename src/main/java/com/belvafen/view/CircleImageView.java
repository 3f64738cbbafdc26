/*
 * Draws the ImageView's normal content clipped to the largest circle that fits the view, inset by
 * the border width. It then strokes an optional ring of border_width and border_color around that
 * circle.
 */
package com.belvafen.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.pelrira.R;

/**
 * 圆形头像, 可带边框(border_width, border_color)
 */
public class CircleImageView extends ImageView {
	private int mBorderWidth;
	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mPath = new Path();

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView);
		mBorderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 0);
		mBorderPaint.setColor(a.getColor(R.styleable.CircleImageView_border_color, Color.WHITE));
		a.recycle();
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setStrokeWidth(mBorderWidth);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		float r = Math.min(cx, cy);
		mPath.reset();
		// r is the smaller half-side. For example, 100x80 gives centre 50,40 and r 40, and a 4 px
		// border clips the image to radius 36.
		mPath.addCircle(cx, cy, r - mBorderWidth, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(mPath);
		super.onDraw(canvas);
		canvas.restore();
		if (mBorderWidth > 0) {
			// A stroke is centred on its path, so radius r - width/2 fills the gap between the
			// clip edge and r: with r 40 and width 4 it draws at 38, covering 36 to 40.
			canvas.drawCircle(cx, cy, r - mBorderWidth / 2f, mBorderPaint);
		}
	}
}

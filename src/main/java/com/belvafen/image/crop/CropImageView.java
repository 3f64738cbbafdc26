package com.belvafen.image.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Shows the picture with the crop region (bitmap coordinates) outlined.
 */
public class CropImageView extends ImageView {

	/**
	 * In bitmap coordinates; onDraw maps it into view space on every draw.
	 */
	private RectF cropRect;
	private Paint paint = new Paint();

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The outline is a white stroke, 3 pixels wide.
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(3);
		paint.setColor(Color.WHITE);
	}

	/**
	 * Removes the outline as well as the picture, so a later image is not drawn with an old
	 * region.
	 */
	public void clear() {
		cropRect = null;
		setImageBitmap(null);
	}

	/**
	 * With reset the picture is fitted into the view again.
	 */
	public void setImageBitmapResetBase(Bitmap b, boolean reset) {
		if (reset) {
			setScaleType(ScaleType.FIT_CENTER);
		}
		setImageBitmap(b);
	}

	void setCropRect(RectF r) {
		cropRect = r;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (cropRect != null) {
			RectF r = new RectF();
			// The image matrix maps bitmap coordinates to the content area, so the outline follows
			// the picture's scaling.
			getImageMatrix().mapRect(r, cropRect);
			// The image matrix does not include padding, so it is added here to line the outline
			// up with the drawn picture.
			r.offset(getPaddingLeft(), getPaddingTop());
			canvas.drawRect(r, paint);
		}
	}
}

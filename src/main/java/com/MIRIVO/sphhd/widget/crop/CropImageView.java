package com.MIRIVO.sphhd.widget.crop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Shows the picture to crop with a crop frame of a fixed aspect ratio (a circle for avatars) that
 * is dragged over it. The frame starts centred, 4/5 of the picture's shorter side.
 */
public class CropImageView extends ImageView {
	private Rect mCropRect = new Rect();
	private int mBitmapWidth, mBitmapHeight;
	private boolean mCircle;
	private float mLastX, mLastY;
	private Paint mOutsidePaint = new Paint();
	private Paint mFramePaint = new Paint();
	private Path mPath = new Path();

	public CropImageView(Context context) {
		super(context);
		init();
	}

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setScaleType(ScaleType.FIT_CENTER);
		mOutsidePaint.setColor(0x99000000);
		mFramePaint.setColor(Color.WHITE);
		mFramePaint.setStyle(Paint.Style.STROKE);
		mFramePaint.setStrokeWidth(3);
		mFramePaint.setAntiAlias(true);
	}

	/** Sets the picture's size and the frame's aspect ratio (0 = free, the picture's own). */
	void setCrop(int bitmapWidth, int bitmapHeight, int aspectX, int aspectY, boolean circle) {
		mBitmapWidth = bitmapWidth;
		mBitmapHeight = bitmapHeight;
		mCircle = circle;
		int width = bitmapWidth * 4 / 5;
		int height = bitmapHeight * 4 / 5;
		if (aspectX > 0 && aspectY > 0) {
			if (width * aspectY > height * aspectX) {
				width = height * aspectX / aspectY;
			} else {
				height = width * aspectY / aspectX;
			}
		}
		int left = (bitmapWidth - width) / 2;
		int top = (bitmapHeight - height) / 2;
		mCropRect.set(left, top, left + width, top + height);
		invalidate();
	}

	/** The frame in picture pixels. */
	Rect getCropRect() {
		return mCropRect;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = event.getX();
			mLastY = event.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			float[] values = new float[9];
			getImageMatrix().getValues(values);
			float scale = values[Matrix.MSCALE_X];
			int dx = (int) ((event.getX() - mLastX) / scale);
			int dy = (int) ((event.getY() - mLastY) / scale);
			dx = Math.max(-mCropRect.left, Math.min(dx, mBitmapWidth - mCropRect.right));
			dy = Math.max(-mCropRect.top, Math.min(dy, mBitmapHeight - mCropRect.bottom));
			mCropRect.offset(dx, dy);
			mLastX += dx * scale;
			mLastY += dy * scale;
			invalidate();
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (getDrawable() == null) {
			return;
		}
		RectF frame = new RectF(mCropRect);
		getImageMatrix().mapRect(frame);
		frame.offset(getPaddingLeft(), getPaddingTop());
		mPath.reset();
		if (mCircle) {
			mPath.addCircle(frame.centerX(), frame.centerY(), frame.width() / 2, Path.Direction.CW);
		} else {
			mPath.addRect(frame, Path.Direction.CW);
		}
		canvas.save();
		canvas.clipPath(mPath, Region.Op.DIFFERENCE);
		canvas.drawRect(0, 0, getWidth(), getHeight(), mOutsidePaint);
		canvas.restore();
		canvas.drawPath(mPath, mFramePaint);
	}
}

package com.MIRIVO.sphhd.widget;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * ImageView that can also play an animated GIF (setMoviebyte), scaled to the view. setWidth and
 * setHeight force the view's size in px.
 */
public class GifMovieView extends ImageView {
	private Movie mMovie;
	private long mMovieStart;
	private int mWidth = -1;
	private int mHeight = -1;

	public GifMovieView(Context context) {
		super(context);
	}

	public GifMovieView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GifMovieView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Plays the GIF read from the stream. If it cannot be decoded as an animation, its first frame
	 * is shown as a still image.
	 */
	public void setMoviebyte(InputStream is) {
		byte[] bytes;
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = is.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			is.close();
			bytes = out.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
			try {
				is.close();
			} catch (IOException ignored) {
			}
			return;
		}
		Movie movie = null;
		try {
			movie = Movie.decodeByteArray(bytes, 0, bytes.length);
		} catch (RuntimeException e) {
			e.printStackTrace();
		} catch (LinkageError e) {
			e.printStackTrace();
		}
		if (movie != null && movie.duration() > 0) {
			mMovie = movie;
			mMovieStart = 0;
			// Movie frames are drawn on a software canvas.
			setLayerType(LAYER_TYPE_SOFTWARE, null);
			setImageDrawable(null);
		} else {
			mMovie = null;
			setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
		}
		invalidate();
	}

	public void setWidth(int width) {
		mWidth = width;
		requestLayout();
	}

	public void setHeight(int height) {
		mHeight = height;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mWidth > 0 || mHeight > 0) {
			setMeasuredDimension(mWidth > 0 ? mWidth : getMeasuredWidth(),
					mHeight > 0 ? mHeight : getMeasuredHeight());
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mMovie == null) {
			super.onDraw(canvas);
			return;
		}
		long now = SystemClock.uptimeMillis();
		if (mMovieStart == 0) {
			mMovieStart = now;
		}
		mMovie.setTime((int) ((now - mMovieStart) % mMovie.duration()));
		canvas.save();
		canvas.scale((float) getWidth() / mMovie.width(), (float) getHeight() / mMovie.height());
		mMovie.draw(canvas, 0, 0);
		canvas.restore();
		postInvalidateOnAnimation();
	}
}

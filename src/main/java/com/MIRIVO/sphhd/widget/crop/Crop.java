package com.MIRIVO.sphhd.widget.crop;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.MIRIVO.sphhd.util.SToast;

/**
 * Starts the crop screen (CropImageActivity) for a picture and reads its result. The crop returns
 * under request code 6709 with RESULT_OK and the output Uri, or with result code 404 and the
 * error; pickImage() opens the gallery under request code 9162.
 */
public class Crop {
	public static final int REQUEST_CROP = 6709;
	public static final int REQUEST_PICK = 9162;
	public static final int RESULT_ERROR = 404;

	static final String EXTRA_ASPECT_X = "aspect_x";
	static final String EXTRA_ASPECT_Y = "aspect_y";
	static final String EXTRA_CIRCLE = "circle";
	static final String EXTRA_ERROR = "error";

	private Intent cropIntent;

	/**
	 * @param circle true for an avatar: the crop frame is drawn as the circle the avatar is shown
	 *            in (the saved picture stays rectangular).
	 */
	private Crop(Uri source, Uri destination, boolean circle) {
		cropIntent = new Intent();
		cropIntent.setData(source);
		cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, destination);
		cropIntent.putExtra(EXTRA_CIRCLE, circle);
	}

	public static Crop of(Uri source, Uri destination, boolean circle) {
		return new Crop(source, destination, circle);
	}

	/** Fixes the crop frame's aspect ratio, x : y. */
	public Crop asSquare(int x, int y) {
		cropIntent.putExtra(EXTRA_ASPECT_X, x);
		cropIntent.putExtra(EXTRA_ASPECT_Y, y);
		return this;
	}

	public void start(Activity activity) {
		cropIntent.setClass(activity, CropImageActivity.class);
		activity.startActivityForResult(cropIntent, REQUEST_CROP);
	}

	public static Uri getOutput(Intent result) {
		return result.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
	}

	public static Throwable getError(Intent result) {
		return (Throwable) result.getSerializableExtra(EXTRA_ERROR);
	}

	public static void pickImage(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
		try {
			activity.startActivityForResult(intent, REQUEST_PICK);
		} catch (ActivityNotFoundException e) {
			SToast.showToast("没有可用的相册", activity);
		}
	}
}

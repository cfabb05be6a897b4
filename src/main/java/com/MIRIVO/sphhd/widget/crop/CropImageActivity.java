package com.MIRIVO.sphhd.widget.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import com.MIRIVO.sphhd.R;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The crop screen started by Crop.start(): the picture (intent data) with a movable crop frame;
 * 确定 writes the framed part as a JPEG to the output Uri and returns RESULT_OK with it, 取消
 * returns RESULT_CANCELED, a picture that cannot be read or written returns 404 with the error.
 */
public class CropImageActivity extends Activity implements View.OnClickListener {
	// 解码后图片的最长边，避免大图占满内存
	private static final int MAX_SIDE = 2048;

	private CropImageView cropView;
	private Bitmap bitmap;
	private Uri outputUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crop_image);
		cropView = (CropImageView) findViewById(R.id.crop_image_view);
		findViewById(R.id.crop_image_cancel).setOnClickListener(this);
		findViewById(R.id.crop_image_done).setOnClickListener(this);
		Intent intent = getIntent();
		outputUri = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try {
			bitmap = decode(intent.getData());
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (bitmap == null) {
			finishWithError(new Exception("图片读取失败"));
			return;
		}
		cropView.setImageBitmap(bitmap);
		cropView.setCrop(bitmap.getWidth(), bitmap.getHeight(),
				intent.getIntExtra(Crop.EXTRA_ASPECT_X, 0),
				intent.getIntExtra(Crop.EXTRA_ASPECT_Y, 0),
				intent.getBooleanExtra(Crop.EXTRA_CIRCLE, false));
	}

	private Bitmap decode(Uri source) throws IOException {
		if (source == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		InputStream in = getContentResolver().openInputStream(source);
		BitmapFactory.decodeStream(in, null, options);
		in.close();
		options.inSampleSize = 1;
		while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		in = getContentResolver().openInputStream(source);
		Bitmap result = BitmapFactory.decodeStream(in, null, options);
		in.close();
		return result;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.crop_image_cancel:
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.crop_image_done:
			saveCrop();
			break;
		default:
			break;
		}
	}

	private void saveCrop() {
		Rect rect = cropView.getCropRect();
		Bitmap cropped = Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(),
				rect.height());
		try {
			// A file Uri is written directly, as ContentResolver reads one.
			OutputStream out = "file".equals(outputUri.getScheme()) ? new FileOutputStream(
					outputUri.getPath()) : getContentResolver().openOutputStream(outputUri);
			boolean written = cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			if (!written) {
				throw new IOException("图片保存失败");
			}
		} catch (Exception e) {
			finishWithError(e);
			return;
		}
		setResult(RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, outputUri));
		finish();
	}

	private void finishWithError(Throwable error) {
		setResult(Crop.RESULT_ERROR, new Intent().putExtra(Crop.EXTRA_ERROR, error));
		finish();
	}
}

/*
 * Shows a just-taken photo, scaled to screen width, with retake and use buttons. Whichever is
 * pressed sets the result code and closes the page, leaving the caller to decide what to do with
 * the file at the path it passed in.
 */
package com.MIRIVO.sphhd;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.MIRIVO.sphhd.reporterror.ExitAppUtils;
import com.MIRIVO.sphhd.util.CompressImgUtils;
import com.MIRIVO.sphhd.util.Util;

/**
 * 拍照后的预览：使用照片返回RESULT_OK，重拍返回RESULT_CANCELED
 */
public class CameraPreviewAct extends BaseActivity implements View.OnClickListener {
	private ImageView picIv;
	private Button retakeBtn;
	private Button useBtn;

	@Override
	protected void setContentView() {
		setContentView(R.layout.camera_preview);
		ExitAppUtils.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ExitAppUtils.getInstance().delActivity(this);
	}

	@Override
	protected void findView() {
		picIv = (ImageView) findViewById(R.id.camera_preview_iv);
		retakeBtn = (Button) findViewById(R.id.camera_preview_retakeBtn);
		useBtn = (Button) findViewById(R.id.camera_preview_useBtn);
	}

	@Override
	protected void init() {
		retakeBtn.setOnClickListener(this);
		useBtn.setOnClickListener(this);
		// The photo path comes from the KEY_CAMERA_PATH extra and is decoded down to the screen
		// width before display.
		picIv.setImageBitmap(CompressImgUtils.getCompressBitmap(getIntent().getStringExtra("KEY_CAMERA_PATH"),
				Util.getwidth(this), true));
	}

	@Override
	public void onClick(View v) {
		// Only the two buttons have this listener, so any click other than use counts as retake.
		setResult(v.getId() == R.id.camera_preview_useBtn ? RESULT_OK : RESULT_CANCELED);
		back();
	}
}

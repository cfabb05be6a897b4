/*
 * Shows the user's head image and nickname and starts the edit for each. Tapping the head area
 * opens a two-button dialog. The top button launches the camera to write a timestamp-named JPEG
 * into the "camera" directory, and the bottom one picks an existing image through Crop. Either
 * result goes through onActivityResult to beginCrop, which asks for a 1:1 crop into the cache
 * directory, and handleCrop then shows the cropped image. Tapping the nickname row opens
 * EditNickNameAct. HeadReceiver is registered in setContentView and unregistered in onDestroy; it
 * refreshes either the nickname labels or the head image.
 */
package com.MIRIVO.sphhd;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.MIRIVO.sphhd.reporterror.ExitAppUtils;
import com.MIRIVO.sphhd.util.FileUtils;
import com.MIRIVO.sphhd.util.PreferenceUtils;
import com.MIRIVO.sphhd.util.SToast;
import com.MIRIVO.sphhd.widget.CircleImageView;
import com.MIRIVO.sphhd.widget.crop.Crop;
import com.MIRIVO.sphhd.widget.dialog.DoubleItemDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class EditProfileAct extends BaseTouchBackActivity implements
		View.OnClickListener {

	private ImageButton backBtn;
	private FrameLayout editHeadLayout;
	private CircleImageView headIv;
	private TextView nickNameBlackTv;
	private RelativeLayout editNickNameLayout;
	private TextView nickNameGrayTv;
	/**
	 * Set by getFileName when the camera is launched and read again when the camera result
	 * returns.
	 */
	private String cameraFileName = null;

	private HeadReceiver headReceiver;

	/**
	 * Created on the first head tap and reused. Its buttons report to this activity's onClick
	 * through setOnClickListener.
	 */
	private DoubleItemDialog dialog;

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_edit_profile);
		ExitAppUtils.getInstance().addActivity(this);
		registHeadReceiver();
	}

	@Override
	protected void findView() {
		backBtn = (ImageButton) findViewById(R.id.top_bar_backBtn);
		editHeadLayout = (FrameLayout) findViewById(R.id.activity_edit_profile_editHeadLayout);
		headIv = (CircleImageView) findViewById(R.id.activity_edit_profile_headIv);
		nickNameBlackTv = (TextView) findViewById(R.id.activity_edit_profile_nickNameTv);
		editNickNameLayout = (RelativeLayout) findViewById(R.id.activity_edit_profile_editNickNameLayout);
		nickNameGrayTv = (TextView) findViewById(R.id.activity_edit_profile_userNameTv);
		findViewById(R.id.top_bar_titleTv).setVisibility(View.INVISIBLE);
		findViewById(R.id.top_bar_rightBtn).setVisibility(View.INVISIBLE);
		findViewById(R.id.top_bar_line).setVisibility(View.INVISIBLE);
	}

	@Override
	protected void init() {
		handleHeadImgIv();
		backBtn.setOnClickListener(this);
		editHeadLayout.setOnClickListener(this);
		editNickNameLayout.setOnClickListener(this);
		// Both labels start from the "nick" extra; later changes arrive from preferences through
		// HeadReceiver.
		nickNameBlackTv.setText(getIntent().getStringExtra("nick"));
		nickNameGrayTv.setText(getIntent().getStringExtra("nick"));
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.top_bar_backBtn:
			back();
			break;
		case R.id.activity_edit_profile_editHeadLayout:
			// showDialog is called only when the dialog is first built; later taps call show on
			// the same instance.
			if (dialog == null) {
				dialog = new DoubleItemDialog(this, R.style.Theme_LoginWarmDialog);
				dialog.setOnClickListener(this);
				dialog.showDialog();
			}else {
				dialog.show();
			}

			break;
		case R.id.dialog_double_item_top_btn:
			if (dialog != null) {
				dialog.dismiss();
			}
			String dir = FileUtils.getDir("camera");
			// A null directory is treated as no SD card, and the camera is not started.
			if (dir == null) {
				SToast.showToast(R.string.no_sd_card, this);
			} else {
				Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				cameraFileName = getFileName();
				// Saved before the camera starts so onActivityResult can rebuild the file path
				// from preferences when cameraFileName is null.
				PreferenceUtils.setCameraFileName(cameraFileName, this);
				it.putExtra(
						MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(dir,
								cameraFileName)));
				startActivityForResult(it, TAKE_PICTURE);
			}
			break;
		case R.id.dialog_double_item_bottom_btn:
			if (dialog != null) {
				dialog.dismiss();
			}
			// The picked image comes back with Crop.REQUEST_PICK and is cropped in
			// onActivityResult.
			Crop.pickImage(this);
			break;
		case R.id.activity_edit_profile_editNickNameLayout:
			Intent intent = new Intent(this, EditNickNameAct.class);
			startActivity(intent);
			overridePendingTransition(R.anim.activity_start_int_anim,
					R.anim.activity_start_out_anim);
			break;
		default:
			break;
		}
	}

	private void handleHeadImgIv() {
		// A missing or empty stored URL falls back to the bundled default icon.
		if (PreferenceUtils.getHeadImgUrl(this) != null
				&& !PreferenceUtils.getHeadImgUrl(this).equals("")) {
			ImageLoader.getInstance().displayImage(
					PreferenceUtils.getHeadImgUrl(this), headIv);
		} else {
			headIv.setImageResource(R.drawable.default_profile_icon);
		}
	}

	/**
	 * Request code for the camera intent, matched in onActivityResult.
	 */
	private final int TAKE_PICTURE = 291;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick is ignored. Crop results are passed on for every result code so
		// handleCrop can report errors.
		if (requestCode == Crop.REQUEST_PICK && resultCode == RESULT_OK) {
			beginCrop(data.getData());
		} else if (requestCode == Crop.REQUEST_CROP) {
			handleCrop(resultCode, data);
		} else if (requestCode == TAKE_PICTURE) {
			if (resultCode == RESULT_OK) {
				String dir = FileUtils.getDir("camera");
				if (dir == null) {
					SToast.showToast(R.string.no_sd_card, this);
				} else {
					Uri uri = Uri
							.fromFile(new File(dir, cameraFileName == null ? PreferenceUtils
									.getCameraFileName(this)
									: cameraFileName));
					beginCrop(uri);
				}
			}
		}
	}

	private void beginCrop(Uri source) {
		// The timestamp makes each crop target a new file in the cache directory.
		Uri destination = Uri.fromFile(new File(getCacheDir(), "sphhd"
				+ System.currentTimeMillis()));
		Crop.of(source, destination, true).asSquare(1, 1).start(this);
	}

	/**
	 * Only updates the image view. Result codes other than RESULT_OK and Crop.RESULT_ERROR, such
	 * as a cancelled crop, change nothing.
	 */
	private void handleCrop(int resultCode, Intent result) {
		if (resultCode == RESULT_OK) {
			headIv.setImageURI(Crop.getOutput(result));
			if (dialog != null) {
				dialog.dismiss();
			}
		} else if (resultCode == Crop.RESULT_ERROR) {
			Toast.makeText(this, Crop.getError(result).getMessage(),
					Toast.LENGTH_SHORT).show();
		}
	}

	private String getFileName() {
		// Produces names of the form "img" plus a 14-digit yyyyMMddHHmmss stamp plus ".jpg".
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		String date = formatter.format(new Date(System.currentTimeMillis()));
		cameraFileName = "img" + date + ".jpg";
		return cameraFileName;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ExitAppUtils.getInstance().delActivity(this);
		unRegistHeadReceiver();
	}

	/**
	 * The null check keeps a second call from registering a second receiver.
	 */
	private void registHeadReceiver() {
		if (headReceiver == null) {
			headReceiver = new HeadReceiver();
			IntentFilter intentFilter = new IntentFilter(
					"com.MIRIVO.sphhd.action_update_head");
			this.registerReceiver(headReceiver, intentFilter);
		}
	}

	private void unRegistHeadReceiver() {
		if (headReceiver != null) {
			this.unregisterReceiver(headReceiver);
		}
	}

	class HeadReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null
					&& intent.getAction().equals("com.MIRIVO.sphhd.action_update_head")) {
				// A missing "nick" extra defaults to false, so such broadcasts reload the head
				// image. EditNickNameAct sends true so that only the labels are refreshed.
				if (!intent.getBooleanExtra("nick", false)) {
					handleHeadImgIv();
				} else {
					nickNameBlackTv.setText(PreferenceUtils.getNickName(context));
					nickNameGrayTv.setText(PreferenceUtils.getNickName(context));
				}
			}
		}

	}

}

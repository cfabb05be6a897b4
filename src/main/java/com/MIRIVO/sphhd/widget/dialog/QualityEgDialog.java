/*
 * A modal dialog that shows a single example image loaded from a URL through the shared
 * ImageLoader, with an OK button as the only way to close it. The constructor stores the URL and
 * builds the load options, while showDialog inflates the layout, starts the image load, wires the
 * button and configures the window. If the load fails, a bundled drawable is shown instead; if it
 * succeeds, the image view's minimum size is set from the bitmap's size.
 */
package com.MIRIVO.sphhd.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.MIRIVO.sphhd.R;
import com.MIRIVO.sphhd.util.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class QualityEgDialog extends Dialog {
	private ImageView bgImg;
	private Button okBtn;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private Window window = null;
	private Context context;
	private String ImgUrl;

	public QualityEgDialog(Context context, int theme, String ImgUtl) {
		super(context, theme);
		ImgUrl = ImgUtl;
		this.context = context;
		// The options are cached in memory and on disk, decoded with power-of-two subsampling and
		// EXIF orientation, stored as RGB_565 (two bytes per pixel), and faded in over 300 ms.
		if (options == null) {
			options = new DisplayImageOptions.Builder()
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.displayer(
							new FadeInBitmapDisplayer(300))
					.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
					.considerExifParams(true)
					.bitmapConfig(Bitmap.Config.RGB_565).build();
		}
	}

	public void showDialog() {
		setContentView(R.layout.dialog_quality_eg_main);
		bgImg = (ImageView) findViewById(R.id.dialog_quality_eg_main_linear);
		imageLoader.displayImage(ImgUrl, bgImg, options, new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				bgImg.setImageResource(R.drawable.quality_eg_bg);
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// Half of the bitmap's pixel size is treated as dp and converted to pixels; for
				// example, an 800x600 bitmap sets minimums of dip2px(400) by dip2px(300).
				bgImg.setMinimumWidth(Util.dip2px(context, loadedImage.getWidth() / 2));
				bgImg.setMinimumHeight(Util.dip2px(context, loadedImage.getHeight() / 2));
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				
			}
		});
		okBtn = (Button) findViewById(R.id.dialog_quality_eg_main_okBtn);
		okBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
		windowDeploy();
		setCanceledOnTouchOutside(false);// 设置拒绝点外部关闭
		// Back-key cancellation is also turned off, so the dialog closes only through the OK
		// button.
		setCancelable(false);
		show();
	}

	// 设置窗口显示
	public void windowDeploy() {
		window = getWindow(); // 得到对话框窗口
		window.setWindowAnimations(R.style.dialogAccusationWindowAnim);
		// The transparent background leaves only the inflated layout visible around the image.
		window.setBackgroundDrawableResource(android.R.color.transparent);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.gravity = Gravity.CENTER;
		window.setAttributes(wl);
	}

}

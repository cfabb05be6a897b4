/*
 * Lets the user pick up to totalChoosePicCount images from the device gallery or the camera, and
 * returns their paths to the caller under KEY_IMGLIST. init reads any preselected paths and the
 * limit from the Intent, replays them through bottomLayoutAddView, then shows a blocking dialog
 * while getData groups MediaStore images by bucket on a worker thread and posts to handler, which
 * adds ChooseFragment. The static imgPathes (ordered paths, one bottom-strip view per entry at the
 * same index) and SELECT_MAP (paths marked selected) hold the selection; bottomLayoutAddView
 * toggles both. Camera photos go TAKE_PICTURE, then CameraPreviewAct, then PRE_PICTURE, and
 * tapping a thumbnail opens ScanPicAct, whose FLAG_SCAN result rebuilds the selection.
 */
package com.MIRIVO.sphhd;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.MIRIVO.sphhd.adapter.ChooseCellAdapter;
import com.MIRIVO.sphhd.bean.ChoosePicBean;
import com.MIRIVO.sphhd.fragment.ChooseFragment;
import com.MIRIVO.sphhd.reporterror.ExitAppUtils;
import com.MIRIVO.sphhd.util.CompressImgUtils;
import com.MIRIVO.sphhd.util.FileUtils;
import com.MIRIVO.sphhd.util.PreferenceUtils;
import com.MIRIVO.sphhd.util.SToast;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 从相册/相机中选择图片的Activity
 */
public class ChoosePicAct extends BaseActivity implements View.OnClickListener {
	
	/**
	 * 当前Activity实例
	 */
	public static ChoosePicAct INSTANCE = null;
	
	/**
	 * 包含所有相册文件的Set集合
	 */
	private HashSet<ChoosePicBean> choosePicSet = null;
	/**
	 * 包含所有相册文件的List集合
	 */
	private ArrayList<ChoosePicBean> choosePicList = null;
	
	/**
	 * 已选择的所有图片的路径集合
	 */
	public static ArrayList<String> imgPathes = null;
	
	/**
	 * Keys are the paths currently marked selected and every value is true; created in init,
	 * cleared and set to null in onDestroy, so it only exists between those two calls.
	 */
	public static Map<String, Boolean> SELECT_MAP;
	
	/**
	 * 确定按钮
	 */
	private Button okBtn;
	/**
	 * 返回按钮
	 */
	private Button backBtn;
	/**
	 * 打开相机按钮
	 */
	private ImageButton cameraBtn;
	/**
	 * 承载添加的图片的layout
	 */
	private LinearLayout layout;
	
	/**
	 * 提示添加图片的ImageView
	 */
	private ImageView iv;
	/**
	 * 提示还可以添加几张图片的TextView
	 */
	private TextView tv;
	
	/**
	 * 底部给以提示的水平滚动容器
	 */
	private HorizontalScrollView hsv;
	
	/**
	 * 正在加载动画
	 */
	private ProgressDialog pd;
	/**
	 * 当前Activity是否已销毁
	 */
	private boolean destroyed = false;
	/**
	 * 加载数据Handler：相册数据加载完成后添加相册Fragment
	 */
	private Handler handler = new Handler() {
		// Runs on the main thread, because the Handler was created there, once getData's worker
		// thread has built choosePicList.
		@Override
		public void handleMessage(Message msg) {
			// The worker thread can finish after the activity is destroyed; touching the fragment
			// manager then would fail, so late messages are dropped.
			if (destroyed) {
				return;
			}
			FragmentManager manager = getSupportFragmentManager();
			FragmentTransaction transaction = manager.beginTransaction();//获得一个事务
			ChooseFragment fragment = new ChooseFragment(choosePicList);
			transaction.add(R.id.choose_layout, fragment, "fragment");
			// The message may arrive after state has been saved, where a plain commit throws
			// IllegalStateException.
			transaction.commitAllowingStateLoss();//执行动作
			pd.dismiss();
		}
	};
	
	/**
	 * 拍照标识
	 */
	private final int TAKE_PICTURE = 0x123;
	/**
	 * 照片预览标识
	 */
	private final int PRE_PICTURE = 0x124;
	/**
	 * 浏览已选图片标识
	 */
	private final int FLAG_SCAN =0x125;
	
	/**
	 * Last album adapter passed to bottomLayoutAddView; refreshed when the selection changes from
	 * a source without its own adapter (camera, preselection, scan result).
	 */
	private ChooseCellAdapter tempAdapter;
	
	/**
	 * Name of the file the camera writes into the camera dir; when this is null, callers fall back
	 * to the copy saved by PreferenceUtils in takePhoto.
	 */
	private String cameraFileName = null;

	/**
	 * 可选择的图片数量
	 */
	public int totalChoosePicCount = 9;
	
	private String doneBtnTxt;
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.choose_title_back://点击返回按钮时的状态
			// This exact label, two leading spaces included, is what backStep sets for the album
			// list; any other label means a deeper level is shown, so back returns to the list
			// instead of leaving.
			if(backBtn.getText().equals("  选择图片")){
				back();
			}
			else {
				backStep();
			}
			break;
		case R.id.choose_title_camera://点击照相按钮时的状态
			//调用相机拍照
			takePhoto();
			break;
		case R.id.choose_OkBtn://点击确定按钮时的状态
			//消除当前的Activity，并把已选的图片名单提供给上一个Activity使用
			Intent intent = new Intent();
			// The selection is returned in the same order as the bottom strip.
			intent.putStringArrayListExtra("KEY_IMGLIST", imgPathes);
			setResult(RESULT_OK, intent);
			finish();
			overridePendingTransition(R.anim.activity_exit_in_anim, R.anim.activity_exit_out_anim);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 拍摄照片
	 */
	public void takePhoto() {
		// A null dir means no usable storage, so no camera intent is started.
		String dir = FileUtils.getDir("camera");
		if (dir == null) {// 如果读取不到SD卡的照片文件夹
			SToast.showToast("SD卡不存在，请插入SD卡后重试", this);
		} else {// 打开照相，自动在拍完后返回结果，不再需要用户进行选择
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// set the image file name
			cameraFileName = getFileName();
			if(cameraFileName!=null) {
				PreferenceUtils.setCameraFileName(cameraFileName, this);
			}
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(dir, cameraFileName)));
			startActivityForResult(intent, TAKE_PICTURE);
			overridePendingTransition(R.anim.activity_start_int_anim, R.anim.activity_start_out_anim);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == TAKE_PICTURE) {
			if (resultCode == RESULT_OK) {
				// 打开照相预览单项实现
				String cameraName = PreferenceUtils.getCameraFileName(ChoosePicAct.this);
				Intent intent = new Intent(this, CameraPreviewAct.class);
				// Full path is camera dir + "/" + file name, preferring the in-memory name over
				// the persisted one.
				intent.putExtra("KEY_CAMERA_PATH",FileUtils.getDir("camera") + "/"+ (cameraFileName != null ? cameraFileName : cameraName));
				startActivityForResult(intent, PRE_PICTURE);
				overridePendingTransition(R.anim.activity_start_int_anim,R.anim.activity_start_out_anim);
			} else if (!(resultCode == RESULT_CANCELED)) {
				SToast.showToast("SD卡不存在，请插入SD卡后重试", this);
			}
		}else if(requestCode == PRE_PICTURE){//照片预览返回
			if(resultCode == RESULT_OK){
				String tmpPath = FileUtils.getDir("camera");
				String filepath = PreferenceUtils.getCameraFileName(this);
				String fileName = cameraFileName==null?filepath:cameraFileName;
				// Passing imgPathes.size() as position appends the photo at the end of the strip;
				// a null bitmap makes bottomLayoutAddView load a compressed one from the path.
				bottomLayoutAddView(null, tmpPath+"/"+fileName, imgPathes.size(), null);
			}
		}else if(requestCode == FLAG_SCAN){//浏览相片返回
			if(resultCode ==RESULT_OK){
				if (data != null) {
					List<String> tempPathes = data.getStringArrayListExtra("KEY_IMGLIST");
					// The scan screen returns the paths it kept, so the selection is rebuilt from
					// scratch: both collections and all strip views are cleared, then each path is
					// re-added in order.
					imgPathes.clear();
					SELECT_MAP.clear();
					layout.removeAllViews();
					if(tempPathes!=null){
						for(int i=0;i<tempPathes.size();i++){
							SELECT_MAP.put(tempPathes.get(i), true);
							bottomLayoutAddView(null, tempPathes.get(i), imgPathes.size(), null);
						}
					}
				}
			}else if(resultCode ==RESULT_CANCELED){
				// A cancelled scan empties the whole selection; with a limit of 9 the hint then
				// reads 9 remaining again.
				imgPathes.clear();
				SELECT_MAP.clear();
				if (tempAdapter != null) {
					tempAdapter.notifyDataSetChanged();
				}
				layout.removeAllViews();
				if(imgPathes.size()==0){
					iv.setVisibility(View.VISIBLE);
				}
				tv.setText("您还可以选择"+(totalChoosePicCount - imgPathes.size())+"张图片");
			}
		}
	}
	
	/**
	 * 获取拍照照片文件名
	 * @return 文件名
	 */
	private String getFileName() {
		// Produces "img" + a 14-digit yyyyMMddHHmmss timestamp + ".jpg"; it also stores the name
		// in cameraFileName.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		String date = dateFormat.format(new Date(System.currentTimeMillis()));
		cameraFileName = "img" + date + ".jpg";
		return cameraFileName;
	}
	
	/**
	 * 根据本地相册数据的路径获取相册数据
	 */
	public void getData() {
		// Queries run off the main thread; results reach the UI only through handler's message.
		new Thread(new Runnable() {

			@Override
			public void run() {
				Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
				// Moving to position getCount() puts the cursor past the last row, so the first
				// moveToPrevious lands on the last row and rows are read in reverse query order.
				c.moveToPosition(c.getCount());
				while (c.moveToPrevious()) {
					// 在这里处理查询结果
					choosePicSet.add(new ChoosePicBean(c.getString(c.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)), c.getString(c.getColumnIndex(MediaStore.Images.Media.DATA)), 0));
				}
				c.close();
				// Second pass keeps only entries whose bucket name has at least one image with
				// SIZE > 0, storing that count in the bean.
				Iterator<ChoosePicBean> iterator = choosePicSet.iterator();
				ChoosePicBean tmpBean;
				choosePicList = new ArrayList<ChoosePicBean>();
				while (iterator.hasNext()) {
					tmpBean = iterator.next();
					// 统计每个相册中有效图片的数量
					Cursor tmpCursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Images.Media.BUCKET_DISPLAY_NAME + "=? and " + MediaStore.Images.Media.SIZE + ">0", new String[] { String.valueOf(tmpBean.getDirName()) }, null);
					int curCount = tmpCursor.getCount();
					if (curCount > 0) {
						tmpBean.setCount(curCount);
						choosePicList.add(tmpBean);
						tmpCursor.close();
					} else {
						tmpCursor.close();
					}
				}
				// The set is only needed while building the list, so it is released before
				// signalling the UI.
				choosePicSet = null;
				handler.sendEmptyMessage(0);
			}
		}).start();
	}

	/**
	 * 释放资源
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Set first so any handler message still in flight is ignored.
		destroyed = true;
		ExitAppUtils.getInstance().delActivity(this);
		if(pd!=null) {
			pd.dismiss();
		}
		// After this SELECT_MAP is null until the next init.
		SELECT_MAP.clear();
		SELECT_MAP = null;
		
		//清除内存缓存图片
		ImageLoader.getInstance().clearMemoryCache();
		System.gc();
	}

	@Override
	public void onBackPressed(){
		// At the album level, pending image loads are stopped before the activity leaves.
		if(backBtn.getText().equals("  选择图片")){
			ImageLoader.getInstance().stop();
			super.onBackPressed();
		}
		else {
			backStep();
		}
	}
	
	/**
	 * 返回上一步
	 */
	public void backStep(){
		// Restores the album list, the fragment tagged "fragment" that handler added, into
		// choose_layout and resets the label that onClick and onBackPressed test.
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();//获得一个事务
		Fragment fragment = manager.findFragmentByTag("fragment");
		transaction.show(fragment);
		// setCustomAnimations only applies to operations added after it, so here it animates the
		// replace.
		transaction.setCustomAnimations(R.anim.activity_exit_in_anim, R.anim.activity_exit_out_anim);
		transaction.replace(R.id.choose_layout, fragment);//更换fragment
		transaction.commit();//执行动作
		backBtn.setText("  选择图片");
	}
	
	/**
	 * 底部已选图片添加函数
	 * @param bmp 图片
	 * @param imgPath 图片路径
	 * @param position 槽位
	 * @param adapter 相应的相册适配器（用于更新选中标记）
	 */
	public void bottomLayoutAddView(Bitmap bmp, String imgPath, int position, final ChooseCellAdapter adapter) {
		// A blank or "null" path falls back to the camera photo's path.
		if (imgPath == null || imgPath.equals("") || imgPath.equals("null")) {
			imgPath = FileUtils.getDir("camera") + "/" + (cameraFileName == null ? PreferenceUtils.getCameraFileName(this): cameraFileName);
		}
		// A new path is accepted only while room remains, but a path already selected always
		// passes so it can be deselected: with 9 of 9 selected, tapping a selected image removes
		// it, while a new one shakes the hint.
		if (imgPathes.size() < totalChoosePicCount || SELECT_MAP.containsKey(imgPath)) {
			// Only calls from an album adapter toggle SELECT_MAP here; callers without an adapter
			// update SELECT_MAP themselves.
			if (adapter != null) {
				tempAdapter = adapter;
				if (SELECT_MAP.containsKey(imgPath)) {
					SELECT_MAP.remove(imgPath);
				} else {
					SELECT_MAP.put(imgPath, true);
				}
			}
			if(adapter==null&&tempAdapter!=null){
				tempAdapter.notifyDataSetChanged();
			}
			else if(adapter!=null){
				adapter.notifyDataSetChanged();
			}
			//判断指定路径的图片是否已存在
			for (String tmpImgPath : imgPathes) {
				if (imgPath.equals(tmpImgPath)) {
					layout.removeViewAt(imgPathes.indexOf(tmpImgPath));
					imgPathes.remove(tmpImgPath);
					if (imgPathes.size() == 0) {
						iv.setVisibility(View.VISIBLE);
					}
					tv.setText("您还可以选择"+ (totalChoosePicCount - imgPathes.size()) + "张图片");
					return;
				}
			}
			final View bottomView = LayoutInflater.from(this).inflate(R.layout.choose_bottom_cell, null);			
			ImageView bottomIv = (ImageView) bottomView.findViewById(R.id.sw_choose_bottom_cell_iv);// 获取底部图片布局中的iv对象
			ImageButton bottomBtn = (ImageButton) bottomView.findViewById(R.id.sw_choose_bottom_cell_btn);// 获取底部图片布局中的btn对象
			// Added before the view is inserted, so position (the old size) equals this path's
			// index in imgPathes.
			imgPathes.add(imgPath);// 把当前的图片路径存到集合中进行记录
			tv.setText("您还可以选择"+ (totalChoosePicCount - imgPathes.size()) + "张图片");
			iv.setVisibility(View.GONE);//隐藏讯息提示
			//如果当前没有传bmp进来时，就重新再获取	
			if (bmp == null) {
				// Loads a compressed bitmap from the path when the caller supplied none.
				bmp = CompressImgUtils.getCompressBitmap(imgPath, 200, true);
			}
			final String tmpImgPath1 = imgPath;
			// The delete button works by the path captured at creation, so it stays correct after
			// other entries are removed.
			bottomBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					imgPathes.remove(tmpImgPath1);// 删除Path集合中的当前图片路径
					layout.removeView(bottomView);// 删除底部布局中的当前图片
					if(adapter!=null){
						if(SELECT_MAP.containsKey(tmpImgPath1)){
							SELECT_MAP.remove(tmpImgPath1);
						}
						adapter.notifyDataSetChanged();
					}
					if (imgPathes.size() == 0) {
						iv.setVisibility(View.VISIBLE);
					}
					tv.setText("您还可以选择"+ (totalChoosePicCount - imgPathes.size()) + "张图片");
				}
			});
			// The preview click is only wired when a bitmap could be loaded; it opens ScanPicAct
			// at this path's current index.
			if (bmp != null) {
				bottomIv.setImageBitmap(bmp);
				bottomIv.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(ChoosePicAct.this,ScanPicAct.class);
						intent.putExtra("KEY_IMGLIST", imgPathes);
						intent.putExtra("isEdit", true);
						intent.putExtra("position", imgPathes.indexOf(tmpImgPath1));
						startActivityForResult(intent, FLAG_SCAN);
						overridePendingTransition(R.anim.activity_start_int_anim,R.anim.activity_start_out_anim);
					}
				});
			}
			layout.addView(bottomView, position);// 把新图片添加到底部布局中
			// Posted so the scroll runs after layout has measured the new child.
			hsv.post(new Runnable() {              
		        @Override
		        public void run() {
		            hsv.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
		        }
		    });
		}else {
            tv.startAnimation(shakeAnimation(2));
			SToast.showToast("上传照片已满9张", this);
		}
	}
	
	/** 抖动动画 */
	private Animation shakeAnimation(int CycleTimes) {
		// Moves 0 to 20 px along x over 300 ms; CycleInterpolator(CycleTimes) makes it swing back
		// and forth that many times, ending where it started.
		Animation translateAnimation = new TranslateAnimation(0, 20, 0, 0);
		translateAnimation.setInterpolator(new CycleInterpolator(CycleTimes));
		translateAnimation.setDuration(300);
		return translateAnimation;
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.choose_pic_main);
		ExitAppUtils.getInstance().addActivity(this);
		// Static handle to the current instance, replaced each time this runs.
		INSTANCE = this;
		//清除内存缓存图片
		ImageLoader.getInstance().clearMemoryCache();
	}

	@Override
	protected void findView() {
		
	}

	@Override
	protected void init() {
		// Order matters: the collections must exist and the views must be found before preselected
		// paths are replayed through bottomLayoutAddView.
		SELECT_MAP = new HashMap<String, Boolean>();
		choosePicSet = new HashSet<ChoosePicBean>();
		List<String> tempImgPathes = getIntent().getStringArrayListExtra("KEY_IMGLIST");
		// Without a "totalCount" extra the limit is 9.
		totalChoosePicCount = getIntent().getIntExtra("totalCount", 9);
		doneBtnTxt = getIntent().getStringExtra("doneBtnTxt");
		imgPathes = new ArrayList<String>();

		// 初始化各个控件
		okBtn = (Button) findViewById(R.id.choose_OkBtn);
		if(doneBtnTxt!=null&&(!doneBtnTxt.equals(""))) {
			okBtn.setText(doneBtnTxt);
		}
		backBtn = (Button) findViewById(R.id.choose_title_back);
		cameraBtn = (ImageButton) findViewById(R.id.choose_title_camera);
		layout = (LinearLayout) findViewById(R.id.choose_bottom_layout);
		iv = (ImageView) findViewById(R.id.choose_bottom_iv);
		tv = (TextView) findViewById(R.id.choose_tv);
		hsv = (HorizontalScrollView) findViewById(R.id.choose_pic_hsv);// 得到底部的水平滚动容器对象

		okBtn.setOnClickListener(this);//点击选择后的确定按钮
		backBtn.setOnClickListener(this);//点击标题栏上的返回按钮点击这个
		cameraBtn.setOnClickListener(this);//点击标题栏上的相机按钮点击这个

		if (tempImgPathes != null && tempImgPathes.size()>0) {
			for (int i = 0; i < tempImgPathes.size(); i++) {
				// Marked selected before being added, since a null adapter means
				// bottomLayoutAddView will not touch SELECT_MAP.
				SELECT_MAP.put(tempImgPathes.get(i), true);
				bottomLayoutAddView(null, tempImgPathes.get(i), imgPathes.size(), null);
			}
		} else {
			// 暂时还没有添加就给出提示
			tv.setText("您还可以选择" + totalChoosePicCount + "张图片");
		}
		// Not cancelable; only handler dismisses it once the album list is ready (or onDestroy).
		pd = new ProgressDialog(this);
		pd.setMessage("请稍后...");
		pd.setCancelable(false);
		pd.show();
		// 处理数据初始化到列表中
		getData();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Analytics session calls are paired between onResume and onPause.
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}

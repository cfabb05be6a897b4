/*
 * A settings-style row that inflates its layout into itself and exposes setters for the row's left
 * image, its label, an update marker and two bottom divider lines. The left image can come from a
 * resource id or from a URL that the shared ImageLoader loads; the label can come from a string or
 * a string resource.
 */
package com.MIRIVO.sphhd.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.MIRIVO.sphhd.R;
import com.nostra13.universalimageloader.core.ImageLoader;

public class MineFragmentItem extends LinearLayout{

	private ImageView updateImg;
	private View longBottomLine;
	private ImageView leftImg;
	private TextView itemName;
	private View bottomLine;

	public MineFragmentItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		// attachToRoot is true, so the inflated children become direct children of this
		// LinearLayout, and findViewById can then find them.
		LayoutInflater.from(context).inflate(R.layout.item_mine_fragment, this, true);
		leftImg = (ImageView) findViewById(R.id.item_minefragment_img);
		itemName = (TextView) findViewById(R.id.item_minefragment_text);
		bottomLine = findViewById(R.id.item_minefragment_line);
		longBottomLine = findViewById(R.id.item_mine_fragment_line);
		updateImg = (ImageView) findViewById(R.id.item_mine_fragment_update);
	}
	
	
	public void setUpdateImgVisibility(int visibility){
		updateImg.setVisibility(visibility);
	}
	/**
	 * Whatever visibility is passed for the long divider, the short divider is always set to GONE.
	 */
	public void setLongBottomLineVisibility(int visibility){
		longBottomLine.setVisibility(visibility);
		setBottomLineVisibility(View.GONE);
	}
	
	public void setleftImg(int resId) {
		leftImg.setImageResource(resId);
	}
	/**
	 * Loading is handed to the shared ImageLoader instance, which must already be configured
	 * elsewhere.
	 */
	public void setLeftImg(String ImgUrl){
		ImageLoader.getInstance().displayImage(ImgUrl, leftImg);
	}

	public void setItemName(String itemName) {
		this.itemName.setText(itemName);
	}
	
	public void setItemName(int StringId){
		this.itemName.setText(StringId);
	}
	
	public void setBottomLineVisibility(int visibility){
		this.bottomLine.setVisibility(visibility);
	}
}

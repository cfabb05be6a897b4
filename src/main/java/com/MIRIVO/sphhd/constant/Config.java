/*
 * Gathers app-wide settings: feature switches, service numbers, a chat warning text, web page
 * addresses, app keys, search storage keys, and the index of each main tab, which runs from 0 for
 * home to 4 for second-hand. All are static final. The primitive and String ones are compile-time
 * constants inlined into the classes that use them, so changing a value means recompiling those
 * classes.
 */
package com.MIRIVO.sphhd.constant;

public class Config {
	public static final boolean PAD_MODE = true;// 如果要支持平板的话，改为true，否则改为false
	/**
	 * Because this is a constant false, javac leaves out code inside if blocks guarded only by it.
	 */
	public static final boolean DEBUG_MODE = false;// 调试模式
	public static final int MAX_VALUE = 1;
	public static final String SERVICE_NUM = "400-000-0000";
	public static final String PHONE_NUM = "400-000-0000";
	public static final String CHAT_WARM = "为了保证商品和资金安全，请警惕发送支付链接、加微信、加QQ等跨平台交易的行为。";
	public static final String OTHER_ID = "100";
	public static final int COMPRESS_NUM = 1500;
	public static final String GET_IP = "http://erp.store.example/GetIP1.html";
	public static final String SEARCH_HISTORY = "history";// 我的足迹
	public static final String SEARCH_ROW1 = "row1";// 搜索第一行
	public static final String SEARCH_ROW2 = "row2";// 搜索第二行
	public static final String SPH_APP_KEY = "APP_KEY_PLACEHOLDER";
	public static final String SPH_APP_KEY_NEW = "APP_KEY_NEW_PLACEHOLDER";// 新的key
	public static final String DEFAULT_IMG_URL = "http://img.store.example/Thumbnail/kf.png";
	/**
	 * 发卖家警告url
	 */
	public static final String SELLER_WARM_URL = "http://web.store.example/YHPage/SellerNotice.html";
	/**
	 * 专卖店列表
	 */
	public static final String SHOP_LIST_URL = "http://web.store.example/YHPage/AppView/OfflineStore.html";

	/**
	 * 首页
	 */
	public static final int MAIN_TAB_HOME = 0;
	/**
	 * 专题
	 */
	public static final int MAIN_TAB_SPECIAL_TOPIC = 1;
	/**
	 * 消息
	 */
	public static final int MAIN_TAB_MESSAGE = 2;
	/**
	 * 个人中心
	 */
	public static final int MAIN_TAB_PROFILE = 3;
	/**
	 * 二手
	 */
	public static final int MAIN_TAB_SECOND_HAND = 4;

}

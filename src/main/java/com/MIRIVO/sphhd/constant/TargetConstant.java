/*
 * Holds a flat set of public string tokens with no behaviour; every value is a distinct camel-case
 * word, so a value alone identifies which constant it came from.
 */
package com.MIRIVO.sphhd.constant;

public class TargetConstant {

	public static final String PERSONAL_SPACE = "personalSpace";

	public static final String MY_RELEASE = "myRelease";

	public static final String MY_COUPON = "myCoupon";

	public static final String MY_FAVOR = "myFavor";

	public static final String ORDER_LIST = "orderList";
	
	/**
	 * Shares its name with NetConstant.LOGIN but holds a different value, as do SECOND_BRAND_LIST,
	 * SPECIAL_TOPIC and SPECIAL_DETAIL here, so the class prefix decides which one is meant.
	 */
	public static final String LOGIN = "login";
	
	public static final String RELEASE_SECOND_HAND = "releaseSecondHand"; 
	
	public static final String SUPPLIER = "supplier";
	
	public static final String CHAT = "chat";
	
	
	public static final String HOME = "home";
	
	public static final String RELEASE_GLOVES = "releaseGloves";
	
	public static final String SECOND_BRAND_LIST = "secondBrandList"; 
	
	public static final String SECOND_HAND_WARE_DETAIL = "secondHandWareDetail"; 
	
	public static final String ALL_TYPE = "allType"; 
	
	public static final String SPECIAL_TOPIC = "specialTopic"; 
	
	public static final String SPECIAL_DETAIL = "specialDetail"; 
	public static final String WHITE_GLOVES_LIST = "whiteGlovesList";
	public static final String WHITE_GLOVES_DETAIL = "whiteGlovesDetail";
	
	public static final String HOT_TOPIC = "hotTopic";
	
	public static final String WEB_VIEW_CLIENT = "webViewClient";
	
	public static final String WARE_LIST = "wareList";
	/**
	 * The value "secondFilterList" differs from the constant's name, so code matching on the
	 * string must use the value, not the name.
	 */
	public static final String FILTER_LIST = "secondFilterList"; 
	public static final String WARE_DETAIL = "wareDetail"; 

	
}

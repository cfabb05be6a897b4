/*
 * Holds two more relative backend endpoint paths, kept apart from NetConstant.
 */
package com.MIRIVO.sphhd.constant;

public class NetConstantV171 {
    
	public static final String LOGIN_VALIDATE_CODE = "user/loginValidateCode";
	
	public static final String UPGRADE_LATEST = "app/upgrade/latest";

}

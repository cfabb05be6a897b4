/*
 * Stand-in for the zbar barcode scanner screen (com.zbar.lib.CaptureActivity). There is no camera
 * here: the screen closes at once with RESULT_CANCELED, unless a test's own call to setNextAnswer
 * gave the code the next scan reads; then it returns result code 597 with that code under
 * "key_result".
 */
package com.zbar.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class CaptureActivity extends Activity {
	private static String sNextAnswer;

	/** For tests: the code the next scan reads instead of being cancelled. */
	public static void setNextAnswer(String code) {
		sNextAnswer = code;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String code = sNextAnswer;
		sNextAnswer = null;
		if (code != null) {
			setResult(597, new Intent().putExtra("key_result", code));
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}

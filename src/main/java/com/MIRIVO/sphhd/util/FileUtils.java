/*
 * Resolves paths under an "sph" folder on external storage. getRoot gives that folder, or null
 * when storage isn't mounted, and the public methods build on it to create subfolders and open
 * files; callers get null rather than an exception when storage or the file is missing.
 * closeQuietly closes streams without throwing.
 */
package com.MIRIVO.sphhd.util;

import android.os.Environment;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 外部存储中sph目录下的文件
 */
public class FileUtils {

	private static File getRoot() {
		// A read-only mount has a state other than MEDIA_MOUNTED, so it is also treated as no
		// storage.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return null;
		}
		return new File(Environment.getExternalStorageDirectory(), "sph");
	}

	/**
	 * @return sph/name 的绝对路径（不存在时创建），没有SD卡时为null
	 */
	public static String getDir(String name) {
		File root = getRoot();
		if (root == null) {
			return null;
		}
		File dir = new File(root, name);
		// An existing folder is reused; null is returned only when the folder is absent and mkdirs
		// fails.
		if (!dir.exists() && !dir.mkdirs()) {
			return null;
		}
		return dir.getAbsolutePath();
	}

	/**
	 * @return sph/relPath 的输入流，文件不存在时为null
	 */
	public static FileInputStream getPic(String relPath) {
		File root = getRoot();
		if (root == null) {
			return null;
		}
		File file = new File(root, relPath);
		// Directories and missing paths return null before opening; the catch covers a file that
		// can't be opened even though the check passed.
		if (!file.isFile()) {
			return null;
		}
		try {
			return new FileInputStream(file);
		} catch (FileNotFoundException e) {
			return null;
		}
	}

	/** 关闭流，忽略null和关闭时的异常 */
	public static void closeQuietly(Closeable... closeables) {
		// Each stream is closed on its own, so one failing close doesn't stop the others, and no
		// error reaches the caller.
		for (Closeable c : closeables) {
			if (c != null) {
				try {
					c.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}

/*
 * Uploads a second-hand listing in one multipart POST from its own thread. The caller builds it on
 * a thread with a Looper, sets the listener and setParam, then calls start. run adds CustomerID,
 * the thirteen text fields in KEYS order and each compressed image, sends the request and reads
 * the body. The raw response, or "" on I/O failure, goes to onNetResult on this thread, and
 * onNetComplete is posted back through the Handler made in the constructor.
 */
package com.MIRIVO.sphhd.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import com.MIRIVO.sphhd.constant.Config;
import com.MIRIVO.sphhd.listener.OnNetResultListener;
import com.MIRIVO.sphhd.util.CompressImgUtils;
import com.MIRIVO.sphhd.util.PreferenceUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.List;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;

/**
 * 发布闲置：商品信息和图片以multipart方式上传到Customer/AddCustomerPublish。
 * onNetResult在本线程中调用，onNetComplete回到UI线程。
 */
public class ReleaseSecondThread extends Thread {
	/** 与setParam的参数顺序一致（图片除外） */
	private static final String[] KEYS = { "SellerDescription", "OldDegreeID", "ProductPrice",
			"PublishType", "OriginalTime", "ServiceTitle", "ServiceID", "Accessories", "BrandID",
			"CategoryID", "Color", "ProductTitle", "AddressID" };
	private Context context;
	private int flag;
	private OnNetResultListener listener;
	private Handler handler;
	private List<String> imgPaths;
	private String[] values;

	public ReleaseSecondThread(Context context, int flag) {
		this.context = context;
		this.flag = flag;
		// new Handler() binds to the constructing thread's Looper, so onNetComplete runs there; on
		// a thread without a Looper this throws.
		handler = new Handler();
	}

	public void setOnNetResultListener(OnNetResultListener listener) {
		this.listener = listener;
	}

	public void setParam(List<String> imgPaths, String sellerDescription, String oldDegreeID,
			String price, String publishType, String originalTime, String serviceTitle,
			String serviceID, String accessories, String brandID, String categoryID, String color,
			String productTitle, String addressID) {
		this.imgPaths = imgPaths;
		// Order must match KEYS index by index, since run pairs KEYS[i] with values[i].
		values = new String[] { sellerDescription, oldDegreeID, price, publishType, originalTime,
				serviceTitle, serviceID, accessories, brandID, categoryID, color, productTitle,
				addressID };
	}

	@Override
	public void run() {
		String result = "";
		HttpURLConnection conn = null;
		try {
			MultipartEntity mpEntity = new MultipartEntity();
			Charset utf8 = Charset.forName("UTF-8");
			mpEntity.addPart("CustomerID", new StringBody(PreferenceUtils.getCustomerID(context), utf8));
			for (int i = 0; i < KEYS.length; i++) {
				// setParam must have run before start, because run reads values for every key;
				// null fields are sent as empty strings.
				mpEntity.addPart(KEYS[i], new StringBody(values[i] == null ? "" : values[i], utf8));
			}
			for (int i = 0; imgPaths != null && i < imgPaths.size(); i++) {
				// 上传前按COMPRESS_NUM压缩
				Bitmap bmp = CompressImgUtils.getCompressBitmap(imgPaths.get(i), Config.COMPRESS_NUM, true);
				// A path that fails to decode is skipped but its index is still used, so with
				// three paths and the second failing the parts are Image0 and Image2.
				if (bmp != null) {
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					bmp.compress(Bitmap.CompressFormat.JPEG, 80, bos);
					// Each image is re-encoded as JPEG at quality 80 and named after the source
					// file, whatever format that file had.
					mpEntity.addPart("Image" + i, new ByteArrayBody(bos.toByteArray(),
							new File(imgPaths.get(i)).getName()));
				}
			}
			conn = (HttpURLConnection) new URL(new NetController().getUrl("Customer/AddCustomerPublish"))
					.openConnection();
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(10000);
			// Read timeout is 30 seconds here against 10 in NetController.post.
			conn.setReadTimeout(30000);
			// The entity's content type carries the multipart boundary, so the header must come
			// from it rather than a fixed string.
			conn.setRequestProperty("Content-Type", mpEntity.getContentType().getValue());
			OutputStream out = conn.getOutputStream();
			mpEntity.writeTo(out);
			out.close();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[8 * 1024];
			int len;
			while ((len = in.read(buf)) != -1) {
				bos.write(buf, 0, len);
			}
			in.close();
			result = bos.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		// onNetComplete is posted only after onNetResult returns, so handling on this thread
		// finishes first.
		if (listener != null) {
			listener.onNetResult(result, flag);
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onNetComplete(flag);
				}
			});
		}
	}
}

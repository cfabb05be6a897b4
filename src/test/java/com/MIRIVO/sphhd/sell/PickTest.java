/*
 * Robolectric tests of the publish form's three pickers: photos, brand and category, plus the
 * condition grade. Each test opens the form with PublishTest.openForm, taps an opener, builds the
 * picker activity from the intent the form started, and passes the picker's result back with
 * receiveResult as the system would. For photos, the Media provider is filled and registered under
 * MediaStore.AUTHORITY before the form opens, so the picker's image queries read Media.ROWS. The
 * album screen swaps list and grid views inside one container, which onlyVisibleChild reads.
 */
package com.MIRIVO.sphhd.sell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.MIRIVO.sphhd.CameraPreviewAct;
import com.MIRIVO.sphhd.ChooseBrandAct;
import com.MIRIVO.sphhd.ChoosePicAct;
import com.MIRIVO.sphhd.ChooseTypeAct;
import com.MIRIVO.sphhd.QualityAct;
import com.MIRIVO.sphhd.R;
import com.MIRIVO.sphhd.ReleaseSecondHandAct;
import com.MIRIVO.sphhd.ScanPicAct;
import com.MIRIVO.sphhd.adapter.ReleasePicAdapter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** The form's pickers: photos (albums and camera), brand (A to Z) and category (two levels). */
public class PickTest extends SellTest {

	/** The device's photo store: rows of {path, album}, filtered by album as the query asks. */
	public static class Media extends ContentProvider {
		/**
		 * Shared by every test because it is static; each photo test clears it before filling it.
		 * A row's position also becomes its DATE_ADDED value.
		 */
		static final List<String[]> ROWS = new ArrayList<String[]>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// The cursor offers four columns: path, album name, file size and date added.
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA,
					MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.SIZE,
					MediaStore.Images.Media.DATE_ADDED });
			for (int i = 0; i < ROWS.size(); i++) {
				String[] row = ROWS.get(i);
				// With no selection every row is returned; with any selection only rows whose
				// album equals args[0], since the selection text itself is never read.
				if (selection == null || row[1].equals(args[0])) {
					// The size is read from disk, so the listed files must exist; DATE_ADDED is
					// the row index, so rows added later count as newer.
					c.addRow(new Object[] { row[0], row[1], new File(row[0]).length(), i });
				}
			}
			return c;
		}

		/** Registers a file the camera is to write, as the store does, handing its uri back. */
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			// Returns a file uri for the path given in arg under EXTRA_STREAM.
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** The view of the fragment shown in the container (the support library wraps it in a frame). */
	private static View onlyVisibleChild(View container) {
		// Returns the first VISIBLE child: an AdapterView as it is, anything else by its first
		// child, the fragment's own root inside the wrapper frame. With nothing visible it returns
		// null, so the instanceof checks fail and the waits keep polling.
		ViewGroup group = (ViewGroup) container;
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child.getVisibility() == View.VISIBLE) {
				return child instanceof AdapterView ? child : ((ViewGroup) child).getChildAt(0);
			}
		}
		return null;
	}

	@Test
	public void photosFromCameraAndAlbumUpToNine() throws Exception {
		Media.ROWS.clear();
		// 10 photos in the album "Camera" and 2 in "Screenshots".
		for (String path : PublishTest.photos("camera", 10)) {
			Media.ROWS.add(new String[] { path, "Camera" });
		}
		for (String path : PublishTest.photos("shot", 2)) {
			Media.ROWS.add(new String[] { path, "Screenshots" });
		}
		// Registered after ROWS is filled and before the form opens, so the picker's first query
		// sees every row.
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		ReleaseSecondHandAct form = PublishTest.openForm();
		GridView formGrid = (GridView) form.findViewById(R.id.release_secondhand_new_picGv);
		// Cell 0 of the still-empty grid opens the photo picker.
		formGrid.performItemClick(null, 0, 0);
		Intent request = next(form);
		final ChoosePicAct pick = Robolectric.buildActivity(ChoosePicAct.class, request).setup().get();
		final View albums = pick.findViewById(R.id.choose_layout);
		assertTrue(waitFor(() -> onlyVisibleChild(albums) instanceof ListView));
		ListView albumList = (ListView) onlyVisibleChild(albums);
		TextView hint = (TextView) pick.findViewById(R.id.choose_tv);
		// Nine picks remain while nothing has been chosen.
		assertEquals("您还可以选择9张图片", hint.getText().toString());
		// Album rows show their photo count in full-width brackets.
		assertTrue(texts(row(albumList, 0)).contains("（"));

		// the camera's picture, previewed and kept
		pick.findViewById(R.id.choose_title_camera).performClick();
		// The capture intent carries EXTRA_OUTPUT; the test writes a 30x40 JPEG at that path as a
		// camera would, then returns RESULT_OK.
		Intent capture = next(pick);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		ImageIO.write(new BufferedImage(30, 40, BufferedImage.TYPE_INT_RGB), "jpg", new File(output.getPath()));
		shadowOf(pick).receiveResult(capture, Activity.RESULT_OK, null);
		Intent preview = next(pick);
		// The picker passes the captured file's path on to the preview screen.
		assertEquals(output.getPath(), preview.getStringExtra("KEY_CAMERA_PATH"));
		Activity previewAct = Robolectric.buildActivity(CameraPreviewAct.class, preview).setup().get();
		previewAct.findViewById(R.id.camera_preview_useBtn).performClick();
		// The preview's own result code is forwarded; after 使用 the camera photo counts, so the
		// hint drops from 9 to 8.
		shadowOf(pick).receiveResult(preview, shadowOf(previewAct).getResultCode(), null);
		assertEquals("您还可以选择8张图片", hint.getText().toString());

		// the album "Camera": eight taps fill the nine, the tenth only shows the limit
		int cameraRow = texts(row(albumList, 0)).startsWith("Camera") ? 0 : 1;
		assertTrue(texts(row(albumList, cameraRow)).contains("Camera（10）"));
		albumList.performItemClick(row(albumList, cameraRow), cameraRow, cameraRow);
		assertTrue(waitFor(() -> onlyVisibleChild(albums) instanceof GridView));
		Button back = (Button) pick.findViewById(R.id.choose_title_back);
		// Inside an album the back button no longer shows the album-list title.
		assertFalse("  选择图片".equals(back.getText().toString()));
		GridView cells = (GridView) onlyVisibleChild(albums);
		// One camera photo plus the first 8 taps fill the nine places; the ninth tap only raises
		// the toast, so the hint ends at 0.
		for (int i = 0; i < 9; i++) {
			row(cells, i).performClick();
		}
		assertEquals("您还可以选择0张图片", hint.getText().toString());
		assertEquals("上传照片已满9张", toast());
		// imgPathes is static on ChoosePicAct and holds the 9 chosen paths.
		assertEquals(9, ChoosePicAct.imgPathes.size());
		back.performClick();
		assertTrue(waitFor(() -> onlyVisibleChild(albums) instanceof ListView));
		assertEquals("  选择图片", back.getText().toString());

		pick.findViewById(R.id.choose_OkBtn).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
		shadowOf(form).receiveResult(request, Activity.RESULT_OK, shadowOf(pick).getResultIntent());
		ReleasePicAdapter adapter = (ReleasePicAdapter) formGrid.getAdapter();
		// With 9 photos getCount equals getSize, so the grid shows no extra cell beyond the
		// photos.
		assertEquals(9, adapter.getSize());
		assertEquals(9, adapter.getCount());
		// The camera photo, picked first, is first in the form.
		assertEquals(output.getPath(), adapter.getItem(0));

		// a tap on a photo shows it full screen, where it can be removed
		formGrid.performItemClick(null, 0, 0);
		Intent scan = next(form);
		Activity scanAct = Robolectric.buildActivity(ScanPicAct.class, scan).setup().get();
		// The title reads position/total; deleting the shown photo lowers the total from 9 to 8.
		assertEquals("1/9", ((TextView) scanAct.findViewById(R.id.top_bar_titleTv)).getText().toString());
		scanAct.findViewById(R.id.scan_pic_delBtn).performClick();
		assertEquals("1/8", ((TextView) scanAct.findViewById(R.id.top_bar_titleTv)).getText().toString());
		scanAct.findViewById(R.id.top_bar_backBtn).performClick();
		// The viewer's result tells the form the new list: 8 photos, the camera one gone from the
		// front.
		shadowOf(form).receiveResult(scan, shadowOf(scanAct).getResultCode(), shadowOf(scanAct).getResultIntent());
		assertEquals(8, adapter.getSize());
		assertFalse(output.getPath().equals(adapter.getItem(0)));
	}

	@Test
	public void albumOfTheNewestPhotoAloneIsListed() throws Exception {
		Media.ROWS.clear();
		for (String path : PublishTest.photos("camera", 2)) {
			Media.ROWS.add(new String[] { path, "Camera" });
		}
		// The screenshot is added last, so its DATE_ADDED of 2 makes it the newest photo.
		Media.ROWS.add(new String[] { PublishTest.photos("shot", 1).get(0), "Screenshots" });
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		ReleaseSecondHandAct form = PublishTest.openForm();
		((GridView) form.findViewById(R.id.release_secondhand_new_picGv)).performItemClick(null, 0, 0);
		ChoosePicAct pick = Robolectric.buildActivity(ChoosePicAct.class, next(form)).setup().get();
		final View albums = pick.findViewById(R.id.choose_layout);
		assertTrue(waitFor(() -> onlyVisibleChild(albums) instanceof ListView));
		ListView albumList = (ListView) onlyVisibleChild(albums);
		// Only 2 album rows appear, one for each album name.
		assertEquals(2, count(albumList));
		// The joined row texts serve as the failure message, so a failing run shows both rows.
		assertTrue(texts(row(albumList, 0)) + texts(row(albumList, 1)), (texts(row(albumList, 0))
				+ texts(row(albumList, 1))).contains("Screenshots（1）"));
	}

	@Test
	public void brandFromAtoZListCategoryFromTwoLevelsAndCondition() {
		ReleaseSecondHandAct form = PublishTest.openForm();
		form.findViewById(R.id.release_secondhand_new_brandrela).performClick();
		Intent brandRequest = next(form);
		Activity brands = Robolectric.buildActivity(ChooseBrandAct.class, brandRequest).setup().get();
		ListView brandList = (ListView) brands.findViewById(R.id.activity_choose_brandLv);
		// Each row shows its letter header and then the brand name, with brands ordered by letter.
		assertEquals("A\n爱马仕\n", texts(row(brandList, 0)));
		assertEquals("G\n古驰\n", texts(row(brandList, 1)));
		assertEquals("L\n路易威登\n", texts(row(brandList, 2)));
		assertEquals("X\n香奈儿\n", texts(row(brandList, 3)));
		// the A to Z bar: touching "L" (12th of its 27 letters) moves the list to 路易威登
		View bar = brands.findViewById(R.id.activity_choose_brand_sideBar);
		// Each of the 27 letters takes 1/27 of the bar's height; 11.5/27 is the middle of the slot
		// at index 11, the 12th letter. The x of 5 only needs to fall inside the bar.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, bar.getHeight() * 11.5f / 27, 0));
		// Running the main looper lets the list's posted selection take effect before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, brandList.getSelectedItemPosition());
		brandList.performItemClick(null, 2, 2);
		assertEquals(Activity.RESULT_OK, shadowOf(brands).getResultCode());
		shadowOf(form).receiveResult(brandRequest, Activity.RESULT_OK, shadowOf(brands).getResultIntent());
		TextView brandTv = (TextView) form.findViewById(R.id.release_secondhand_new_brandTv);
		assertEquals("路易威登", brandTv.getText().toString());
		// The form keeps the chosen brand's id in the text view's tag.
		assertEquals("3", brandTv.getTag());

		form.findViewById(R.id.release_secondhand_new_typerela).performClick();
		// Kept so its request code can later answer the form directly.
		ShadowActivity.IntentForResult typeStart = shadowOf(form).getNextStartedActivityForResult();
		Intent typeRequest = typeStart.intent;
		Activity parents = Robolectric.buildActivity(ChooseTypeAct.class, typeRequest).setup().get();
		ListView parentList = (ListView) parents.findViewById(R.id.activity_choose_typeLv);
		assertEquals("分类", ((TextView) parents.findViewById(R.id.top_bar_titleTv)).getText().toString());
		// Three top-level categories; a tap on row 0 starts the same activity again for its
		// children.
		assertEquals(3, count(parentList));
		parentList.performItemClick(null, 0, 0);
		Intent childRequest = next(parents);
		Activity children = Robolectric.buildActivity(ChooseTypeAct.class, childRequest).setup().get();
		assertEquals("包袋", ((TextView) children.findViewById(R.id.top_bar_titleTv)).getText().toString());
		ListView childList = (ListView) children.findViewById(R.id.activity_choose_typeLv);
		assertEquals("单肩包\n", texts(row(childList, 1)));
		childList.performItemClick(null, 1, 1);
		shadowOf(parents).receiveResult(childRequest, shadowOf(children).getResultCode(),
				shadowOf(children).getResultIntent());
		// The child's answer makes the parent level finish and carry that result on.
		assertTrue(parents.isFinishing());
		// both levels are started with equal intents, so the form is answered by its request code
		shadowOf(form).callOnActivityResult(typeStart.requestCode, shadowOf(parents).getResultCode(),
				shadowOf(parents).getResultIntent());
		TextView typeTv = (TextView) form.findViewById(R.id.release_secondhand_new_typeTv);
		assertEquals("单肩包", typeTv.getText().toString());
		// The tag holds the id of the chosen child category.
		assertEquals("12", typeTv.getTag());

		// the condition: chosen from the grades, and marked when the list opens again
		for (int pass = 0; pass < 2; pass++) {
			form.findViewById(R.id.release_secondhand_new_qualityrela).performClick();
			Intent qualityRequest = next(form);
			Activity quality = Robolectric.buildActivity(QualityAct.class, qualityRequest).setup().get();
			ListView grades = (ListView) quality.findViewById(R.id.activity_quality_lv);
			assertEquals("95新------轻微使用痕迹\n", texts(row(grades, 1)));
			ImageView mark = (ImageView) row(grades, 1).findViewById(R.id.item_quality_flagIv);
			assertEquals(pass == 0 ? R.drawable.icon_normal : R.drawable.icon_highlight,
					shadowOf(mark.getDrawable()).getCreatedFromResId());
			grades.performItemClick(null, 1, 1);
			shadowOf(form).receiveResult(qualityRequest, shadowOf(quality).getResultCode(),
					shadowOf(quality).getResultIntent());
		}
		// The form shows only the grade's name, without the dashes and the wording after them.
		assertEquals("95新", ((TextView) form.findViewById(R.id.release_secondhand_new_qualotyTv)).getText().toString());
	}
}

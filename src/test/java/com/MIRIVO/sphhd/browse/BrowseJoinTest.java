package com.MIRIVO.sphhd.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.MIRIVO.sphhd.AllTypeAct;
import com.MIRIVO.sphhd.HotTopicActivity;
import com.MIRIVO.sphhd.SecondBrandListAct2;
import com.MIRIVO.sphhd.SecondHand_ListAct2;
import com.MIRIVO.sphhd.SpecialDetailAct;
import com.MIRIVO.sphhd.util.AdsUtil;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** How the browse screens are reached: advert links, and the browse record an advert opening leaves. */
public class BrowseJoinTest extends BrowseBase {

	private static Intent go(String link) {
		Context ctx = RuntimeEnvironment.getApplication();
		return AdsUtil.go2NextAct(ctx, Uri.parse(link));
	}

	@Test
	public void advertLinksOpenTheBrowseScreens() {
		Intent i = go("sph://xinShangApp/allType?tagId=2");
		assertEquals(AllTypeAct.class.getName(), i.getComponent().getClassName());
		assertEquals("2", i.getStringExtra("tagId"));

		// Query values are percent-decoded, so BrandID%3D2 arrives as BrandID=2, and pageIndex
		// arrives as an int extra.
		i = go("sph://xinShangApp/secondFilterList?parameters=BrandID%3D2&key_content=%E9%A6%99%E5%A5%88%E5%84%BF&pageIndex=1");
		assertEquals(SecondHand_ListAct2.class.getName(), i.getComponent().getClassName());
		assertEquals("BrandID=2", i.getStringExtra("parameters"));
		assertEquals("香奈儿", i.getStringExtra("key_content"));
		assertEquals(1, i.getIntExtra("pageIndex", 0));

		// key_filter joins key:value pairs with the α separator, sent here as its UTF-8 bytes
		// %CE%B1.
		i = go("sph://xinShangApp/secondFilterList?key_filter=BrandID%3A1%CE%B1CategoryID%3A11&key_is_show_filter=0");
		assertEquals(SecondHand_ListAct2.class.getName(), i.getComponent().getClassName());
		assertEquals("BrandID:1αCategoryID:11", i.getStringExtra("key_filter"));
		assertEquals("0", i.getStringExtra("key_is_show_filter"));

		i = go("sph://xinShangApp/secondBrandList?parameters=BrandID%3D1&HomeDescription=%E7%88%B1%E9%A9%AC%E4%BB%95");
		assertEquals(SecondBrandListAct2.class.getName(), i.getComponent().getClassName());
		assertEquals("爱马仕", i.getStringExtra("HomeDescription"));

		// From arrives as the int 1, while specialTopicId below stays a string.
		i = go("sph://xinShangApp/hotTopic?From=1");
		assertEquals(HotTopicActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(1, i.getIntExtra("From", 0));

		i = go("sph://xinShangApp/specialDetail?specialTopicId=902&key_title=%E5%8C%85%E8%A2%8B%E7%89%B9%E6%83%A0&key_advertID=5&key_modularType=home_2");
		assertEquals(SpecialDetailAct.class.getName(), i.getComponent().getClassName());
		assertEquals("902", i.getStringExtra("specialTopicId"));
		assertEquals("包袋特惠", i.getStringExtra("key_title"));
		assertEquals("5", i.getStringExtra("key_advertID"));
	}

	@Test
	public void openedFromAnAdvertLeavesABrowseRecord() throws Exception {
		// Only setup is needed; the record is sent asynchronously, hence the wait.
		Robolectric.buildActivity(AllTypeAct.class, go("sph://xinShangApp/allType?key_advertID=88&key_modularType=home_3"))
				.setup();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				JSONObject h = server.find("guestHistory", "BrowsePageID", "88");
				return h != null && "home_3".equals(h.optString("BrowseEntryID")) && "1".equals(h.optString("BrowseAction"));
			}
		}));
	}
}

/* Stand-in server module (not the real service): see StubServer. The home feed: adverts by section,
 * the category tiles and topic banners, the type tabs and the product grid by tab and page. */
package com.MIRIVO.sphhd.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class HomeApi implements StubServer.Api {
	/** Products per page of the grid (the app offers pull-up only after a full page). */
	static final int PAGE_SIZE = 20;
	/** The type tab of the followed brands' products. */
	static final String FOCUS_TYPE = "2";
	/** The advert sections stored under "homeAdverts", each a list of {imgUrl, protocalUrl, titleName}. */
	private static final String[] SECTIONS = { "topList", "fuctionList", "activityList", "entranceList" };

	@Override
	public void register(final StubServer s) {
		// V170: requsetModelType "-1" gives the adverts, the tabs and the tab's page; "2" the page only.
		s.on("homePage/advList", new StubServer.Handler() {
			@Override
			public Object handle(StubServer.Req req) throws Exception {
				String typeId = req.str("typeId").length() == 0 ? "-1" : req.str("typeId");
				int page = Math.max(req.num("pageIndex", 1), 1);
				JSONObject data = new JSONObject();
				JSONObject products = new JSONObject();
				if (!"2".equals(req.str("requsetModelType"))) {
					data.put("homeAdvModel", adverts(s));
					JSONArray titles = new JSONArray();
					JSONArray types = s.list("homeTypes");
					for (int i = 0; i < types.length(); i++) {
						JSONObject t = types.getJSONObject(i);
						titles.put(new JSONObject().put("typeId", t.getString("typeId"))
								.put("typeName", t.getString("typeName")));
					}
					products.put("titleList", titles);
				}
				List<JSONObject> goods = goodsOfType(s, typeId, req.customer());
				JSONArray list = new JSONArray();
				for (int i = (page - 1) * PAGE_SIZE; i < goods.size() && i < page * PAGE_SIZE; i++) {
					list.put(product(s, goods.get(i), req.customer()));
				}
				products.put("productList", list);
				data.put("homeProductModel", products);
				return StubServer.envelope(0, "", data);
			}
		});
	}

	/** The stored sections, the topics as banners and the categories as tiles. */
	private static JSONObject adverts(StubServer s) throws Exception {
		JSONObject stored = s.db.optJSONObject("homeAdverts");
		JSONObject model = new JSONObject();
		for (String section : SECTIONS) {
			model.put(section, stored == null ? new JSONArray() : new JSONArray(stored.optJSONArray(section) == null
					? "[]" : stored.getJSONArray(section).toString()));
		}
		JSONArray banners = new JSONArray();
		JSONArray topics = s.list("topics");
		for (int i = 0; i < topics.length(); i++) {
			JSONObject t = topics.getJSONObject(i);
			banners.put(new JSONObject().put("imgUrl", t.optString("Img")).put("protocalUrl", t.optString("protocalUrl"))
					.put("titleName", t.optString("Title")));
		}
		model.put("bannerList", banners);
		JSONArray categories = new JSONArray();
		JSONArray types = s.list("categories");
		for (int i = 0; i < types.length(); i++) {
			JSONObject t = types.getJSONObject(i);
			categories.put(new JSONObject().put("imgUrl", t.optString("Img"))
					.put("protocalUrl", "sph://xinShangApp/secondFilterList?key_filter=CategoryID:" + t.getString("TypeID"))
					.put("titleName", t.optString("TypeName")));
		}
		model.put("categoryList", categories);
		return model;
	}

	/**
	 * The goods a tab lists, newest first: all shown goods for "-1", those of the customer's followed
	 * brands for the focus tab, else those in the tab's category (TypeID) or its sub-categories.
	 */
	private static List<JSONObject> goodsOfType(StubServer s, String typeId, String customerId) throws Exception {
		List<String> brands = null;
		String category = null;
		if (FOCUS_TYPE.equals(typeId)) {
			brands = strings(CatalogApi.follows(s, customerId));
		} else if (!"-1".equals(typeId)) {
			JSONObject type = s.find("homeTypes", "typeId", typeId);
			if (type == null || !type.has("TypeID")) {
				return new ArrayList<JSONObject>();
			}
			category = type.getString("TypeID");
		}
		List<JSONObject> result = new ArrayList<JSONObject>();
		JSONArray goods = s.list("goods");
		for (int i = 0; i < goods.length(); i++) {
			JSONObject g = goods.getJSONObject(i);
			String state = g.optString("ProductStateID");
			if (!"04".equals(state) && !"08".equals(state) && !"10".equals(state)) {
				continue;
			}
			if (brands != null && !brands.contains(g.optString("BrandID"))) {
				continue;
			}
			if (category != null && !category.equals(g.optString("TypeID"))) {
				JSONObject c = s.find("categories", "TypeID", g.optString("TypeID"));
				if (c == null || !category.equals(c.optString("ParentID"))) {
					continue;
				}
			}
			result.add(g);
		}
		Collections.sort(result, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return b.optString("CreateTime").compareTo(a.optString("CreateTime"));
			}
		});
		return result;
	}

	/** One grid cell: the state as a number ("08" → "8"), the market price and the discount when lower. */
	private static JSONObject product(StubServer s, JSONObject g, String customerId) throws Exception {
		JSONObject brand = s.find("brands", "BrandID", g.optString("BrandID"));
		JSONObject p = new JSONObject().put("productId", g.getString("ProductID"))
				.put("imgUrl", g.optString("Thumbnail")).put("degree", g.optString("OldDegree"))
				.put("desc", g.optString("Title")).put("brand", brand == null ? "" : brand.optString("BrandName"))
				.put("price", g.optString("Price"))
				.put("favor", strings(CatalogApi.likes(s, customerId)).contains(g.getString("ProductID")) ? "1" : "0")
				.put("stateId", String.valueOf(Integer.parseInt(g.optString("ProductStateID", "0"))))
				.put("propertyId", g.optString("TypeID"));
		try {
			BigDecimal price = new BigDecimal(g.optString("Price"));
			BigDecimal market = new BigDecimal(g.optString("MarketPrice"));
			if (market.compareTo(price) > 0) {
				p.put("originalPric", g.getString("MarketPrice"));
				p.put("discount", price.multiply(BigDecimal.TEN).divide(market, 1, RoundingMode.HALF_UP) + "折");
			}
		} catch (NumberFormatException e) {
			// no market price: no discount shown
		}
		return p;
	}

	private static List<String> strings(JSONArray arr) throws Exception {
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < arr.length(); i++) {
			list.add(arr.getString(i));
		}
		return list;
	}
}

/* Stand-in server module (not the real service): see StubServer. Browse and search: brands and
 * brand follows, categories, second-hand goods by sort, filter and page, filter options, search,
 * keyword suggestions, hot topics (hotAdverts in CatalogApi.json), special-topic detail. */
package com.MIRIVO.sphhd.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

class CatalogApi implements StubServer.Api {
	/** Items per page of every paged list. */
	static final int PAGE = 10;
	private static final String LINK = "sph://xinShangApp/";

	@Override
	public void register(final StubServer s) {
		s.on("homePage/advBrand", new StubServer.Handler() {
			@Override
			public Object handle(StubServer.Req req) throws Exception {
				JSONArray follows = follows(s, req.customer());
				JSONArray recommend = new JSONArray();
				JSONArray adv = new JSONArray();
				JSONObject focus = new JSONObject();
				JSONArray brands = s.list("brands");
				for (int i = 0; i < brands.length(); i++) {
					JSONObject b = brands.getJSONObject(i);
					String id = b.getString("BrandID");
					if (b.optBoolean("Recommend")) {
						JSONArray series = new JSONArray();
						for (String typeId : brandTypes(s, id)) {
							JSONObject type = s.find("categories", "TypeID", typeId);
							series.put(new JSONObject().put("imgUrl", type.getString("Img"))
									.put("seriesTitle", type.getString("TypeName"))
									.put("protocalUrl", LINK + "secondFilterList?key_filter="
											+ enc("BrandID:" + id + "αCategoryID:" + typeId)));
						}
						recommend.put(new JSONObject().put("imgUrl", b.getString("Logo"))
								.put("protocalUrl", brandLink(b)).put("SeriesList", series));
					} else {
						adv.put(new JSONObject().put("imgUrl", b.getString("Logo")).put("protocalUrl", brandLink(b)));
					}
					String letter = b.optString("Letter").toUpperCase();
					if (!letter.matches("[A-Z]")) {
						letter = "其它";
					}
					if (!focus.has(letter)) {
						focus.put(letter, new JSONArray());
					}
					focus.getJSONArray(letter).put(new JSONObject().put("imgUrl", b.getString("Logo"))
							.put("brandTitle", b.getString("BrandName")).put("brandId", id)
							.put("isFocus", contains(follows, id) ? "1" : "0"));
				}
				return StubServer.envelope(0, "", new JSONObject().put("recommondList", recommend)
						.put("advList", adv).put("focus", focus));
			}
		});

		s.on("customer/brandConcern", new StubServer.Handler() {
			@Override
			public Object handle(StubServer.Req req) throws Exception {
				JSONObject customer = s.find("customers", "CustomerID", req.customer());
				if (customer == null) {
					return StubServer.envelope(1, "请先登录", null);
				}
				String brandId = req.str("brandId");
				if (s.find("brands", "BrandID", brandId) == null) {
					return StubServer.envelope(1, "品牌不存在", null);
				}
				JSONArray follows = customer.optJSONArray("FocusBrandIDs");
				if (follows == null) {
					follows = new JSONArray();
					customer.put("FocusBrandIDs", follows);
				}
				boolean follow = "true".equals(req.str("staters"));
				for (int i = follows.length() - 1; i >= 0; i--) {
					if (brandId.equals(follows.getString(i))) {
						follows.remove(i);
					}
				}
				if (follow) {
					follows.put(brandId);
				}
				return StubServer.envelope(0, follow ? "关注成功" : "已取消关注", null);
			}
		});

		s.on("homePage/category", new StubServer.Handler() {
			@Override
			public Object handle(StubServer.Req req) throws Exception {
				JSONArray list = new JSONArray();
				JSONArray types = s.list("categories");
				for (int i = 0; i < types.length(); i++) {
					JSONObject t = types.getJSONObject(i);
					if ("0".equals(t.optString("ParentID"))) {
						list.put(new JSONObject().put("imgUrl", t.getString("Img")).put("cateName", t.getString("TypeName"))
								.put("typeId", t.getString("TypeID")).put("protocalUrl", LINK
										+ "secondFilterList?key_filter=" + enc("CategoryID:" + t.getString("TypeID"))));
					}
				}
				return StubServer.envelope(0, "", new JSONObject().put("advList", list));
			}
		});

		// The app shows the items of "类型" and "分类" swapped (FilterActivity), so the top-level
		// types go under Category and the sub-types under Other: the user sees 类型 = 包袋/腕表/鞋履.
		s.on("ProductSecond/GetSearchModel", new StubServer.Handler() {
			@Override
			public Object handle(StubServer.Req req) throws Exception {
				JSONArray top = new JSONArray();
				JSONArray sub = new JSONArray();
				JSONArray types = s.list("categories");
				for (int i = 0; i < types.length(); i++) {
					JSONObject t = types.getJSONObject(i);
					boolean isTop = "0".equals(t.optString("ParentID"));
					String stem = isTop ? "Category" : "Other";
					(isTop ? top : sub).put(new JSONObject().put(stem + "ID", t.getString("TypeID"))
							.put(stem + "Name", t.getString("TypeName")).put(stem + "Image", t.getString("Img")));
				}
				JSONArray brands = new JSONArray();
				JSONArray all = s.list("brands");
				for (int i = 0; i < all.length(); i++) {
					JSONObject b = all.getJSONObject(i);
					brands.put(new JSONObject().put("BrandID", b.getString("BrandID"))
							.put("BrandName", b.getString("BrandName")).put("BrandImage", b.getString("Logo")));
				}
				JSONArray degrees = new JSONArray();
				JSONArray ds = s.list("degrees");
				for (int i = 0; i < ds.length(); i++) {
					JSONObject d = ds.getJSONObject(i);
					degrees.put(new JSONObject().put("OldDegreeID", d.getString("OldDegreeID"))
							.put("OldDegreeName", d.getString("OldDegree")));
				}
				return StubServer.ok().put("ParentOtherName", "类型").put("OtherData", sub)
						.put("ParentBrandName", "品牌").put("BrandData", brands)
						.put("ParentOldDegreeName", "成色").put("OldDegreeData", degrees)
						.put("ParentCategoryName", "分类").put("CategoryData", top);
			}
		});

		s.on("ProductSecond/GetSearchSecondListV2", new StubServer.Handler() {
			@Override
			public Object handle(StubServer.Req req) throws Exception {
				List<JSONObject> goods = filter(s, shown(s), req.params);
				int sort = req.num("Sort", req.num("sort", 0));
				sort(goods, sort);
				return page(s, goods, req, req.str("CustomerID"));
			}
		});

		// Parameter is the ad's "K=V|K=V" filter, e.g. "BrandID=1"; a brand gets a header.
		s.on("ProductSecond/GetSecondAdvertList", new StubServer.Handler() {
			@Override
			public Object handle(StubServer.Req req) throws Exception {
				JSONObject filter = new JSONObject();
				for (String pair : req.str("Parameter").split("\\|")) {
					int eq = pair.indexOf('=');
					if (eq > 0) {
						filter.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
					}
				}
				if (filter.length() == 0) {
					return StubServer.fail("缺少参数");
				}
				List<JSONObject> goods = filter(s, shown(s), filter);
				sort(goods, 1);
				JSONObject reply = page(s, goods, req, req.str("CustomerID"));
				JSONObject brand = s.find("brands", "BrandID", filter.optString("BrandID"));
				if (brand != null) {
					reply.put("BrandImage", brand.getString("Logo")).put("BrandDescription",
							brand.getString("BrandName") + " " + brand.optString("EnName"));
				}
				return reply;
			}
		});

		s.on("SearchKey/GetVaguekeyKey", new StubServer.Handler() {
			@Override
			public Object handle(StubServer.Req req) throws Exception {
				String key = req.str("keyText").trim().toLowerCase();
				Set<String> words = new LinkedHashSet<String>();
				if (key.length() > 0) {
					for (String list : new String[] { "brands:BrandName", "brands:EnName", "categories:TypeName" }) {
						JSONArray arr = s.list(list.split(":")[0]);
						for (int i = 0; i < arr.length(); i++) {
							String w = arr.getJSONObject(i).optString(list.split(":")[1]);
							if (w.toLowerCase().contains(key)) {
								words.add(w);
							}
						}
					}
					for (JSONObject g : shown(s)) {
						if (g.getString("Title").toLowerCase().contains(key)) {
							words.add(g.getString("Title"));
						}
					}
				}
				JSONArray data = new JSONArray();
				for (String w : words) {
					if (data.length() < PAGE) {
						data.put(w);
					}
				}
				return StubServer.ok().put("data", data);
			}
		});

		s.on("SearchKey/SearchKeyProduct", new StubServer.Handler() {
			@Override
			public Object handle(StubServer.Req req) throws Exception {
				String key = req.str("keyText").trim().toLowerCase();
				List<JSONObject> goods = new ArrayList<JSONObject>();
				for (JSONObject g : shown(s)) {
					JSONObject brand = s.find("brands", "BrandID", g.optString("BrandID"));
					JSONObject type = s.find("categories", "TypeID", g.optString("TypeID"));
					JSONObject parent = type == null ? null : s.find("categories", "TypeID", type.optString("ParentID"));
					String text = g.getString("Title") + " " + (brand == null ? "" : brand.optString("BrandName") + " "
							+ brand.optString("EnName")) + " " + (type == null ? "" : type.optString("TypeName")) + " "
							+ (parent == null ? "" : parent.optString("TypeName"));
					if (text.toLowerCase().contains(key)) {
						goods.add(g);
					}
				}
				sort(goods, 1);
				return page(s, goods, req, req.str("CustomerID"));
			}
		});

		// AdvertType "4" hot topics, "3" hot events; each item's own AdvertType names its screen.
		s.on("HomePage/GetAdvertList", new StubServer.Handler() {
			@Override
			public Object handle(StubServer.Req req) throws Exception {
				String kind = req.str("AdvertType");
				if (!"3".equals(kind) && !"4".equals(kind)) {
					return StubServer.fail("广告类型错误");
				}
				List<JSONObject> items = new ArrayList<JSONObject>();
				JSONArray all = s.list("hotAdverts");
				for (int i = 0; i < all.length(); i++) {
					if (kind.equals(all.getJSONObject(i).optString("Kind"))) {
						items.add(all.getJSONObject(i));
					}
				}
				int pageIndex = Math.max(1, req.num("PageIndex", 1));
				JSONArray data = new JSONArray();
				for (int i = (pageIndex - 1) * PAGE; i < items.size() && i < pageIndex * PAGE; i++) {
					JSONObject a = new JSONObject(items.get(i).toString());
					a.remove("Kind");
					data.put(a);
				}
				return StubServer.ok().put("Maxvalue", String.valueOf(all.length())).put("PerPageCount", PAGE)
						.put("PageCount", data.length()).put("data", data);
			}
		});

		// Page 1: banner, title text, the lead product, the two-column goods, the brands; later
		// pages only the next goods of the two-column block.
		s.on("specialTopic/detail", new StubServer.Handler() {
			@Override
			public Object handle(StubServer.Req req) throws Exception {
				JSONObject topic = s.find("topics", "SpecialTopicID", req.str("specialTopicId"));
				if (topic == null) {
					return StubServer.envelope(1, "专题不存在", null);
				}
				List<JSONObject> goods = new ArrayList<JSONObject>();
				JSONArray ids = topic.optJSONArray("ProductIDs");
				for (int i = 0; ids != null && i < ids.length(); i++) {
					JSONObject g = s.find("goods", "ProductID", ids.getString(i));
					if (g != null) {
						goods.add(g);
					}
				}
				int pageIndex = Math.max(1, req.num("pageIndex", 1));
				int total = Math.max(1, (goods.size() + PAGE - 1) / PAGE);
				JSONArray likes = likes(s, req.customer());
				JSONArray products = new JSONArray();
				for (int i = (pageIndex - 1) * PAGE; i < goods.size() && i < pageIndex * PAGE; i++) {
					JSONObject g = goods.get(i);
					JSONObject brand = s.find("brands", "BrandID", g.optString("BrandID"));
					products.put(new JSONObject().put("productId", g.getString("ProductID"))
							.put("imgUrl", g.getString("Thumbnail")).put("degree", g.optString("OldDegree"))
							.put("desc", g.getString("Title")).put("brand", brand == null ? "" : brand.getString("BrandName"))
							.put("price", g.getString("Price")).put("favor", contains(likes, g.getString("ProductID")) ? "1" : "0")
							.put("stateId", String.valueOf(Integer.parseInt(g.optString("ProductStateID", "4"))))
							.put("propertyId", g.optString("TypeID")));
				}
				JSONArray list = new JSONArray();
				if (pageIndex == 1) {
					list.put(new JSONObject().put("type", "1").put("ratio", 2.0).put("imgUrl", topic.getString("Img")));
					list.put(new JSONObject().put("type", "2").put("desc", topic.getString("Title")).put("style", "1")
							.put("fontColor", "#333333"));
					if (!goods.isEmpty()) {
						JSONObject g = goods.get(0);
						list.put(new JSONObject().put("type", "3").put("imgUrl", g.getString("Thumbnail"))
								.put("titleName", g.getString("Title")).put("degree", g.optString("OldDegree"))
								.put("price", g.getString("Price")).put("protocalUrl", LINK
										+ "secondHandWareDetail?ProductID=" + g.getString("ProductID")));
					}
				}
				list.put(new JSONObject().put("type", "4").put("totalPageNumber", total).put("productList", products));
				if (pageIndex == 1) {
					Set<String> brandIds = new LinkedHashSet<String>();
					for (JSONObject g : goods) {
						brandIds.add(g.optString("BrandID"));
					}
					for (String id : brandIds) {
						JSONObject b = s.find("brands", "BrandID", id);
						if (b != null) {
							list.put(new JSONObject().put("type", "5").put("ratio", 4.0).put("imgUrl", b.getString("Logo"))
									.put("protocalUrl", brandLink(b)));
						}
					}
				}
				return StubServer.envelope(0, "", new JSONObject().put("specialTopicList", list));
			}
		});
	}

	/** The goods a buyer may see: on sale, fast ship or sold out. */
	static List<JSONObject> shown(StubServer s) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONArray goods = s.list("goods");
		for (int i = 0; i < goods.length(); i++) {
			String state = goods.getJSONObject(i).optString("ProductStateID");
			if ("04".equals(state) || "08".equals(state) || "10".equals(state)) {
				list.add(goods.getJSONObject(i));
			}
		}
		return list;
	}

	/** Keeps the goods matching every non-empty id list ("a|b") of the filter. */
	private static List<JSONObject> filter(StubServer s, List<JSONObject> goods, JSONObject f) throws JSONException {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject g : goods) {
			JSONObject type = s.find("categories", "TypeID", g.optString("TypeID"));
			String parent = type == null ? "" : type.optString("ParentID");
			if (in(f.optString("BrandID"), g.optString("BrandID")) && in(f.optString("OldDegreeID"), g.optString("OldDegreeID"))
					&& (in(f.optString("CategoryID"), g.optString("TypeID")) || in(f.optString("CategoryID"), parent))
					&& (in(f.optString("OtherID"), g.optString("TypeID")) || in(f.optString("OtherID"), parent))) {
				out.add(g);
			}
		}
		return out;
	}

	/** True when the id list is empty or names the value. */
	private static boolean in(String ids, String value) {
		if (ids.trim().length() == 0) {
			return true;
		}
		for (String id : ids.split("\\|")) {
			if (id.trim().equals(value)) {
				return true;
			}
		}
		return false;
	}

	/** 1 newest, 2 popular, 3 price up, 4 price down; 0 keeps the stored order. */
	private static void sort(List<JSONObject> goods, final int sort) {
		if (sort < 1 || sort > 4) {
			return;
		}
		Collections.sort(goods, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				switch (sort) {
				case 1:
					return b.optString("CreateTime").compareTo(a.optString("CreateTime"));
				case 2:
					return b.optInt("Likes") - a.optInt("Likes");
				case 3:
					return Double.compare(a.optDouble("Price"), b.optDouble("Price"));
				default:
					return Double.compare(b.optDouble("Price"), a.optDouble("Price"));
				}
			}
		});
	}

	/**
	 * One page of SH-items. Page 1 answers the largest ProductID as Maxvalue; later pages send it
	 * back, and goods added since are left out so the pages do not shift.
	 */
	private static JSONObject page(StubServer s, List<JSONObject> goods, StubServer.Req req, String customerId)
			throws JSONException {
		int pageIndex = Math.max(1, req.num("PageIndex", 1));
		long max = 0;
		JSONArray all = s.list("goods");
		for (int i = 0; i < all.length(); i++) {
			max = Math.max(max, all.getJSONObject(i).optLong("ProductID", 0));
		}
		long anchor = req.num("Maxvalue", 1);
		if (pageIndex == 1 || anchor <= 1) {
			anchor = max;
		}
		List<JSONObject> kept = new ArrayList<JSONObject>();
		for (JSONObject g : goods) {
			if (g.optLong("ProductID", 0) <= anchor) {
				kept.add(g);
			}
		}
		JSONArray likes = likes(s, customerId);
		JSONArray data = new JSONArray();
		for (int i = (pageIndex - 1) * PAGE; i < kept.size() && i < pageIndex * PAGE; i++) {
			data.put(item(kept.get(i), likes));
		}
		return StubServer.ok().put("Maxvalue", String.valueOf(anchor)).put("PerPageCount", PAGE)
				.put("PageCount", data.length()).put("data", data);
	}

	/** A list item in the shape the second-hand lists parse. */
	private static JSONObject item(JSONObject g, JSONArray likes) throws JSONException {
		JSONObject o = new JSONObject().put("ProductID", g.getString("ProductID")).put("ProductTitle", g.getString("Title"))
				.put("ProductPrice", g.getString("Price")).put("Thumbnail", g.getString("Thumbnail"))
				.put("OldDegree", g.optString("OldDegree")).put("ProductStateID", g.optString("ProductStateID"))
				.put("LikeState", contains(likes, g.getString("ProductID")) ? "1" : "0");
		double price = g.optDouble("Price", 0);
		double market = g.optDouble("MarketPrice", 0);
		if (market > price && price > 0) {
			o.put("OriginalPrice", g.getString("MarketPrice")).put("Discount",
					String.format("%.1f折", price * 10 / market));
		}
		return o;
	}

	/** The sub-type ids of a brand's shown goods. */
	private static Set<String> brandTypes(StubServer s, String brandId) throws JSONException {
		Set<String> ids = new LinkedHashSet<String>();
		for (JSONObject g : shown(s)) {
			if (brandId.equals(g.optString("BrandID")) && s.find("categories", "TypeID", g.optString("TypeID")) != null) {
				ids.add(g.optString("TypeID"));
			}
		}
		return ids;
	}

	private static String brandLink(JSONObject brand) throws JSONException {
		return LINK + "secondBrandList?parameters=" + enc("BrandID=" + brand.getString("BrandID")) + "&HomeDescription="
				+ enc(brand.getString("BrandName"));
	}

	/** The brand ids the customer follows (empty for a guest). */
	static JSONArray follows(StubServer s, String customerId) throws JSONException {
		JSONObject c = s.find("customers", "CustomerID", customerId);
		JSONArray arr = c == null ? null : c.optJSONArray("FocusBrandIDs");
		return arr == null ? new JSONArray() : arr;
	}

	/** The product ids the customer likes (empty for a guest). */
	static JSONArray likes(StubServer s, String customerId) throws JSONException {
		JSONObject c = s.find("customers", "CustomerID", customerId);
		JSONArray arr = c == null ? null : c.optJSONArray("LikeProductIDs");
		return arr == null ? new JSONArray() : arr;
	}

	private static boolean contains(JSONArray arr, String value) throws JSONException {
		for (int i = 0; i < arr.length(); i++) {
			if (value.equals(arr.getString(i))) {
				return true;
			}
		}
		return false;
	}

	private static String enc(String v) {
		try {
			return URLEncoder.encode(v, "UTF-8").replace("+", "%20");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}

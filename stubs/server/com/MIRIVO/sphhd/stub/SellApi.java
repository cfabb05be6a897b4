/* Stand-in server module (not the real service): see StubServer. Selling: the publish form's
 * options, publishing (stored in "publishes", awaiting review), my listings by state (the
 * seller's goods on sale / off shelf, and the paid orders of OrderApi for sold ones), shelf,
 * price and polish. The seller's order buttons (ship, refuse, refund) are OrderApi's. */
package com.MIRIVO.sphhd.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

class SellApi implements StubServer.Api {
	private static final int PER_PAGE = 10;
	private static final long DAY = 24L * 3600 * 1000;
	private StubServer s;

	@Override
	public void register(final StubServer server) {
		s = server;
		s.on("Customer/GetCuOldDegree", new StubServer.Handler() {
			@Override
			public Object handle(StubServer.Req req) throws Exception {
				JSONObject cfg = s.db.getJSONObject("publishConfig");
				JSONObject reply = StubServer.ok();
				for (String key : new String[] { "ReceivingPrompt", "PublicBasePrice", "SelectSeveiceID",
						"SelectSeveiceTitle", "GratisServiceTitle", "PublishGratisServiceTitleV2",
						"PublishDeliverV2", "PublishQualityV2", "PublishAccessoriesV2" }) {
					reply.put(key, cfg.getString(key));
				}
				JSONArray degrees = new JSONArray();
				for (JSONObject d : all("degrees")) {
					degrees.put(new JSONObject().put("OldDegreeID", d.getString("OldDegreeID"))
							.put("OldDegreeName", d.getString("OldDegree") + "|" + d.getString("Description")));
				}
				JSONArray brands = new JSONArray();
				for (JSONObject b : all("brands")) {
					brands.put(new JSONObject().put("BrandID", b.getString("BrandID")).put("BrandName",
							b.getString("BrandName")));
				}
				JSONArray parents = new JSONArray();
				for (JSONObject p : all("categories")) {
					if (!"0".equals(p.getString("ParentID"))) {
						continue;
					}
					JSONArray children = new JSONArray();
					for (JSONObject c : all("categories")) {
						if (p.getString("TypeID").equals(c.getString("ParentID"))) {
							children.put(new JSONObject().put("CategoryID", c.getString("TypeID"))
									.put("CategoryName", c.getString("TypeName")));
						}
					}
					parents.put(new JSONObject().put("ParentID", p.getString("TypeID"))
							.put("ParentName", p.getString("TypeName")).put("data", children));
				}
				return reply.put("data", degrees).put("brandData", brands).put("categoryData", parents);
			}
		});
		s.on("Customer/AddCustomerPublish", new StubServer.Handler() {
			@Override
			public Object handle(StubServer.Req req) throws Exception {
				if (s.find("customers", "CustomerID", req.str("CustomerID")) == null) {
					return StubServer.fail("请先登录");
				}
				// the photos' names, in the order of their fields Image0, Image1, ...
				TreeMap<Integer, String> images = new TreeMap<Integer, String>();
				for (String field : req.files.keySet()) {
					if (field.startsWith("Image")) {
						images.put(Integer.valueOf(field.substring(5)), req.files.get(field));
					}
				}
				if (req.str("ProductTitle").trim().length() == 0) {
					return StubServer.fail("请输入标题");
				} else if (images.size() < 4) {
					return StubServer.fail("请上传至少4张图片");
				} else if (price(req.str("ProductPrice")) <= 0) {
					return StubServer.fail("请填写正确的期望售卖价格");
				} else if (s.find("brands", "BrandID", req.str("BrandID")) == null) {
					return StubServer.fail("请选择宝贝的品牌");
				} else if (s.find("categories", "TypeID", req.str("CategoryID")) == null) {
					return StubServer.fail("请选择宝贝的分类");
				} else if (s.find("degrees", "OldDegreeID", req.str("OldDegreeID")) == null) {
					return StubServer.fail("请选择成色");
				} else if (req.str("AddressID").length() == 0) {
					return StubServer.fail("请填写退货地址");
				}
				JSONObject publish = new JSONObject();
				for (String key : new String[] { "CustomerID", "ProductTitle", "SellerDescription", "OldDegreeID",
						"ProductPrice", "PublishType", "OriginalTime", "ServiceTitle", "ServiceID", "Accessories",
						"BrandID", "CategoryID", "Color", "AddressID" }) {
					publish.put(key, req.str(key));
				}
				publish.put("PublishID", s.nextId("publishes", "PublishID"));
				publish.put("Images", new JSONArray(images.values()));
				publish.put("ProductStateID", "01");
				publish.put("PublishTime", now());
				s.list("publishes").put(publish);
				return StubServer.ok();
			}
		});
		s.on("Customer/GetProductPublish", new StubServer.Handler() {
			@Override
			public Object handle(StubServer.Req req) throws Exception {
				String customer = req.str("CustomerID");
				if (s.find("customers", "CustomerID", customer) == null) {
					return StubServer.fail("请先登录");
				}
				String state = req.str("StateID");
				List<JSONObject> rows = new ArrayList<JSONObject>();
				if ("1".equals(state)) {
					for (JSONObject p : all("publishes")) {
						if (customer.equals(p.getString("CustomerID"))) {
							rows.add(waitingRow(p));
						}
					}
				} else if ("2".equals(state)) {
					for (JSONObject g : all("goods")) {
						String st = g.getString("ProductStateID");
						if (customer.equals(g.getString("OwnerID")) && ("04".equals(st) || "05".equals(st))) {
							rows.add(salesRow(g));
						}
					}
				} else if ("3".equals(state)) {
					for (JSONObject o : all("orders")) {
						String st = o.getString("OrderStateID");
						if (customer.equals(o.optString("SellerID")) && "ProductSecond".equals(o.getString("ProductType"))
								&& ("3".equals(st) || "6".equals(st) || "4".equals(st) || "02".equals(o.optString("OperationState")))) {
							rows.add(soldRow(o));
						}
					}
				} else {
					return StubServer.fail("参数错误");
				}
				// newest first; later pages stay on the snapshot of the first (ids up to Maxvalue)
				long maxValue = 0;
				for (JSONObject row : rows) {
					maxValue = Math.max(maxValue, row.getLong("id"));
				}
				int page = Math.max(1, req.num("PageIndex", 1));
				if (page > 1) {
					maxValue = req.num("Maxvalue", (int) maxValue);
				}
				List<JSONObject> snapshot = new ArrayList<JSONObject>();
				for (JSONObject row : rows) {
					if (row.getLong("id") <= maxValue) {
						snapshot.add(row);
					}
				}
				java.util.Collections.sort(snapshot, new java.util.Comparator<JSONObject>() {
					@Override
					public int compare(JSONObject a, JSONObject b) {
						return Long.compare(b.optLong("id"), a.optLong("id"));
					}
				});
				JSONArray data = new JSONArray();
				for (int i = (page - 1) * PER_PAGE; i < snapshot.size() && i < page * PER_PAGE; i++) {
					JSONObject row = snapshot.get(i);
					row.remove("id");
					data.put(row);
				}
				JSONObject reply = StubServer.ok().put("Maxvalue", maxValue).put("PerPageCount", PER_PAGE)
						.put("PageCount", data.length()).put("PublishData", data);
				if ("3".equals(state)) {
					reply.put("MessageReminder", s.db.getJSONObject("publishConfig").getString("MessageReminder"));
				}
				return reply;
			}
		});
		s.on("Customer/ProductPutOnPutOff", new StubServer.Handler() {
			@Override
			public Object handle(StubServer.Req req) throws Exception {
				JSONObject g = s.find("goods", "ProductID", req.str("ProductID"));
				if (g == null || !g.getString("OwnerID").equals(req.str("CustomerID"))) {
					return StubServer.fail("商品不存在");
				}
				String from = "1".equals(req.str("PutType")) ? "05" : "2".equals(req.str("PutType")) ? "04" : null;
				if (from == null || !from.equals(g.getString("ProductStateID"))) {
					return StubServer.fail("商品状态已改变，请刷新后重试");
				}
				g.put("ProductStateID", "05".equals(from) ? "04" : "05");
				return StubServer.ok().put("ProductStateID", g.getString("ProductStateID")).put("ProductStateName",
						stateName(g.getString("ProductStateID")));
			}
		});
		s.on("publish/wash", new StubServer.Handler() {
			@Override
			public Object handle(StubServer.Req req) throws Exception {
				JSONObject g = s.find("goods", "ProductID", req.str("productId"));
				if (g == null || !g.getString("OwnerID").equals(req.customer())) {
					return StubServer.envelope(1, "商品不存在", null);
				} else if (!washable(g)) {
					return StubServer.envelope(1, s.db.getJSONObject("publishConfig").getString("WashPrompt"), null);
				}
				g.put("WashCount", g.optInt("WashCount", 0) + 1);
				g.put("WashTime", now());
				return StubServer.envelope(0, "擦亮成功", null);
			}
		});
		s.on("ProductSecond/GetEditSecondDetails", new StubServer.Handler() {
			@Override
			public Object handle(StubServer.Req req) throws Exception {
				JSONObject g = s.find("goods", "ProductID", req.str("ProductID"));
				if (g == null) {
					return StubServer.fail("商品不存在");
				}
				JSONArray images = new JSONArray();
				JSONArray urls = g.optJSONArray("Images");
				for (int i = 0; urls != null && i < urls.length(); i++) {
					images.put(new JSONObject().put("ImageUrl", urls.getString(i)));
				}
				JSONArray history = g.optJSONArray("EditData");
				JSONArray edits = new JSONArray();
				for (int i = history == null ? 0 : Math.max(0, history.length() - 3); history != null
						&& i < history.length(); i++) {
					edits.put(history.get(i));
				}
				JSONObject brand = s.find("brands", "BrandID", g.optString("BrandID"));
				JSONObject type = s.find("categories", "TypeID", g.optString("TypeID"));
				JSONObject reply = StubServer.ok().put("ImageData", images).put("EditData", edits)
						.put("ProductTitle", g.getString("Title")).put("PublishTime", g.getString("CreateTime"))
						.put("ReferencePrice", g.getString("MarketPrice")).put("AgreementPrice", g.getString("Price"))
						.put("SellerDescription", g.getString("Description"))
						.put("EditPrompt", s.db.getJSONObject("publishConfig").getString("EditPrompt"));
				if (brand != null) {
					reply.put("BrandName", brand.getString("BrandName"));
				}
				if (type != null) {
					reply.put("CategoryName", type.getString("TypeName"));
				}
				for (String key : new String[] { "Color", "OriginalTime", "ExpertDescription" }) {
					if (g.optString(key).length() > 0) {
						reply.put(key, g.getString(key));
					}
				}
				return reply;
			}
		});
		s.on("ProductSecond/SubmitEditPrice", new StubServer.Handler() {
			@Override
			public Object handle(StubServer.Req req) throws Exception {
				JSONObject g = s.find("goods", "ProductID", req.str("ProductID"));
				if (g == null) {
					return StubServer.fail("商品不存在");
				} else if (price(req.str("EditPrice")) <= 0) {
					return StubServer.fail("价格输入有误，请重新输入");
				} else if (!"05".equals(g.getString("ProductStateID"))) {
					return StubServer.fail("请先将商品下架后再编辑价格");
				}
				g.put("Price", req.str("EditPrice"));
				if (g.optJSONArray("EditData") == null) {
					g.put("EditData", new JSONArray());
				}
				g.getJSONArray("EditData").put(new JSONObject().put("EditTime", now()).put("EditPrice",
						req.str("EditPrice")));
				return StubServer.ok();
			}
		});
	}

	private List<JSONObject> all(String key) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONArray arr = s.list(key);
		for (int i = 0; i < arr.length(); i++) {
			list.add(arr.getJSONObject(i));
		}
		return list;
	}

	private static double price(String text) {
		try {
			return Double.parseDouble(text.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static long daysSince(String time) {
		try {
			long then = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime();
			return Math.max(0, (System.currentTimeMillis() - then) / DAY);
		} catch (ParseException e) {
			return 0;
		}
	}

	private static String stateName(String state) {
		return "04".equals(state) ? "在售" : "05".equals(state) ? "已下架" : "已售出";
	}

	/** 7 days after publishing or the last polish, three times in all. */
	private static boolean washable(JSONObject g) throws JSONException {
		return g.optInt("WashCount", 0) < 3
				&& daysSince(g.optString("WashTime", g.getString("CreateTime"))) >= 7;
	}

	private String img(String name) {
		return s.base + "img/" + name;
	}

	private JSONObject waitingRow(JSONObject p) throws JSONException {
		JSONObject row = new JSONObject().put("id", p.getLong("PublishID"))
				.put("ProductTitle", p.getString("ProductTitle")).put("ProductStateID", p.getString("ProductStateID"))
				.put("ProductPrice", p.getString("ProductPrice"))
				.put("Thumbnail", img(p.getJSONArray("Images").getString(0)));
		if (p.optString("Reason").length() > 0) {
			row.put("Reason", p.getString("Reason"));
		}
		return row;
	}

	private JSONObject goodsRow(JSONObject g) throws JSONException {
		JSONArray images = new JSONArray();
		JSONArray urls = g.optJSONArray("Images");
		for (int i = 0; urls != null && i < urls.length(); i++) {
			images.put(new JSONObject().put("ImageUrl", urls.getString(i)));
		}
		return new JSONObject().put("id", g.getLong("ProductID")).put("ProductID", g.getString("ProductID"))
				.put("ProductTitle", g.getString("Title")).put("ProductStateID", g.getString("ProductStateID"))
				.put("ProductStateName", stateName(g.getString("ProductStateID")))
				.put("ProductPrice", g.getString("Price")).put("Thumbnail", g.getString("Thumbnail"))
				.put("BrowseNumber", g.optInt("BrowseNumber", 0)).put("ProductImage", images)
				.put("PublishTime", g.getString("CreateTime"));
	}

	private JSONObject salesRow(JSONObject g) throws JSONException {
		JSONArray sold = new JSONArray();
		for (JSONObject other : all("goods")) {
			if ("08".equals(other.getString("ProductStateID")) && g.getString("BrandID").equals(other.optString("BrandID"))) {
				sold.put(new JSONObject().put("ProductID", other.getString("ProductID"))
						.put("ProductPrice", other.getString("Price")).put("Thumbnail", other.getString("Thumbnail")));
			}
		}
		return goodsRow(g).put("ProductDay", String.valueOf(daysSince(g.getString("CreateTime"))))
				.put("isWash", washable(g) ? "1" : "0").put("SoldBrandData", sold);
	}

	/** A sold item as its seller sees it: the order (OrderApi's "orders"), the buyer, the seller's buttons. */
	private JSONObject soldRow(JSONObject o) throws JSONException {
		JSONObject g = s.find("goods", "ProductID", o.getString("ProductID"));
		JSONObject buyer = s.find("customers", "CustomerID", o.getString("CustomerID"));
		JSONObject cfg = s.db.getJSONObject("publishConfig");
		String st = o.getString("OrderStateID");
		String cancel = o.optString("OperationState", "00");
		JSONArray buttons = new JSONArray();
		if ("3".equals(st) && !"01".equals(cancel)) {
			buttons.put(new JSONObject().put("OperationID", "001").put("OperationName", "上传单号"));
		} else if ("6".equals(st) || "4".equals(st)) {
			buttons.put(new JSONObject().put("OperationID", "002").put("OperationName", "查看物流"));
		}
		return goodsRow(g).put("id", o.getLong("OrderID")).put("ProductStateName", OrderApi.STATE_NAMES[Integer.parseInt(st)])
				.put("ProductPrice", o.getString("PayPrice")).put("OrderNumber", o.getString("OrderNumber"))
				.put("PaymentTime", o.getString("OrderTime")).put("OldDegree", g.optString("OldDegree"))
				.put("BuyersName", buyer.getString("NickName")).put("BuyersEasemobID", buyer.getString("EasemobID"))
				.put("BuyersHead", buyer.getString("HeadImage")).put("AgreePrompt", cfg.getString("AgreePrompt"))
				.put("OperationState", cancel).put("OrderPrompt", "01".equals(cancel) ? cfg.getString("CancelPrompt")
						: o.optString("OrderPrompt")).put("OperationData", buttons);
	}
}

/* Stand-in server module (not the real service): see StubServer. */
package com.MIRIVO.sphhd.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * White-glove consignment: bookings in "gloves" (state "1" boxes to be sent, "2" goods to be posted,
 * "3" goods received and valued), their courier numbers ("order"), the appraised items ("product":
 * ProductStateID 1 awaiting the customer's decision, 2 on sale) and the items sent back ("rejuct").
 */
class GlovesApi implements StubServer.Api {
	private static final String[] EXPRESS = { "顺丰", "圆通", "中通", "申通", "韵达", "EMS", "其他" };
	private static final int PER_PAGE = 10;

	@Override
	public void register(final StubServer s) {
		s.on("Gloves/GlovesBookings", new StubServer.Handler() {
			@Override
			public Object handle(StubServer.Req req) throws Exception {
				String cid = req.str("CustomerID");
				if (cid.length() == 0) {
					return StubServer.fail("请先登录");
				}
				JSONObject addr = null;
				JSONArray addresses = s.list("addresses");
				for (int i = 0; i < addresses.length(); i++) {
					JSONObject a = addresses.getJSONObject(i);
					if (a.optString("AddressID").equals(req.str("AddressID"))
							&& cid.equals(a.optString("CustomerID"))) {
						addr = a;
					}
				}
				if (addr == null) {
					return StubServer.fail("请选择收货地址");
				}
				String type = req.str("GlovesType");
				JSONArray boxes = new JSONArray();
				if ("2".equals(type)) {
					Object data = req.params.opt("data");
					JSONArray given = data instanceof JSONArray ? (JSONArray) data
							: new JSONArray(data == null ? "[]" : String.valueOf(data));
					for (int i = 0; i < given.length(); i++) {
						JSONObject box = given.getJSONObject(i);
						int n = box.optInt("BoxNumber");
						if (n < 1 || n > 3 || !box.optString("BoxType").matches("[123]")) {
							return StubServer.fail("箱子数量有误");
						}
						boxes.put(box);
					}
					if (boxes.length() == 0) {
						return StubServer.fail("选个箱子吧");
					}
				} else if (!"1".equals(type)) {
					return StubServer.fail("预约类型有误");
				}
				String id = s.nextId("gloves", "BookingsID");
				JSONObject b = new JSONObject().put("BookingsID", id)
						.put("BookingsNumber", String.format("BG%06d", Integer.parseInt(id)))
						.put("CustomerID", cid).put("GlovesType", type).put("boxes", boxes)
						.put("GlovesTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()))
						.put("Consignee", addr.optString("Consignee")).put("Phone", addr.optString("Phone"))
						.put("Address", addr.optString("City") + addr.optString("DetailAddress"))
						.put("GlovesListStateID", "2".equals(type) ? "1" : "2")
						.put("order", new JSONArray()).put("product", new JSONArray())
						.put("rejuct", new JSONArray());
				s.list("gloves").put(b);
				return StubServer.ok().put("BookingsID", id);
			}
		});
		s.on("Gloves/GetCustomerGloves", new StubServer.Handler() {
			@Override
			public Object handle(StubServer.Req req) throws Exception {
				String cid = req.str("CustomerID");
				if (cid.length() == 0) {
					return StubServer.fail("请先登录");
				}
				JSONArray all = s.list("gloves");
				JSONArray mine = new JSONArray();
				for (int i = all.length() - 1; i >= 0; i--) { // 新的在前
					if (cid.equals(all.getJSONObject(i).optString("CustomerID"))) {
						mine.put(all.getJSONObject(i));
					}
				}
				int from = (Math.max(1, req.num("PageIndex", 1)) - 1) * PER_PAGE;
				JSONArray data = new JSONArray();
				for (int i = from; i < mine.length() && i < from + PER_PAGE; i++) {
					data.put(item(s, mine.getJSONObject(i)));
				}
				return StubServer.ok().put("PerPageCount", PER_PAGE).put("data", data);
			}
		});
		s.on("Gloves/GetGlovesSingle", new StubServer.Handler() {
			@Override
			public Object handle(StubServer.Req req) throws Exception {
				JSONObject b = s.find("gloves", "BookingsID", req.str("BookingsID"));
				if (b == null) {
					return StubServer.fail("预约不存在");
				}
				return StubServer.ok().put("data", new JSONArray().put(item(s, b)));
			}
		});
		s.on("Gloves/GlovesExpOption", new StubServer.Handler() {
			@Override
			public Object handle(StubServer.Req req) throws Exception {
				JSONObject b = s.find("gloves", "BookingsID", req.str("BookingsID"));
				if (b == null || !b.optString("CustomerID").equals(req.str("CustomerID"))
						|| !b.optString("BookingsNumber").equals(req.str("BookingsNumber"))) {
					return StubServer.fail("预约不存在");
				}
				JSONArray order = b.getJSONArray("order");
				String number = req.str("ExpressNumber").trim();
				int at = -1;
				for (int i = 0; i < order.length(); i++) {
					if (number.equals(order.getJSONObject(i).optString("ExpressNumber"))) {
						at = i;
					}
				}
				if ("2".equals(req.str("OptionType"))) {
					if (at < 0 || !"0".equals(order.getJSONObject(at).optString("ExpressStateID"))) {
						return StubServer.fail("该快递单号不能删除");
					}
					order.remove(at);
					return StubServer.ok();
				}
				if (!"1".equals(req.str("OptionType"))) {
					return StubServer.fail("操作类型有误");
				}
				int type = req.num("ExpressType", 0);
				if (!isShowExpress(b)) {
					return StubServer.fail("当前状态不能填写快递单号");
				} else if (number.length() < 6) {
					return StubServer.fail("快递单号太短了");
				} else if (type < 1 || type > EXPRESS.length) {
					return StubServer.fail("请选择快递公司");
				} else if (at >= 0) {
					return StubServer.fail("该快递单号已添加");
				} else if (order.length() >= 10) {
					return StubServer.fail("快递满了");
				}
				order.put(new JSONObject().put("ExpressName", EXPRESS[type - 1])
						.put("ExpressNumber", number).put("ExpressState", "待签收")
						.put("ExpressStateID", "0"));
				return StubServer.ok();
			}
		});
		s.on("Gloves/GetGlovesDetails", new StubServer.Handler() {
			@Override
			public Object handle(StubServer.Req req) throws Exception {
				JSONObject b = s.find("gloves", "BookingsID", req.str("BookingsID"));
				if (b == null || !b.optString("BookingsNumber").equals(req.str("BookingsNumber"))) {
					// 这个接口以有无Success判断成败
					return new JSONObject().put("ErrorMessage", "预约不存在");
				}
				JSONObject reply = item(s, b);
				reply.remove("IsShowAppraisers");
				JSONArray product = new JSONArray();
				JSONArray stored = b.getJSONArray("product");
				for (int i = 0; i < stored.length(); i++) {
					JSONObject p = new JSONObject(stored.getJSONObject(i).toString());
					boolean waiting = p.optInt("ProductStateID") == 1;
					p.put("ProductStateName", stateName(p.optInt("ProductStateID")))
							.put("IsShowPriceBtn", waiting).put("IsShowAppraisers", waiting ? "1" : "0");
					product.put(p);
				}
				reply.put("Success", true).put("product", product)
						.put("rejuct", new JSONArray(b.getJSONArray("rejuct").toString()));
				if (b.getJSONArray("rejuct").length() > 0) {
					reply.put("RefundExpress", "退回的商品将以顺丰到付的方式寄回到您的地址");
				}
				return reply;
			}
		});
		s.on("Gloves/GlovesAgreeOnRejuct", new StubServer.Handler() {
			@Override
			public Object handle(StubServer.Req req) throws Exception {
				JSONObject b = null;
				JSONObject p = null;
				int at = -1;
				JSONArray all = s.list("gloves");
				for (int i = 0; i < all.length() && p == null; i++) {
					JSONArray product = all.getJSONObject(i).getJSONArray("product");
					for (int j = 0; j < product.length(); j++) {
						if (product.getJSONObject(j).optString("PublishID").equals(req.str("PublishID"))) {
							b = all.getJSONObject(i);
							p = product.getJSONObject(j);
							at = j;
						}
					}
				}
				if (p == null) {
					return StubServer.fail("商品不存在");
				} else if (p.optInt("ProductStateID") != 1) {
					return StubServer.fail("该商品已处理");
				}
				if ("2".equals(req.str("OptionType"))) {
					b.getJSONArray("product").remove(at);
					b.getJSONArray("rejuct").put(new JSONObject()
							.put("ProductTitle", p.optString("ProductTitle"))
							.put("ProductPrice", p.optString("ProductPrice"))
							.put("Thumbnail", p.optString("Thumbnail"))
							.put("PublishNumber", p.optString("PublishNumber")));
					return StubServer.ok();
				}
				if (!"1".equals(req.str("OptionType"))) {
					return StubServer.fail("操作类型有误");
				}
				int price = req.num("GlovesPrice", 0);
				int min = p.optInt("Minvalue", 1);
				int max = p.optInt("Maxvalue", Integer.MAX_VALUE);
				if (price <= 0 || price < min || price > max) {
					return StubServer.fail("价格需在" + min + "元到" + max + "元之间");
				}
				p.put("ProductPrice", String.valueOf(price)).put("ProductStateID", 2);
				return StubServer.ok();
			}
		});
	}

	/** A booking as the list rows read it; the appraiser's contact once the goods are valued. */
	private static JSONObject item(StubServer s, JSONObject b) throws Exception {
		String state = b.optString("GlovesListStateID");
		JSONArray stored = b.getJSONArray("product");
		JSONArray product = new JSONArray();
		int waiting = 0;
		for (int i = 0; i < stored.length(); i++) {
			JSONObject p = stored.getJSONObject(i);
			if (p.optInt("ProductStateID") == 1) {
				waiting++;
			}
			if (i < 3) {
				String name = stateName(p.optInt("ProductStateID"));
				product.put(new JSONObject().put("Thumbnail", p.optString("Thumbnail"))
						.put("ProductStateID", String.valueOf(p.optInt("ProductStateID")))
						.put("ProductStateName", name).put("ProductState", name));
			}
		}
		JSONObject o = new JSONObject();
		for (String k : new String[] { "BookingsID", "BookingsNumber", "GlovesTime", "Consignee",
				"Phone", "Address", "GlovesType", "GlovesListStateID" }) {
			o.put(k, b.optString(k));
		}
		JSONObject appraiser = s.db.optJSONObject("glovesAppraiser");
		if ("3".equals(state) && appraiser != null) {
			o.put("IsShowAppraisers", "1").put("NickName", appraiser.optString("NickName"))
					.put("HeadImage", appraiser.optString("HeadImage"))
					.put("EasemobID", appraiser.optString("EasemobID"));
		} else {
			o.put("IsShowAppraisers", "0");
		}
		String desc;
		if ("1".equals(state)) {
			desc = "预约成功，平台将按地址给您邮寄白手套服务的盒子和铅封";
		} else if ("2".equals(state)) {
			desc = "请将商品寄到示例市示例区示例镇示例路1号 示例平台收 000-00000000，寄出后请录入快递单号";
		} else {
			desc = "平台已收到您的商品，估价完成后请确认价格";
		}
		return o.put("GlovesListState", "1".equals(state) ? "待寄送盒子" : "2".equals(state) ? "待寄出商品" : "已收货")
				.put("GlovesDescription", desc).put("IsShowExpress", isShowExpress(b))
				.put("IsShowDetails", "3".equals(state) && stored.length() + b.getJSONArray("rejuct").length() > 0)
				.put("WaitPriceNumber", String.valueOf(waiting))
				.put("order", new JSONArray(b.getJSONArray("order").toString())).put("product", product);
	}

	/** Courier numbers are entered while the goods are on their way to the platform. */
	private static boolean isShowExpress(JSONObject b) {
		return "2".equals(b.optString("GlovesListStateID"));
	}

	private static String stateName(int state) {
		return state == 1 ? "待确认估价" : state == 2 ? "寄卖中" : "已售出";
	}
}

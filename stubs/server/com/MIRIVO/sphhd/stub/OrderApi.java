/* Stand-in server module (not the real service): see StubServer. Goods detail, likes, a seller's
 * space, care-service detail, orders (submit, pay, list, detail, cancel, receipt, cancellation
 * request, refund, shipping) and logistics. Orders live in "orders" (seed in OrderApi.json); the
 * payment providers' notices (PayNotif/...) mark an order paid. The Fenqile instalment page
 * (Order/FenqilePay) answers unpaid when confirmed, unless a test's own call to
 * StubServer.setNextFenqilePaid() asks for one paid answer. */
package com.MIRIVO.sphhd.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

class OrderApi implements StubServer.Api {
	static final int PAGE_SIZE = 10;
	static final String[] STATE_NAMES = { "", "待报价", "待付款", "已付款", "已完成", "已取消", "已发货" };
	static final String[] DELIVER_NAMES = { "", "快递", "到店", "上门" };

	@Override
	public void register(final StubServer s) {
		s.on("ProductSecond/GetProductSecondInfo", new StubServer.Handler() {
			public Object handle(StubServer.Req r) throws Exception {
				JSONObject g = s.find("goods", "ProductID", r.str("ProductID"));
				if (g == null) {
					return StubServer.fail("商品不存在");
				}
				String customer = r.str("CustomerID").length() > 0 ? r.str("CustomerID") : r.str("Customer");
				JSONObject o = item(s, g, customer);
				JSONObject seller = s.find("customers", "CustomerID", g.optString("OwnerID"));
				JSONObject brand = s.find("brands", "BrandID", g.optString("BrandID"));
				JSONObject type = s.find("categories", "TypeID", g.optString("TypeID"));
				o.put("BrandName", brand == null ? "" : brand.getString("BrandName"));
				o.put("CategoryName", type == null ? "" : type.getString("TypeName"));
				o.put("SellerDescription", g.optString("Description"));
				o.put("ChengSeUrl", s.base + "img/chengse.png");
				o.put("ProductServicerID", g.optString("OwnerID"));
				o.put("SoldCustomerID", g.optString("OwnerID"));
				if (seller != null) {
					o.put("EasemobID", seller.optString("EasemobID"));
					o.put("SellerHead", seller.optString("HeadImage"));
					o.put("SellerName", seller.optString("NickName"));
					o.put("SupplierStateID", seller.optString("SupplierStateID", "0"));
				}
				JSONArray imgs = new JSONArray();
				JSONArray src = g.optJSONArray("Images");
				for (int i = 0; src != null && i < src.length(); i++) {
					imgs.put(new JSONObject().put("ImageUrl", src.getString(i)));
				}
				o.put("data", imgs);
				o.put("ruleData", s.list("rules"));
				JSONArray similar = new JSONArray(), sold = new JSONArray();
				JSONArray goods = s.list("goods");
				for (int i = 0; i < goods.length(); i++) {
					JSONObject x = goods.getJSONObject(i);
					if (x == g) {
						continue;
					}
					if (onSale(x) && similar.length() < 3 && (x.optString("TypeID").equals(g.optString("TypeID"))
							|| x.optString("BrandID").equals(g.optString("BrandID")))) {
						similar.put(brief(x));
					} else if ("08".equals(x.optString("ProductStateID"))
							&& x.optString("BrandID").equals(g.optString("BrandID"))) {
						sold.put(brief(x));
					}
				}
				if (similar.length() > 0) {
					o.put("similarData", similar);
				}
				if (sold.length() > 0) {
					o.put("SoldBrandData", sold);
				}
				return merge(StubServer.ok(), o);
			}
		});
		s.on("Customer/CustomerLikeNotLike", new StubServer.Handler() {
			public Object handle(StubServer.Req r) throws Exception {
				JSONObject g = s.find("goods", "ProductID", r.str("ProductID"));
				JSONObject c = s.find("customers", "CustomerID", r.str("CustomerID"));
				if (g == null || c == null) {
					return StubServer.fail("参数错误");
				}
				JSONArray likes = c.optJSONArray("LikeProductIDs");
				if (likes == null) {
					likes = new JSONArray();
					c.put("LikeProductIDs", likes);
				}
				boolean liked = liked(s, c.getString("CustomerID"), g.getString("ProductID"));
				if ("1".equals(r.str("LikeType")) && !liked) {
					likes.put(g.getString("ProductID"));
					g.put("Likes", g.optInt("Likes") + 1);
				} else if ("0".equals(r.str("LikeType")) && liked) {
					for (int i = 0; i < likes.length(); i++) {
						if (g.getString("ProductID").equals(likes.getString(i))) {
							likes.remove(i);
						}
					}
					g.put("Likes", g.optInt("Likes") - 1);
				}
				return StubServer.ok();
			}
		});
		s.on("Customer/CustomerSpace", new StubServer.Handler() {
			public Object handle(StubServer.Req r) throws Exception {
				JSONObject seller = s.find("customers", "EasemobID", r.str("SellerID"));
				if (seller == null) {
					seller = s.find("customers", "CustomerID", r.str("SellerID"));
				}
				if (seller == null) {
					return StubServer.fail("用户不存在");
				}
				List<JSONObject> items = new ArrayList<JSONObject>();
				JSONArray goods = s.list("goods");
				for (int i = goods.length() - 1; i >= 0; i--) {
					JSONObject g = goods.getJSONObject(i);
					if (g.optString("OwnerID").equals(seller.getString("CustomerID"))
							&& (onSale(g) || "08".equals(g.optString("ProductStateID")))) {
						items.add(g);
					}
				}
				JSONObject o = page(r, items, "ProductID");
				JSONArray data = o.getJSONArray("data");
				for (int i = 0; i < data.length(); i++) {
					data.put(i, item(s, data.getJSONObject(i), r.str("CustomerID")));
				}
				o.put("HeadImage", seller.optString("HeadImage")).put("NickName", seller.optString("NickName"))
						.put("EasemobID", seller.optString("EasemobID"))
						.put("SupplierStateID", seller.optInt("SupplierStateID"));
				if (seller.has("BackgroundImg")) {
					o.put("BackgroundImg", seller.getString("BackgroundImg"));
				}
				return o;
			}
		});
		s.on("ProductVirtua/GetProductVirtuaDetails", new StubServer.Handler() {
			public Object handle(StubServer.Req r) throws Exception {
				JSONObject v = s.find("services", "ProductID", r.str("ProductID"));
				if (v == null) {
					return StubServer.fail("服务不存在");
				}
				JSONObject o = StubServer.ok().put("ProductID", v.getString("ProductID"))
						.put("ProductServerID", v.getString("ProductID")).put("ProductTypeID", v.optString("Category"))
						.put("ProductTitle", v.getString("Title")).put("ProductPrice", v.getString("Price"))
						.put("Description", v.optString("Description")).put("Thumbnail", v.optString("Thumbnail"))
						.put("data", new JSONArray().put(new JSONObject().put("ImageUrl", v.optString("Thumbnail"))));
				JSONObject more = s.find("serviceDetails", "ProductID", v.getString("ProductID"));
				return more == null ? o.put("Characteristic", "") : merge(o, more);
			}
		});
		s.on("Order/SubmitOrder", new StubServer.Handler() {
			public Object handle(StubServer.Req r) throws Exception {
				String customer = r.str("CustomerID");
				if (customer.length() == 0) {
					return StubServer.fail("请先登录");
				}
				JSONObject order = new JSONObject();
				JSONObject g = s.find("goods", "ProductID", r.str("ProductID"));
				JSONObject v = s.find("services", "ProductID", r.str("ProductID"));
				int number = r.num("ProductNumber", 0);
				if (g != null) {
					if (!onSale(g)) {
						return StubServer.fail("05".equals(g.optString("ProductStateID")) ? "商品已下架" : "商品已售出");
					}
					if (customer.equals(g.optString("OwnerID"))) {
						return StubServer.fail("不能购买自己发布的商品");
					}
					number = 1;
					order.put("ProductType", "ProductSecond").put("ProductTitle", g.getString("Title"))
							.put("ProductSinglePrice", g.getString("Price")).put("Thumbnail", g.optString("Thumbnail"))
							.put("SellerID", g.optString("OwnerID"));
				} else if (v != null) {
					if (number < 1 || number > 6) {
						return StubServer.fail("购买数量有误");
					}
					order.put("ProductType", "ProductVirtua").put("ProductTitle", v.getString("Title"))
							.put("ProductSinglePrice", v.getString("Price")).put("Thumbnail", v.optString("Thumbnail"))
							.put("Description", r.str("Description"));
				} else {
					return StubServer.fail("商品不存在");
				}
				// A care service goes by courier (1), to a shop (2) or door-to-door (3); 2 and 3 take a time
				String deliver = g == null && r.str("DeliverTypeID").matches("[23]") ? r.str("DeliverTypeID") : "1";
				JSONObject shop = "2".equals(deliver) ? s.find("shops", "DepartmentID", r.str("DepartmentID")) : null;
				if ("2".equals(deliver) && shop == null) {
					return StubServer.fail("请选择门店");
				}
				if (shop == null && (r.str("Consignee").length() == 0 || r.str("DetailAddress").length() == 0)) {
					return StubServer.fail("请选择收货地址");
				}
				if (!"1".equals(deliver) && r.str("AppointmentTime").length() == 0) {
					return StubServer.fail("请选择预约时间");
				}
				double total = Double.parseDouble(order.getString("ProductSinglePrice")) * number;
				double quan = 0;
				if (r.str("QuanNumber").length() > 0) {
					JSONObject coupon = useCoupon(s, customer, r.str("QuanNumber"));
					if (coupon == null) {
						return StubServer.fail("优惠券不可用");
					}
					quan = Math.min(total, coupon.optDouble("QuanMoney", 0));
					order.put("QuanNumber", r.str("QuanNumber")).put("QuanDescription", coupon.optString("QuanTypeName"));
				}
				String id = s.nextId("orders", "OrderID");
				boolean second = g != null;
				order.put("OrderID", Integer.parseInt(id))
						.put("OrderNumber", (second ? "SH" : "YH") + new SimpleDateFormat("yyyyMMdd", Locale.CHINA)
								.format(new Date()) + String.format(Locale.US, "%03d", Integer.parseInt(id)))
						.put("CustomerID", customer).put("ProductID", r.str("ProductID"))
						.put("ProductNumber", String.valueOf(number)).put("ProductServicerID", r.str("ProductServicerID"))
						.put("OrderPrice", money(total)).put("QuanPrice", money(quan)).put("PayPrice", money(total - quan))
						.put("OrderStateID", total > 0 ? "2" : "1").put("OrderTime", now())
						.put("Consignee", r.str("Consignee")).put("Phone", r.str("Phone"))
						.put("DetailAddress", r.str("DetailAddress")).put("DeliverTypeID", deliver)
						.put("AppointmentTime", "1".equals(deliver) ? "" : r.str("AppointmentTime"))
						.put("OperationState", "00").put("Logistics", new JSONArray());
				if (shop != null) {
					order.put("DepartmentID", shop.getString("DepartmentID")).put("Consignee", shop.getString("DepartmentName"))
							.put("Phone", shop.getString("Phone")).put("DetailAddress", shop.getString("Address"));
				}
				s.list("orders").put(order);
				return StubServer.ok().put("OrderNumber", order.getString("OrderNumber"))
						.put("ProductType", order.getString("ProductType")).put("PayPrice", order.getString("PayPrice"));
			}
		});
		s.on("Order/PayOrderDetails", new StubServer.Handler() {
			public Object handle(StubServer.Req r) throws Exception {
				JSONObject o = unpaid(s, r);
				return o.has("ErrorMessage") ? o : merge(StubServer.ok(), o);
			}
		});
		s.on("Order/PayOrder", new StubServer.Handler() {
			public Object handle(StubServer.Req r) throws Exception {
				JSONObject o = unpaid(s, r);
				if (o.has("ErrorMessage")) {
					return o;
				}
				if ("2".equals(r.str("PayType"))) {
					// the merchant's app id at WeChat is the one the app registers (CommonUtils.WX_APP_ID)
					JSONObject pay = new JSONObject().put("appid", "YOUR_WECHAT_APP_ID").put("partnerid", "sph")
							.put("prepayid", "wx" + o.getString("OrderNumber")).put("noncestr", o.getString("OrderID"))
							.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000)).put("package", "Sign=WXPay");
					return merge(StubServer.ok(), pay.put("sign", sign(pay)));
				}
				String info = "partner=\"sph\"&out_trade_no=\"" + o.getString("OrderNumber") + "\"&subject=\""
						+ o.getString("ProductTitle") + "\"&total_fee=\"" + o.getString("PayPrice") + "\"&notify_url=\""
						+ r.str("NotifyUrl") + "\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\"";
				return StubServer.ok().put("PayInfo", info);
			}
		});
		s.on("Order/GetFenqileUrl", new StubServer.Handler() {
			public Object handle(StubServer.Req r) throws Exception {
				JSONObject o = unpaid(s, r);
				return o.has("ErrorMessage") ? o : StubServer.ok().put("FenqileUrl",
						s.base + "Order/FenqilePay?OrderNubmer=" + o.getString("OrderNumber"));
			}
		});
		s.on("Order/FenqilePay", new StubServer.Handler() {
			public Object handle(StubServer.Req r) throws Exception {
				JSONObject o = s.find("orders", "OrderNumber", r.str("OrderNubmer"));
				if (o != null && "1".equals(r.str("Confirm"))) {
					// the user confirmed: unpaid unless a test called setNextFenqilePaid; paid, the provider's
					// notice marks the order paid, then the page goes to the success address that
					// FenQiLeWebViewAct watches
					if (!s.takeFenqilePaid()) {
						return "<html><head><title>分期乐付款</title></head><body>订单 " + r.str("OrderNubmer")
								+ " 付款未成功</body></html>";
					}
					paid(s, o, "3");
					return "<html><head><meta http-equiv=\"refresh\" content=\"0;url=http://www.shop.example/pay/success\">"
							+ "</head></html>";
				}
				return "<html><head><title>分期乐付款</title></head><body>订单 " + r.str("OrderNubmer") + " 应付 ¥"
						+ (o == null ? "" : o.getString("PayPrice")) + " <a href=\"" + s.base + "Order/FenqilePay?OrderNubmer="
						+ r.str("OrderNubmer") + "&Confirm=1\">确认付款</a></body></html>";
			}
		});
		s.on("PayNotif/AliAcceptNotifyAppAndroid", new StubServer.Handler() {
			public Object handle(StubServer.Req r) throws Exception {
				JSONObject o = s.find("orders", "OrderNumber", r.str("out_trade_no"));
				if (o == null || !"TRADE_SUCCESS".equals(r.str("trade_status"))) {
					return "fail";
				}
				paid(s, o, "1");
				return "success";
			}
		});
		s.on("PayNotif/WXNotifAndroid", new StubServer.Handler() {
			public Object handle(StubServer.Req r) throws Exception {
				// the prepay id is "wx" + the order number (Order/PayOrder)
				JSONObject o = s.find("orders", "OrderNumber", r.str("prepay_id").replaceFirst("^wx", ""));
				if (o == null || !"SUCCESS".equals(r.str("result_code"))) {
					return "FAIL";
				}
				paid(s, o, "2");
				return "SUCCESS";
			}
		});
		s.on("Customer/GetCustomerOrderList", new StubServer.Handler() {
			public Object handle(StubServer.Req r) throws Exception {
				String tab = r.str("OrderType");
				List<JSONObject> mine = new ArrayList<JSONObject>();
				JSONArray orders = s.list("orders");
				for (int i = orders.length() - 1; i >= 0; i--) {
					JSONObject o = orders.getJSONObject(i);
					String st = o.getString("OrderStateID");
					if (o.getString("CustomerID").equals(r.str("CustomerID"))
							&& o.getString("ProductType").equals(r.str("ProductType"))
							&& ("1".equals(tab) || "2".equals(tab) && ("1".equals(st) || "2".equals(st))
									|| "3".equals(tab) && ("3".equals(st) || "6".equals(st))
									|| "4".equals(tab) && "4".equals(st))) {
						mine.add(o);
					}
				}
				JSONObject res = page(r, mine, "OrderID");
				res.put("OrderCount", res.getInt("PageCount"));
				JSONArray data = res.getJSONArray("data");
				for (int i = 0; i < data.length(); i++) {
					data.put(i, view(s, data.getJSONObject(i)));
				}
				return res;
			}
		});
		s.on("Order/OrderDetails", new StubServer.Handler() {
			public Object handle(StubServer.Req r) throws Exception {
				JSONObject o = s.find("orders", "OrderNumber", r.str("OrderNubmer"));
				if (o == null) {
					return StubServer.fail("订单不存在");
				}
				JSONObject v = view(s, o);
				v.put("OrderDate", o.getString("OrderTime")).put("OrderState", v.getString("OrderStateName"))
						.put("ServiceName", o.getString("ProductTitle")).put("CardDiscountPrice", "0")
						.put("Logistice", o.getJSONArray("Logistics"));
				if (v.has("SellerEasemobID")) {
					v.put("EasemobID", v.getString("SellerEasemobID"));
				}
				return merge(StubServer.ok(), v);
			}
		});
		s.on("Order/CancelOrder", new StubServer.Handler() {
			public Object handle(StubServer.Req r) throws Exception {
				JSONObject o = s.find("orders", "OrderNumber", r.str("OrderNubmer"));
				if (o == null || !("1".equals(o.getString("OrderStateID")) || "2".equals(o.getString("OrderStateID")))) {
					return StubServer.fail("该订单不能取消");
				}
				o.put("OrderStateID", "5");
				return StubServer.ok();
			}
		});
		s.on("Order/OrderComplete", new StubServer.Handler() {
			public Object handle(StubServer.Req r) throws Exception {
				JSONObject o = s.find("orders", "OrderNumber", r.str("OrderNubmer"));
				if (o == null || !"6".equals(o.getString("OrderStateID"))) {
					return StubServer.fail("该订单不能确认收货");
				}
				o.put("OrderStateID", "4");
				track(o, "买家已确认收货");
				return StubServer.ok();
			}
		});
		s.on("Order/OrderOperationBtn", new StubServer.Handler() {
			public Object handle(StubServer.Req r) throws Exception {
				JSONObject o = s.find("orders", "OrderNumber", r.str("OrderNumber"));
				if (o == null || !o.getString("CustomerID").equals(r.str("CustomerID"))
						|| !"007".equals(r.str("OperationID")) || !"3".equals(o.getString("OrderStateID"))
						|| !"00".equals(o.optString("OperationState"))) {
					return StubServer.fail("该订单不能申请取消");
				}
				o.put("OperationState", "01").put("OrderPrompt", "您已申请取消订单，等待卖家确认");
				return StubServer.ok().put("OperationData", operations(o)).put("OrderPrompt", o.getString("OrderPrompt"));
			}
		});
		s.on("Order/OrderRefund", new StubServer.Handler() {
			public Object handle(StubServer.Req r) throws Exception {
				JSONObject o = sellerOrder(s, r);
				if (o == null || !"01".equals(o.optString("OperationState"))) {
					return StubServer.fail("该订单不能退款");
				}
				o.put("OrderStateID", "5").put("OperationState", "02").put("OrderPrompt", "卖家已同意取消订单，款项将原路退回");
				JSONObject g = s.find("goods", "ProductID", o.getString("ProductID"));
				if (g != null) {
					g.put("ProductStateID", "04");
				}
				return StubServer.ok().put("OperationData", new JSONArray()).put("OperationState", "02")
						.put("OrderPrompt", o.getString("OrderPrompt"));
			}
		});
		s.on("Publish/PublishOperationBtn", new StubServer.Handler() {
			public Object handle(StubServer.Req r) throws Exception {
				String op = r.str("OperationID");
				if ("002".equals(op)) {
					JSONObject o = s.find("orders", "OrderNumber", r.str("OrderNumber"));
					if (o == null || !(r.str("CustomerID").equals(o.getString("CustomerID"))
							|| r.str("CustomerID").equals(o.optString("SellerID")))) {
						return StubServer.fail("订单不存在");
					}
					JSONObject res = StubServer.ok().put("ExpressData", o.getJSONArray("Logistics"));
					return o.has("WaybillNumber") ? res.put("WaybillNumber", o.getString("WaybillNumber")) : res;
				}
				JSONObject o = sellerOrder(s, r);
				if ("001".equals(op) && o != null && "3".equals(o.getString("OrderStateID"))
						&& !"01".equals(o.optString("OperationState"))) {
					if (r.str("ExpressName").length() < 6) {
						return StubServer.fail("请输入正确的快递单号");
					}
					o.put("OrderStateID", "6").put("WaybillNumber", r.str("ExpressName")).put("OrderPrompt", "已发货");
					track(o, "卖家已发货，运单号：" + r.str("ExpressName"));
					return StubServer.ok().put("OrderPrompt", "已发货").put("OperationData",
							new JSONArray().put(new JSONObject().put("OperationID", "002").put("OperationName", "查看物流")));
				}
				if ("004".equals(op) && o != null && "01".equals(o.optString("OperationState"))) {
					o.put("OperationState", "03").put("OrderPrompt", "卖家不同意取消订单，请联系卖家");
					return StubServer.ok().put("OperationState", "03").put("OrderPrompt", o.getString("OrderPrompt"))
							.put("OperationData", new JSONArray().put(new JSONObject().put("OperationID", "001")
									.put("OperationName", "上传单号")));
				}
				return StubServer.fail("该订单不能进行此操作");
			}
		});
	}

	/** One goods entry as the product lists and the detail page show it. */
	static JSONObject item(StubServer s, JSONObject g, String customer) throws JSONException {
		JSONObject o = brief(g).put("ProductTitle", g.getString("Title")).put("OldDegree", g.optString("OldDegree"))
				.putOpt("ProductStateID", g.opt("ProductStateID"))
				.put("LikeState", liked(s, customer, g.getString("ProductID")) ? "1" : "0");
		if (g.has("MarketPrice")) {
			double p = g.getDouble("Price"), m = g.getDouble("MarketPrice");
			o.put("OriginalPrice", g.getString("MarketPrice"));
			if (m > p) {
				o.put("Discount", String.format(Locale.US, "%.1f折", p * 10 / m));
			}
		}
		return o;
	}

	static JSONObject brief(JSONObject g) throws JSONException {
		return new JSONObject().put("ProductID", g.getString("ProductID")).put("ProductPrice", g.getString("Price"))
				.putOpt("Thumbnail", g.opt("Thumbnail")).put("ProductTitle", g.getString("Title"));
	}

	static boolean onSale(JSONObject g) {
		return "04".equals(g.optString("ProductStateID")) || "10".equals(g.optString("ProductStateID"));
	}

	/** Whether the customer likes the product (its LikeProductIDs, as the product lists read them). */
	static boolean liked(StubServer s, String customer, String product) throws JSONException {
		JSONArray likes = CatalogApi.likes(s, customer);
		for (int i = 0; i < likes.length(); i++) {
			if (product.equals(likes.getString(i))) {
				return true;
			}
		}
		return false;
	}

	static JSONObject merge(JSONObject to, JSONObject from) throws JSONException {
		for (Iterator<String> it = from.keys(); it.hasNext();) {
			String k = it.next();
			to.put(k, from.get(k));
		}
		return to;
	}

	/** A page of items (newest first): Maxvalue is the largest id when page 1 was asked for. */
	static JSONObject page(StubServer.Req r, List<JSONObject> items, String idKey) throws JSONException {
		int max = r.num("Maxvalue", 1);
		if (r.num("PageIndex", 1) <= 1 || max <= 1) {
			max = 0;
			for (JSONObject o : items) {
				max = Math.max(max, o.optInt(idKey));
			}
		}
		int from = (r.num("PageIndex", 1) - 1) * PAGE_SIZE;
		JSONArray data = new JSONArray();
		int n = 0;
		for (JSONObject o : items) {
			if (o.optInt(idKey) <= max && n++ >= from && data.length() < PAGE_SIZE) {
				data.put(o);
			}
		}
		return StubServer.ok().put("Maxvalue", max).put("PerPageCount", PAGE_SIZE).put("PageCount", data.length())
				.put("data", data);
	}

	/** An order as the order list and the detail page show it to its buyer. */
	static JSONObject view(StubServer s, JSONObject o) throws JSONException {
		JSONObject v = new JSONObject(o.toString());
		v.remove("Logistics");
		int st = Integer.parseInt(o.getString("OrderStateID"));
		boolean second = "ProductSecond".equals(o.getString("ProductType"));
		v.put("OrderStateName", STATE_NAMES[st]).put("OrderTypeName", second ? "闲置订单" : "养护订单")
				.put("BookingNum", o.getString("ProductNumber"))
				.put("DeliverTypeName", DELIVER_NAMES[Integer.parseInt(o.optString("DeliverTypeID", "1"))])
				.put("ProductPrice", o.getString("ProductSinglePrice")).put("ProductDesc", o.getString("ProductTitle"));
		JSONObject g = s.find(second ? "goods" : "services", "ProductID", o.getString("ProductID"));
		if (g != null) {
			v.put("OldDegree", g.optString("OldDegree", "无")).put("productStatusId",
					"08".equals(g.optString("ProductStateID")) ? "1" : "0");
			JSONObject brand = s.find("brands", "BrandID", g.optString("BrandID"));
			if (brand != null) {
				v.put("BrandName", brand.getString("BrandName"));
			}
		}
		JSONObject seller = s.find("customers", "CustomerID", o.optString("SellerID"));
		if (seller != null) {
			v.put("SellerEasemobID", seller.optString("EasemobID")).put("SellerHead", seller.optString("HeadImage"))
					.put("SellerName", seller.optString("NickName"));
		}
		if (second) {
			v.put("OperationData", operations(o));
		}
		return v;
	}

	/** The buyer's buttons on a second-hand order, by its state. */
	static JSONArray operations(JSONObject o) throws JSONException {
		String st = o.getString("OrderStateID");
		List<String> ops = new ArrayList<String>();
		if ("2".equals(st)) {
			ops.add("002立即付款");
			ops.add("001取消订单");
		} else if ("3".equals(st) && "00".equals(o.optString("OperationState"))) {
			ops.add("007取消订单");
		} else if ("6".equals(st)) {
			ops.add("005确认收货");
			ops.add("004查看物流");
		} else if ("4".equals(st)) {
			ops.add("004查看物流");
		}
		if (!"5".equals(st)) {
			ops.add("003联系卖家");
		}
		JSONArray arr = new JSONArray();
		for (String op : ops) {
			arr.put(new JSONObject().put("OperationID", op.substring(0, 3)).put("OperationName", op.substring(3)));
		}
		return arr;
	}

	/** The asker's unpaid order, or a failure reply. */
	static JSONObject unpaid(StubServer s, StubServer.Req r) throws JSONException {
		JSONObject o = s.find("orders", "OrderNumber", r.str("OrderNubmer"));
		if (o == null || !o.getString("CustomerID").equals(r.str("CustomerID"))) {
			return StubServer.fail("订单不存在");
		}
		if (!"2".equals(o.getString("OrderStateID"))) {
			return StubServer.fail("该订单不是待付款状态");
		}
		JSONObject v = new JSONObject(o.toString());
		v.remove("Logistics");
		return v;
	}

	/** The order of the seller who asks (CustomerID), or null. */
	static JSONObject sellerOrder(StubServer s, StubServer.Req r) throws JSONException {
		JSONObject o = s.find("orders", "OrderNumber", r.str("OrderNumber"));
		return o != null && r.str("CustomerID").equals(o.optString("SellerID")) ? o : null;
	}

	/** Marks an order paid (the provider's notice); a second-hand item is then sold. */
	static void paid(StubServer s, JSONObject o, String payType) throws JSONException {
		if (!"2".equals(o.getString("OrderStateID"))) {
			return;
		}
		o.put("OrderStateID", "3").put("PayType", payType);
		JSONObject g = s.find("goods", "ProductID", o.getString("ProductID"));
		if (g != null && "ProductSecond".equals(o.getString("ProductType"))) {
			g.put("ProductStateID", "08");
		}
	}

	/** WeChat Pay's signature: MD5 of the fields sorted by name and the merchant's key, in upper-case hex. */
	static String sign(JSONObject fields) throws Exception {
		// Every field is signed here, empty values included. WeChat Pay leaves empty-valued
		// parameters and the sign field itself out of the string it signs.
		TreeSet<String> keys = new TreeSet<String>();
		for (Iterator<String> it = fields.keys(); it.hasNext();) {
			keys.add(it.next());
		}
		StringBuilder text = new StringBuilder();
		for (String k : keys) {
			text.append(k).append('=').append(fields.getString(k)).append('&');
		}
		byte[] md5 = MessageDigest.getInstance("MD5").digest(text.append("key=sph").toString().getBytes("UTF-8"));
		return String.format("%032X", new BigInteger(1, md5));
	}

	/** Takes the customer's unused coupon for this order, or null when it cannot be used. */
	static JSONObject useCoupon(StubServer s, String customer, String number) throws JSONException {
		JSONArray all = s.list("coupons");
		for (int i = 0; i < all.length(); i++) {
			JSONObject q = all.getJSONObject(i);
			if (customer.equals(q.optString("CustomerID")) && number.equals(q.optString("QuanNumber"))
					&& "0".equals(q.optString("IsUsed"))) {
				q.put("IsUsed", "1").put("IsUsedName", "已使用");
				return q;
			}
		}
		return null;
	}

	/** Adds a logistics event at the top (newest first). */
	static void track(JSONObject o, String text) throws JSONException {
		JSONArray log = o.getJSONArray("Logistics");
		for (int i = log.length(); i > 0; i--) {
			log.put(i, log.get(i - 1));
		}
		log.put(0, new JSONObject().put("Description", text).put("CreateTime", now()));
	}

	static String money(double d) {
		return d == Math.rint(d) ? String.valueOf((long) d) : String.format(Locale.US, "%.2f", d);
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
	}
}

/* Stand-in server module (not the real service): see StubServer. */
package com.MIRIVO.sphhd.stub;

import org.json.JSONArray;
import org.json.JSONObject;

/** A customer's addresses and coupons, and the service shops. */
class AddressApi implements StubServer.Api {
	private static final String[] ADDRESS_FIELDS = { "AddressID", "Consignee", "Phone", "City",
			"DetailAddress" };
	private static final String[] QUAN_FIELDS = { "QuanID", "QuanNumber", "QuanMoney", "SourceType",
			"Description", "EndTime", "QuanTypeName", "IsUsed", "IsUsedName", "QuanMoneyDesc" };

	@Override
	public void register(final StubServer s) {
		s.on("Customer/GetCustomerAddress", new StubServer.Handler() {
			@Override
			public Object handle(StubServer.Req req) throws Exception {
				String cid = req.str("CustomerID");
				if (cid.length() == 0) {
					return StubServer.fail("请先登录");
				}
				JSONArray data = new JSONArray();
				JSONArray all = s.list("addresses");
				for (int i = 0; i < all.length(); i++) {
					JSONObject a = all.getJSONObject(i);
					if (cid.equals(a.optString("CustomerID"))) {
						data.put(copy(a, ADDRESS_FIELDS));
					}
				}
				return StubServer.ok().put("data", data);
			}
		});
		s.on("Customer/AddCustomerAddress", new StubServer.Handler() {
			@Override
			public Object handle(StubServer.Req req) throws Exception {
				String cid = req.str("CustomerID");
				if (cid.length() == 0) {
					return StubServer.fail("请先登录");
				}
				for (String k : new String[] { "Consignee", "Phone", "City", "DetailAddress" }) {
					if (req.str(k).trim().length() == 0) {
						return StubServer.fail("地址信息不完整");
					}
				}
				String id = s.nextId("addresses", "AddressID");
				JSONObject a = new JSONObject().put("AddressID", id).put("CustomerID", cid)
						.put("Consignee", req.str("Consignee")).put("Phone", req.str("Phone"))
						.put("City", req.str("City")).put("DetailAddress", req.str("DetailAddress"));
				s.list("addresses").put(a);
				return StubServer.ok().put("AddressID", id);
			}
		});
		s.on("customer/addressEdit", new StubServer.Handler() {
			@Override
			public Object handle(StubServer.Req req) throws Exception {
				JSONArray all = s.list("addresses");
				for (int i = 0; i < all.length(); i++) {
					JSONObject a = all.getJSONObject(i);
					if (!a.optString("AddressID").equals(req.str("addressID"))
							|| !a.optString("CustomerID").equals(req.customer())) {
						continue;
					}
					if ("2".equals(req.str("editType"))) {
						all.remove(i);
						return StubServer.envelope(0, "删除成功", null);
					}
					if ("1".equals(req.str("editType"))) {
						a.put("City", req.str("city")).put("Consignee", req.str("consignee"))
								.put("DetailAddress", req.str("detailAddress"))
								.put("Phone", req.str("mobile"));
						return StubServer.envelope(0, "修改成功", null);
					}
					return StubServer.envelope(1, "操作类型有误", null);
				}
				return StubServer.envelope(1, "地址不存在", null);
			}
		});
		s.on("Customer/GetDepartment", new StubServer.Handler() {
			@Override
			public Object handle(StubServer.Req req) throws Exception {
				JSONArray data = new JSONArray();
				JSONArray shops = s.list("shops");
				for (int i = 0; i < shops.length(); i++) {
					JSONObject shop = shops.getJSONObject(i);
					data.put(new JSONObject().put("DepartmentID", shop.optString("DepartmentID"))
							.put("DepartmentName", shop.optString("DepartmentName"))
							.put("DepartAddress", shop.optString("Address"))
							.put("DepartPhone", shop.optString("Phone")));
				}
				return StubServer.ok().put("data", data);
			}
		});
		s.on("Customer/GetCustomerQuan", new StubServer.Handler() {
			@Override
			public Object handle(StubServer.Req req) throws Exception {
				String cid = req.str("CustomerID");
				if (cid.length() == 0) {
					return StubServer.fail("请先登录");
				}
				// GetQuanType "1": the coupons usable now (unused); "2": all of the customer's coupons.
				boolean usable = "1".equals(req.str("GetQuanType"));
				JSONArray data = new JSONArray();
				JSONArray all = s.list("coupons");
				for (int i = 0; i < all.length(); i++) {
					JSONObject q = all.getJSONObject(i);
					if (cid.equals(q.optString("CustomerID"))
							&& (!usable || "0".equals(q.optString("IsUsed")))) {
						data.put(copy(q, QUAN_FIELDS));
					}
				}
				return StubServer.ok().put("data", data);
			}
		});
		s.on("Customer/ExchangeProductQuan", new StubServer.Handler() {
			@Override
			public Object handle(StubServer.Req req) throws Exception {
				String cid = req.str("CustomerID");
				JSONObject code = s.find("couponCodes", "Code", req.str("QuanNumber"));
				if (cid.length() == 0 || code == null) {
					return StubServer.fail("优惠码输入有误，请重新输入");
				}
				JSONArray all = s.list("coupons");
				for (int i = 0; i < all.length(); i++) {
					JSONObject q = all.getJSONObject(i);
					if (cid.equals(q.optString("CustomerID"))
							&& code.getString("Code").equals(q.optString("Code"))) {
						return StubServer.fail("该优惠码已兑换");
					}
				}
				all.put(new JSONObject().put("QuanID", s.nextId("coupons", "QuanID"))
						.put("CustomerID", cid).put("Code", code.getString("Code"))
						.put("QuanNumber", code.getString("QuanNumber"))
						.put("QuanMoney", code.getString("Amount")).put("SourceType", "2")
						.put("Description", "优惠码兑换").put("EndTime", code.getString("EndTime"))
						.put("QuanTypeName", code.getString("Title")).put("IsUsed", "0")
						.put("IsUsedName", "未使用")
						.put("QuanMoneyDesc", code.getString("Amount") + "元"));
				return StubServer.ok();
			}
		});
	}

	private static JSONObject copy(JSONObject from, String[] fields) throws Exception {
		JSONObject to = new JSONObject();
		for (String f : fields) {
			if (from.has(f)) {
				to.put(f, from.get(f));
			}
		}
		return to;
	}
}

/* Stand-in server module (not the real service): see StubServer. Income, withdrawal to the bound
 * Alipay account, and merchant (supplier) verification. */
package com.MIRIVO.sphhd.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

class MoneyApi implements StubServer.Api {
	/** FinancialType of an income entry and of a withdrawal, as GoodsDetailListAdapter shows them. */
	private static final String INCOME = "1";
	private static final String WITHDRAW = "2";
	private static final BigDecimal MAX_WITHDRAW = new BigDecimal("50000");

	@Override
	public void register(final StubServer s) {
		// NC: the customer's figures, computed from the entries in "financials", and the bound account.
		s.on("Customer/GetFinancial", new StubServer.Handler() {
			@Override
			public Object handle(StubServer.Req req) throws Exception {
				JSONObject customer = s.find("customers", "CustomerID", req.str("CustomerID"));
				if (customer == null) {
					return StubServer.fail("用户不存在");
				}
				return totals(s, customer);
			}
		});
		// NC: the customer's entries, newest first.
		s.on("Customer/GetFinancialDetailList", new StubServer.Handler() {
			@Override
			public Object handle(StubServer.Req req) throws Exception {
				if (s.find("customers", "CustomerID", req.str("CustomerID")) == null) {
					return StubServer.fail("用户不存在");
				}
				JSONArray all = s.list("financials");
				JSONArray data = new JSONArray();
				for (int i = all.length() - 1; i >= 0; i--) {
					JSONObject f = all.getJSONObject(i);
					if (req.str("CustomerID").equals(f.optString("CustomerID"))) {
						data.put(new JSONObject().put("FinancialType", f.getString("FinancialType"))
								.put("FinancialMoney", f.getString("FinancialMoney"))
								.put("OperateDate", f.getString("OperateDate")));
					}
				}
				return StubServer.ok().put("data", data);
			}
		});
		// NC: stores the Alipay account and real name on the customer.
		s.on("Customer/BindPayAccount", new StubServer.Handler() {
			@Override
			public Object handle(StubServer.Req req) throws Exception {
				JSONObject customer = s.find("customers", "CustomerID", req.str("CustomerID"));
				if (customer == null) {
					return StubServer.fail("用户不存在");
				}
				String account = req.str("PayAccount").trim();
				String name = req.str("PayRealName").trim();
				if (account.length() == 0 || name.length() == 0) {
					return StubServer.fail("请填写完整");
				}
				customer.put("PayAccount", account).put("PayRealName", name);
				return StubServer.ok();
			}
		});
		// NC: a withdrawal of FinancialMoney: above 0, at most 50000 and at most the withdrawable
		// amount; listed as an entry of type 2, which lowers the withdrawable amount.
		s.on("Customer/CustomerWithDraw", new StubServer.Handler() {
			@Override
			public Object handle(StubServer.Req req) throws Exception {
				JSONObject customer = s.find("customers", "CustomerID", req.str("CustomerID"));
				if (customer == null) {
					return StubServer.fail("用户不存在");
				}
				if (customer.optString("PayAccount").length() == 0) {
					return StubServer.fail("尚未绑定支付宝账号");
				}
				BigDecimal money;
				try {
					money = new BigDecimal(req.str("FinancialMoney").trim());
				} catch (NumberFormatException e) {
					return StubServer.fail("请输入正确的提现金额");
				}
				if (money.signum() <= 0) {
					return StubServer.fail("请输入正确的提现金额");
				}
				if (money.compareTo(MAX_WITHDRAW) > 0) {
					return StubServer.fail("每日最大提现额度为50000元");
				}
				if (money.compareTo(new BigDecimal(totals(s, customer).getString("TotalFinancialMoney"))) > 0) {
					return StubServer.fail("输入的金额大于可提现金额，请重新输入");
				}
				s.list("financials").put(new JSONObject().put("CustomerID", req.str("CustomerID"))
						.put("FinancialType", WITHDRAW).put("FinancialMoney", money(money))
						.put("OperateDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
				return totals(s, customer);
			}
		});
		// V170: the banners and the signed-in customer's verification data, if any.
		s.on("supplier/supplierInfo", new StubServer.Handler() {
			@Override
			public Object handle(StubServer.Req req) throws Exception {
				if (req.customer().length() == 0) {
					return StubServer.envelope(2, "请先登录", null);
				}
				JSONObject data = new JSONObject().put("advList",
						new JSONArray(s.list("supplierAdverts").toString()));
				JSONObject supplier = s.find("suppliers", "CustomerID", req.customer());
				if (supplier != null) {
					for (Iterator<String> it = supplier.keys(); it.hasNext();) {
						String key = it.next();
						if (!"CustomerID".equals(key)) {
							data.put(key, supplier.get(key));
						}
					}
				}
				return StubServer.envelope(0, "", data);
			}
		});
		// V170: (re)submits the verification; it is then under review (verifyStatus 0).
		s.on("supplier/editSupplierInfo", new StubServer.Handler() {
			@Override
			public Object handle(StubServer.Req req) throws Exception {
				String customerId = req.customer();
				if (customerId.length() == 0) {
					return StubServer.envelope(2, "请先登录", null);
				}
				String[][] required = { { "realName", "请填写姓名" }, { "personID", "请填写身份证号" },
						{ "personImgFrontImg", "请上传身份证正面照片" }, { "personImgBackImg", "请上传身份证反面照片" } };
				for (String[] r : required) {
					if (req.str(r[0]).trim().length() == 0) {
						return StubServer.envelope(2, r[1], null);
					}
				}
				String[] images = { "personImgFrontImg", "personImgBackImg", "licenseImg" };
				String[] urls = new String[images.length];
				try {
					for (int i = 0; i < images.length; i++) {
						urls[i] = image(s, req, images[i], customerId);
					}
				} catch (IllegalArgumentException e) {
					return StubServer.envelope(2, "图片格式有误", null);
				}
				JSONObject supplier = s.find("suppliers", "CustomerID", customerId);
				if (supplier == null) {
					supplier = new JSONObject().put("CustomerID", customerId)
							.put("supplierId", Integer.parseInt(s.nextId("suppliers", "supplierId")));
					s.list("suppliers").put(supplier);
				}
				for (String key : new String[] { "realName", "personID", "chatId", "sinaId", "tbLink", "detailAddress" }) {
					supplier.put(key, req.str(key).trim());
				}
				for (int i = 0; i < images.length; i++) {
					supplier.put(images[i], urls[i]);
				}
				supplier.put("verifyStatus", 0).put("verifyMsg", "您的认证资料已提交，正在审核中");
				return StubServer.envelope(0, "提交成功", null);
			}
		});
	}

	/** The NC reply of GetFinancial: revenue and withdrawals summed from the customer's entries. */
	private static JSONObject totals(StubServer s, JSONObject customer) throws Exception {
		BigDecimal revenue = BigDecimal.ZERO;
		BigDecimal withdrawn = BigDecimal.ZERO;
		JSONArray all = s.list("financials");
		for (int i = 0; i < all.length(); i++) {
			JSONObject f = all.getJSONObject(i);
			if (customer.getString("CustomerID").equals(f.optString("CustomerID"))) {
				BigDecimal m = new BigDecimal(f.getString("FinancialMoney"));
				if (INCOME.equals(f.optString("FinancialType"))) {
					revenue = revenue.add(m);
				} else if (WITHDRAW.equals(f.optString("FinancialType"))) {
					withdrawn = withdrawn.add(m);
				}
			}
		}
		return StubServer.ok().put("CustomerID", customer.getString("CustomerID"))
				.put("PayAccount", customer.optString("PayAccount"))
				.put("PayRealName", customer.optString("PayRealName"))
				.put("TotalFinancialMoney", money(revenue.subtract(withdrawn)))
				.put("TotalRevenue", money(revenue)).put("TotalWithDraw", money(withdrawn));
	}

	private static String money(BigDecimal m) {
		return m.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
	}

	/**
	 * A picture sent as Base64 text: kept as the address it is served at (with its size), or "" when
	 * none was sent. Text that is not Base64 throws IllegalArgumentException.
	 */
	private static String image(StubServer s, StubServer.Req req, String key, String id) {
		String text = req.str(key).trim();
		if (text.length() == 0) {
			return "";
		}
		int size = java.util.Base64.getDecoder().decode(text).length;
		return s.base + "img/supplier" + id + "_" + key + "_" + size + ".png";
	}
}

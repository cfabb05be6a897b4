/* Stand-in server module (not the real service): see StubServer. Sign-in by phone code or by a
 * QQ/WeChat open id, nickname edit, special topics by type and page, system messages by page. */
package com.MIRIVO.sphhd.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

class AccountApi implements StubServer.Api {
	static final int TOPIC_PAGE = 2;
	static final int MESSAGE_PAGE = 5;
	private final Random mRandom = new Random();

	@Override
	public void register(final StubServer s) {
		// The SMS code: finds or creates the customer of this phone and keeps a new code with it.
		s.on("Customer/RegisterCustomer", new StubServer.Handler() {
			@Override
			public Object handle(StubServer.Req req) throws Exception {
				String phone = req.str("Phone");
				if (!phone.matches("1\\d{10}")) {
					return StubServer.fail("请输入正确的手机号");
				}
				JSONObject c = s.find("customers", "Phone", phone);
				if (c == null) {
					c = newCustomer(s);
					c.put("Phone", phone);
				}
				c.put("Verification", String.valueOf(100000 + mRandom.nextInt(900000)));
				return customerReply(c).put("Verification", c.getString("Verification"));
			}
		});
		s.on("Customer/LoginCustomer", new StubServer.Handler() {
			@Override
			public Object handle(StubServer.Req req) throws Exception {
				JSONObject c = s.find("customers", "CustomerID", req.str("CustomerID"));
				if (c == null || !req.str("Phone").equals(c.optString("Phone"))) {
					return StubServer.fail("登录失败");
				}
				c.put("JpushID", req.str("JpushID"));
				c.put("IsLogin", true);
				c.remove("Verification");
				JSONObject reply = StubServer.ok();
				if (c.has("PromptMessage")) {
					reply.put("PromptMessage", c.get("PromptMessage"));
				}
				return reply;
			}
		});
		// QQ (AccountType 2) or WeChat (1): the customer of this open id, created on first use.
		s.on("Customer/RegisterThree", new StubServer.Handler() {
			@Override
			public Object handle(StubServer.Req req) throws Exception {
				String account = req.str("Account");
				if (account.length() == 0) {
					return StubServer.fail("授权失败");
				}
				String key = req.str("AccountType") + ":" + account;
				JSONObject c = s.find("customers", "OpenAccount", key);
				if (c == null) {
					c = newCustomer(s);
					c.put("OpenAccount", key).put("Phone", "");
					c.put("NickName", req.str("NickName")).put("HeadImage", req.str("HeadImage"));
				}
				return customerReply(c);
			}
		});
		s.on("Customer/EditCustomerInfo", new StubServer.Handler() {
			@Override
			public Object handle(StubServer.Req req) throws Exception {
				JSONObject c = s.find("customers", "CustomerID", req.str("CustomerID"));
				String nick = req.str("NickName").trim();
				if (c == null) {
					return StubServer.fail("请先登录");
				}
				if (nick.length() == 0) {
					return StubServer.fail("用户名不能为空");
				}
				JSONObject other = s.find("customers", "NickName", nick);
				if (other != null && other != c) {
					return StubServer.fail("该用户名已被使用");
				}
				c.put("NickName", nick);
				return StubServer.ok().put("NickName", nick);
			}
		});
		// Topics of one type ("-1" = all), newest first, by page; the type tabs lead with "全部".
		s.on("specialTopic/advList", new StubServer.Handler() {
			@Override
			public Object handle(StubServer.Req req) throws Exception {
				String typeId = req.str("typeId");
				List<JSONObject> topics = new ArrayList<JSONObject>();
				JSONArray all = s.list("topics");
				for (int i = 0; i < all.length(); i++) {
					JSONObject t = all.getJSONObject(i);
					if ("-1".equals(typeId) || typeId.length() == 0 || typeId.equals(t.optString("Type"))) {
						topics.add(t);
					}
				}
				Collections.sort(topics, new Comparator<JSONObject>() {
					@Override
					public int compare(JSONObject a, JSONObject b) {
						return Long.compare(b.optLong("SpecialTopicID"), a.optLong("SpecialTopicID"));
					}
				});
				int page = Math.max(1, req.num("pageIndex", 1));
				JSONArray advList = new JSONArray();
				for (int i = (page - 1) * TOPIC_PAGE; i < Math.min(page * TOPIC_PAGE, topics.size()); i++) {
					JSONObject t = topics.get(i);
					JSONObject adv = new JSONObject().put("imgUrl", t.optString("Img"))
							.put("protocalUrl", t.optString("protocalUrl"));
					if (t.has("Ratio")) {
						adv.put("ratio", t.getDouble("Ratio"));
					}
					advList.put(adv);
				}
				JSONArray titleList = new JSONArray();
				titleList.put(new JSONObject().put("typeId", "-1").put("typeName", "全部"));
				JSONArray types = s.list("topicTypes");
				for (int i = 0; i < types.length(); i++) {
					JSONObject type = types.getJSONObject(i);
					titleList.put(new JSONObject().put("typeId", type.getString("TypeID"))
							.put("typeName", type.getString("TypeName")));
				}
				JSONObject data = new JSONObject().put("advList", advList).put("titleList", titleList)
						.put("totalPage", Math.max(1, (topics.size() + TOPIC_PAGE - 1) / TOPIC_PAGE));
				return StubServer.envelope(0, "", data);
			}
		});
		// A customer's messages and those for everyone ("0"), newest first; Maxvalue holds the
		// newest id of page 1 so later pages skip what arrived since.
		s.on("Customer/GetSystemCustomerMessage", new StubServer.Handler() {
			@Override
			public Object handle(StubServer.Req req) throws Exception {
				String customerId = req.str("CustomerID");
				if (s.find("customers", "CustomerID", customerId) == null) {
					return StubServer.fail("请先登录");
				}
				int page = Math.max(1, req.num("PageIndex", 1));
				long max = page == 1 ? Long.MAX_VALUE : req.num("Maxvalue", Integer.MAX_VALUE);
				List<JSONObject> mine = new ArrayList<JSONObject>();
				long newest = 0;
				JSONArray all = s.list("sysMessages");
				for (int i = 0; i < all.length(); i++) {
					JSONObject m = all.getJSONObject(i);
					String to = m.optString("CustomerID");
					if ((to.equals(customerId) || to.equals("0")) && m.getLong("MessageID") <= max) {
						mine.add(m);
						newest = Math.max(newest, m.getLong("MessageID"));
					}
				}
				Collections.sort(mine, new Comparator<JSONObject>() {
					@Override
					public int compare(JSONObject a, JSONObject b) {
						return Long.compare(b.optLong("MessageID"), a.optLong("MessageID"));
					}
				});
				JSONArray data = new JSONArray();
				for (int i = (page - 1) * MESSAGE_PAGE; i < Math.min(page * MESSAGE_PAGE, mine.size()); i++) {
					data.put(new JSONObject().put("MessageContent", mine.get(i).getString("MessageContent")));
				}
				return StubServer.ok().put("data", data).put("PerPageCount", MESSAGE_PAGE)
						.put("MessageCount", data.length())
						.put("Maxvalue", page == 1 ? String.valueOf(newest) : req.str("Maxvalue"));
			}
		});
	}

	private JSONObject newCustomer(StubServer s) throws JSONException {
		String id = s.nextId("customers", "CustomerID");
		JSONObject c = new JSONObject().put("CustomerID", id).put("NickName", "").put("HeadImage", "")
				.put("EasemobID", "hx" + id).put("EasemobPwd", "pw" + mRandom.nextInt(1000000))
				.put("SupplierStateID", 0);
		s.list("customers").put(c);
		return c;
	}

	/** The fields LoginActivity stores for the signed-in customer; empty ones are left out. */
	private static JSONObject customerReply(JSONObject c) throws JSONException {
		JSONObject reply = StubServer.ok();
		reply.put("Phone", c.optString("Phone"));
		String[] keys = { "CustomerID", "EasemobID", "EasemobPwd", "HeadImage", "NickName" };
		for (String key : keys) {
			if (c.optString(key).length() > 0) {
				reply.put(key, c.getString(key));
			}
		}
		return reply.put("SupplierStateID", c.optInt("SupplierStateID"));
	}
}

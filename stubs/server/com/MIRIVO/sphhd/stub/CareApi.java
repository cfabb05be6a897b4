/* Stand-in server module (not the real service): see StubServer. Care services by kind and the
 * customer's liked goods (the likes are kept by OrderApi's Customer/CustomerLikeNotLike). */
package com.MIRIVO.sphhd.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

class CareApi implements StubServer.Api {
	/** The service lists of the three tabs: Category "1" bag, "2" shoes, "3" clothing. */
	private static final String[] LISTS = { "data", "MaintainData", "RepairData" };

	@Override
	public void register(final StubServer s) {
		s.on("ProductVirtua/GetServiceVirtuaList", new StubServer.Handler() {
			public Object handle(StubServer.Req r) throws Exception {
				JSONObject o = StubServer.ok();
				for (String key : LISTS) {
					o.put(key, new JSONArray());
				}
				JSONArray services = s.list("services");
				for (int i = 0; i < services.length(); i++) {
					JSONObject g = services.getJSONObject(i);
					int kind = g.optInt("Category") - 1;
					if (kind >= 0 && kind < LISTS.length) {
						o.getJSONArray(LISTS[kind]).put(service(s, g));
					}
				}
				return o;
			}
		});
		s.on("Customer/MyLike", new StubServer.Handler() {
			public Object handle(StubServer.Req r) throws Exception {
				JSONObject c = s.find("customers", "CustomerID", r.str("CustomerID"));
				if (c == null) {
					return StubServer.fail("请先登录");
				}
				List<JSONObject> items = new ArrayList<JSONObject>();
				JSONArray likes = c.optJSONArray("LikeProductIDs");
				for (int i = likes == null ? -1 : likes.length() - 1; i >= 0; i--) {
					JSONObject g = s.find("goods", "ProductID", likes.getString(i));
					if (g != null) {
						items.add(OrderApi.item(s, g, c.getString("CustomerID")));
					}
				}
				return OrderApi.page(r, items, "ProductID");
			}
		});
	}

	/** One service as the tab lists show it; its label comes from its detail when there is one. */
	private static JSONObject service(StubServer s, JSONObject g) throws JSONException {
		JSONObject detail = s.find("serviceDetails", "ProductID", g.getString("ProductID"));
		return new JSONObject().put("ProductID", g.getString("ProductID")).put("ProductTitle", g.getString("Title"))
				.put("ProductPrice", g.getString("Price")).put("Thumbnail", g.optString("Thumbnail"))
				.put("Description", g.optString("Description"))
				.put("ProductLable", detail == null ? "" : detail.optString("ProductLable"));
	}
}

/* Stand-in server module (not the real service): see StubServer. The start: version, config, guest history. */
package com.MIRIVO.sphhd.stub;

import org.json.JSONArray;
import org.json.JSONObject;

class StartApi implements StubServer.Api {
	@Override
	public void register(final StubServer s) {
		// V171: the latest Android build, as stored under "version".
		s.on("app/upgrade/latest", new StubServer.Handler() {
			@Override
			public Object handle(StubServer.Req req) throws Exception {
				JSONObject version = s.db.optJSONObject("version");
				if (version == null) {
					return StubServer.envelope(1, "暂无版本信息", null);
				}
				return StubServer.envelope(0, "", new JSONObject(version.toString()));
			}
		});
		// NC: start-up config: polish prompt, unread system messages for everyone, the time, the
		// start adverts (A100 second splash, A101 home float) and the hot-word rows.
		s.on("ApiConfig/GetAppVersion", new StubServer.Handler() {
			@Override
			public Object handle(StubServer.Req req) throws Exception {
				int unread = 0;
				JSONArray messages = s.db.optJSONArray("sysMessages");
				for (int i = 0; messages != null && i < messages.length(); i++) {
					JSONObject m = messages.getJSONObject(i);
					if ("0".equals(m.optString("CustomerID")) && !"1".equals(m.optString("IsRead"))) {
						unread++;
					}
				}
				JSONObject reply = StubServer.ok().put("MessageCount", unread)
						.put("TimeStamp", String.valueOf(System.currentTimeMillis()))
						.put("data", new JSONArray(s.list("startAdverts").toString()))
						.put("searchKey", new JSONArray(s.list("searchKeys").toString()));
				if (s.db.has("washPrompt")) {
					reply.put("WashPrompt", s.db.getString("washPrompt"));
				}
				return reply;
			}
		});
		// NC: one browse-history entry; kept in "guestHistory".
		s.on("ApiConfig/AddGuestHistory", new StubServer.Handler() {
			@Override
			public Object handle(StubServer.Req req) throws Exception {
				JSONObject entry = new JSONObject(req.params.toString());
				entry.put("HistoryID", s.nextId("guestHistory", "HistoryID"));
				s.list("guestHistory").put(entry);
				return StubServer.ok();
			}
		});
	}
}

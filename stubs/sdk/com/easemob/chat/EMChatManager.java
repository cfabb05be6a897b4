/*
 * Stand-in for the Easemob chat SDK's EMChatManager (com.easemob.chat), kept in memory: no chat
 * server. A login succeeds for any non-empty user name and remembers that user until logout.
 * Callbacks arrive on a worker thread, as with the real SDK. Chat messages are kept in memory per
 * conversation: a message sent while signed in succeeds, otherwise it fails.
 */
package com.easemob.chat;

import com.easemob.EMCallBack;

import java.util.HashMap;
import java.util.Map;

public class EMChatManager {
	private static EMChatManager sInstance;
	private String mCurrentUser;
	private String mNick;
	private final Map<String, EMConversation> mConversations = new HashMap<String, EMConversation>();

	public static synchronized EMChatManager getInstance() {
		if (sInstance == null) {
			sInstance = new EMChatManager();
		}
		return sInstance;
	}

	public void login(final String user, String pwd, final EMCallBack callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (user == null || user.length() == 0) {
					if (callback != null) {
						callback.onError(-1, "用户名不能为空");
					}
					return;
				}
				synchronized (EMChatManager.this) {
					mCurrentUser = user;
				}
				if (callback != null) {
					callback.onSuccess();
				}
			}
		}).start();
	}

	/** Ends the session; the callback (may be null) hears onSuccess. */
	public synchronized void logout(EMCallBack callback) {
		mCurrentUser = null;
		mNick = null;
		mConversations.clear();
		if (callback != null) {
			callback.onSuccess();
		}
	}

	/** The user signed in now, or null. */
	public synchronized String getCurrentUser() {
		return mCurrentUser;
	}

	public void loadAllLocalGroups() {
	}

	public void loadAllConversations() {
	}

	/** Sets the nick shown to chat partners; false when nobody is signed in. */
	public synchronized boolean updateCurrentUserNick(String nick) {
		if (mCurrentUser == null) {
			return false;
		}
		mNick = nick;
		return true;
	}

	/** The conversation with this user, created empty on first use. */
	public synchronized EMConversation getConversation(String username) {
		EMConversation conversation = mConversations.get(username);
		if (conversation == null) {
			conversation = new EMConversation(username);
			mConversations.put(username, conversation);
		}
		return conversation;
	}

	/** Keeps the message in its conversation; it fails when nobody is signed in. */
	public void sendMessage(final EMMessage message, final EMCallBack callback) {
		getConversation(message.getTo()).addMessage(message);
		message.status = EMMessage.Status.INPROGRESS;
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean signedIn = getCurrentUser() != null;
				message.status = signedIn ? EMMessage.Status.SUCCESS : EMMessage.Status.FAIL;
				if (callback == null) {
					return;
				}
				if (signedIn) {
					callback.onSuccess();
				} else {
					callback.onError(-1, "未登录");
				}
			}
		}).start();
	}
}

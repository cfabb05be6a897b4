/* Stand-in for the Easemob chat SDK's conversation (not the real SDK): messages kept in memory. */
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {
	private final String username;
	private final List<EMMessage> messages = new ArrayList<EMMessage>();

	EMConversation(String username) {
		this.username = username;
	}

	public String getUserName() {
		return username;
	}

	public List<EMMessage> getAllMessages() {
		return messages;
	}

	public void addMessage(EMMessage message) {
		if (!messages.contains(message)) {
			messages.add(message);
		}
	}
}

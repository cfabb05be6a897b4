/* Stand-in for the Easemob chat SDK's message (not the real SDK): text messages kept in memory. */
package com.easemob.chat;

public class EMMessage {
	public enum Type { TXT }

	public enum Direct { SEND, RECEIVE }

	public enum Status { CREATE, INPROGRESS, SUCCESS, FAIL }

	public Direct direct;
	public Status status = Status.CREATE;
	private MessageBody body;
	private String to;

	public static EMMessage createSendMessage(Type type) {
		EMMessage message = new EMMessage();
		message.direct = Direct.SEND;
		return message;
	}

	public void addBody(MessageBody body) {
		this.body = body;
	}

	public MessageBody getBody() {
		return body;
	}

	public void setReceipt(String username) {
		to = username;
	}

	public String getTo() {
		return to;
	}
}

/* Stand-in for the Easemob chat SDK's message body (not the real SDK). */
package com.easemob.chat;

public abstract class MessageBody {
}

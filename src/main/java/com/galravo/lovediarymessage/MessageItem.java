/*
 * Holds a numbered message with its title and body, and is Serializable so instances can be
 * written to streams or put into a Bundle.
 */
package com.galravo.lovediarymessage;

import java.io.Serializable;

public class MessageItem implements Serializable {
	public int index;
	public String title;
	public String body;

	public MessageItem() {
	}

	public MessageItem(int index, String title, String body) {
		this.index = index;
		this.title = title;
		this.body = body;
	}
}

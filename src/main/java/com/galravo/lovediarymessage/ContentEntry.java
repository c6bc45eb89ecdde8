/*
 * Presents an index and content pair as a read-only map so that SimpleAdapter-style binding can
 * read it. get answers from the two fields rather than from stored map entries.
 */
package com.galravo.lovediarymessage;

import java.util.HashMap;

public class ContentEntry extends HashMap<String, String> {
	public String index;
	public String content;

	public static String KEY_INDEX = "index";
	public static String KEY_CONTENT = "content";

	@Override
	public String get(Object key) {
		return lookup(key);
	}

	public ContentEntry(String index, String content) {
		this.index = index;
		this.content = content;
	}

	public String lookup(Object key) {
		// A key that is not a String throws ClassCastException here instead of returning null.
		String keyString = (String) key;
		if (KEY_INDEX.equals(keyString)) {
			return index;
		} else if (KEY_CONTENT.equals(keyString)) {
			return content;
		} else {
			return null;
		}
	}
}

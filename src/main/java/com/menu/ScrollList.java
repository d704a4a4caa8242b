package com.menu;

import java.util.Vector;

import org.json.JSONObject;

/** the scrolling list of messages or challenges*/
public class ScrollList {
	/** the server's replies that the list shows*/
	public static Vector<JSONObject> message_ListL = new Vector<JSONObject>();
}

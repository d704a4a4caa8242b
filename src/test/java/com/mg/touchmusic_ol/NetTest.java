/*
 * Checks the menu pages that fill from the server, and how network failures surface as toasts and
 * page changes.
 */
package com.mg.touchmusic_ol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.menu.ScrollList;

import client.MyMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class NetTest extends GameCase {
	@Test
	public void networkPagesFill() throws Exception {
		start(null, null);
		// Page 3 sends CMD 2 and 3, and loading ends only once both replies are set.
		activity.menu.Load(3);
		await(() -> !activity.menu.isLoading);
		assertEquals(3, activity.menu.store_Sort.getJSONArray("MSG").length());
		assertNotNull(activity.menu.store_Recommand);
		activity.menu.Load(7);
		await(() -> !activity.menu.isLoading);
		assertEquals(1, ScrollList.message_ListL.get(0).getJSONArray("MSG").length());
		server.answer(new JSONObject("{CMD:10,Id_song:1,Id_user:7,coins:10}"));
		activity.menu.Load(10);
		await(() -> !activity.menu.isLoading);
		assertEquals(10, ScrollList.message_ListL.get(0).getJSONArray("MSG").getJSONObject(0).getInt("coins"));
	}

	@Test
	public void networkErrors() throws Exception {
		start(null, null);
		// Command 99 while the menu is on page 0 leaves no toast, even after 20 more turns.
		new MyMessage(activity, new JSONObject("{CMD:99}")).start();
		await(() -> sent(99) != null);
		await(() -> false, 20);
		assertNull(ShadowToast.getTextOfLatestToast());
		activity.menu.Page = 3;
		// The same command with page 3 showing gives netError_4.
		new MyMessage(activity, new JSONObject("{CMD:99}")).start();
		awaitToast(R.string.netError_4);
		// With the server down each request fails to connect and reports 0, shown as netError_1;
		// the menu then stops loading and returns to page 0.
		server.stop();
		activity.menu.Load(3);
		awaitToast(R.string.netError_1);
		await(() -> !activity.menu.isLoading && activity.menu.Page == 0);
		Pref.saveString(activity, "account", "ann");
		Pref.saveString(activity, "password", "pw");
		send(31);
		// A login without the server opens the dialog titled login_10 and leaves the netError_1
		// toast.
		await(() -> activity.getText(R.string.login_10).equals(shadowOf(dialog()).getTitle()));
		assertEquals(activity.getString(R.string.netError_1), ShadowToast.getTextOfLatestToast());
	}
}

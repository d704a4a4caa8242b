/*
 * Base for the Robolectric tests. start() mounts external storage and starts GameServer on the
 * port of the server resource URL. It then builds CYActivity and waits until startup command 1
 * reaches the server. The helpers poll by alternating a short real sleep, which lets network
 * threads run, with 20 ms of main-looper time. They read server.received to see what the app sent,
 * and @After stops the server.
 */
package com.mg.touchmusic_ol;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.GameServer;

/** Each test starts the server stand-in and CYActivity as the start does.*/
@RunWith(RobolectricTestRunner.class)
public abstract class GameCase {
	protected GameServer server;
	protected ActivityController<CYActivity> controller;
	protected CYActivity activity;

	protected void start(String notice, String url) throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The port comes from the same resource MyMessage posts to, so the app's requests reach
		// this server.
		server = new GameServer(Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.server)).getPort(), notice, url);
		controller = Robolectric.buildActivity(CYActivity.class).setup();
		activity = controller.get();
		await(() -> sent(1) != null);
		// The condition never holds, so this always runs 40 turns, about 800 ms of looper time,
		// letting startup replies settle.
		await(() -> false, 40);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** runs the main looper, 20 ms a turn, until the condition holds*/
	protected void await(BooleanSupplier condition) throws InterruptedException {
		// Fails the test unless the condition holds within 500 turns, about 10 s of looper time.
		assertTrue(await(condition, 500));
	}

	protected boolean await(BooleanSupplier condition, int turns) throws InterruptedException {
		for (int i = 0; i < turns && !condition.getAsBoolean(); i++) {
			// The real sleep gives MyMessage threads time to post before the looper is advanced.
			Thread.sleep(5);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		return condition.getAsBoolean();
	}

	/** the last command of that CMD that the server received, or null*/
	protected JSONObject sent(int cmd) {
		JSONObject last = null;
		for (JSONObject json : server.received) {
			// Every received command is scanned and the latest match wins, e.g. two CMD 19
			// commands give the second.
			last = json.optInt("CMD") == cmd ? json : last;
		}
		return last;
	}

	protected void awaitToast(int id) throws InterruptedException {
		await(() -> activity.getString(id).equals(ShadowToast.getTextOfLatestToast()));
	}

	protected AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	protected void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		// Idling runs what the click posted, so its effects are visible at once.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected void send(int what) {
		activity.mHD.sendEmptyMessage(what);
		shadowOf(Looper.getMainLooper()).idle();
	}
}

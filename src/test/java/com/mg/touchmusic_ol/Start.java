/*
 * Runs the app's start-up against a local GameServer and prints what the user would see. The
 * server listens on the port from the server-address string resource, CYActivity is created and
 * resumed under Robolectric, and the main looper runs until an alert dialog appears or the wait
 * ends.
 */
package com.mg.touchmusic_ol;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.GameServer;

/** The start: the server stand-in on the setting's port, CYActivity on Robolectric, and what shows.*/
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Uri setting = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.server));
		GameServer server = new GameServer(setting.getPort(), "Version 2 is out.", setting + "update");
		Robolectric.buildActivity(CYActivity.class).setup();
		// The loop runs at most 500 rounds of 10 ms, so it gives up after about five seconds. Each
		// round runs the tasks queued on the main looper.
		for (int i = 0; i < 500 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		System.out.println("dialog: " + (dialog == null ? null : shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage()));
		System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		server.stop();
	}
}

/*
 * Exercises the activity's screens and handler messages, using a real WAV copied from the assets
 * into DownLoad. It covers startup plays and notices, moving between game and menu, pause keys,
 * the exit dialog, release and the toast for each message number.
 */
package com.mg.touchmusic_ol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

import com.angle.AngleSpriteLayout;
import com.google.ads.AdView;
import com.menu.ChallengeMessage;
import com.menu.MenuUI;
import com.menu.SongMessage;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.HashMap;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ScreenTest extends GameCase {
	/** puts song 1 into DownLoad and chooses it, as the menu does*/
	private void chooseSong() throws Exception {
		// HaveSDCard() is called before downPath is read.
		activity.HaveSDCard();
		try (InputStream in = activity.getAssets().open("music/title.wav")) {
			// Files.copy throws if the target exists, so each test copies at most once.
			Files.copy(in, new File(activity.downPath, "1.wav").toPath());
		}
		activity.menu.Dlg_Song.mSongMessage = new SongMessage((byte) 1);
		activity.menu.Dlg_Song.mSongMessage.id = 1;
	}

	@Test
	public void startSendsPlaysAndShowsTheNotice() throws Exception {
		// A play stored before startup is sent with command 1 and then cleared.
		Pref.addPlay(RuntimeEnvironment.getApplication(), "2,1");
		start("Version 2", "http://127.0.0.1/update");
		// The GL view is the first child; the second is aligned to the parent's bottom.
		assertSame(activity.mGLSurfaceView, activity.main.getChildAt(0));
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) activity.main.getChildAt(1).getLayoutParams();
		assertEquals(RelativeLayout.TRUE, lp.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
		assertSame(activity.menu, activity.mCurrentUI);
		assertFalse(activity.Music.isPaused());
		assertEquals(1, sent(1).getInt("VERSIONCODE"));
		assertEquals("2,1", sent(1).getString("MSG"));
		assertNull(Pref.getPlayData(activity));
		await(() -> dialog() != null);
		assertEquals("Version 2", shadowOf(dialog()).getMessage());
		click(dialog(), DialogInterface.BUTTON_POSITIVE);
		// With a URL, the positive button opens it.
		assertEquals("http://127.0.0.1/update", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void noticeWithoutUrlShowsOk() throws Exception {
		start("Hello", null);
		await(() -> dialog() != null);
		assertEquals("Hello", shadowOf(dialog()).getTitle());
		// Without a URL the notice shows its text as the title and an OK button.
		assertEquals("OK", dialog().getButton(DialogInterface.BUTTON_POSITIVE).getText());
	}

	@Test
	public void gameScreensComeAndGo() throws Exception {
		start(null, null);
		chooseSong();
		send(1);
		assertFalse(activity.Music.isPaused());
		// gameUI stores "id,difficulty"; selectedDiff defaults to 0, giving "1,0".
		assertEquals("1,0", Pref.getPlayData(activity));
		// During the game the layout holds one child; back on the menu it holds two again.
		assertEquals(1, activity.main.getChildCount());
		await(() -> activity.mCurrentUI == activity.game);
		send(2);
		assertEquals(2, activity.menu.Page);
		assertNull(activity.game);
		assertSame(activity.menu, activity.mCurrentUI);
		assertEquals(2, activity.main.getChildCount());
		send(1);
		// Message 20 ends the game on menu page 8 and shows the Ad dialog.
		send(20);
		assertEquals(8, activity.menu.Page);
		assertNull(activity.game);
		assertEquals("Ad", shadowOf(dialog()).getTitle());
	}

	@Test
	public void pauseKeysAndExit() throws Exception {
		start(null, null);
		controller.pause();
		assertTrue(activity.Music.isPaused());
		controller.resume();
		assertFalse(activity.Music.isPaused());
		chooseSong();
		send(1);
		// Volume down shows the lost screen and pauses the music.
		activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertTrue(activity.game.isLostScreen);
		assertTrue(activity.Music.isPaused());
		activity.menu.goldCoins = 50;
		activity.menu.Dlg_Song.mCM = new ChallengeMessage();
		activity.menu.Dlg_Song.mCM.coins = 20;
		// Message 25 with a stake of 20 shows exit_3; confirming leaves 50 − 20 = 30 coins, clears
		// the lost screen, sends command 18 and resumes the music.
		send(25);
		assertEquals(activity.getText(R.string.exit_3), shadowOf(activity.exitDlg).getMessage());
		click(activity.exitDlg, DialogInterface.BUTTON_POSITIVE);
		assertEquals(30, activity.menu.goldCoins);
		assertFalse(activity.game.isLostScreen);
		await(() -> sent(18) != null && !activity.Music.isPaused());
		activity.isChallenge = true;
		// Back in a challenge pauses and shows exit_2; confirming costs the stake again, 30 − 20 =
		// 10, and finishes the activity.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.Music.isPaused());
		assertEquals(activity.getText(R.string.exit_2), shadowOf(activity.exitDlg).getMessage());
		assertFalse(activity.isFinishing());
		click(activity.exitDlg, DialogInterface.BUTTON_POSITIVE);
		assertEquals(10, activity.menu.goldCoins);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void releaseFreesAll() throws Exception {
		start(null, null);
		chooseSong();
		send(1);
		// Message 10 frees the game, the menu, downPath and the static icon maps.
		send(10);
		assertNull(activity.menu);
		assertNull(activity.game);
		assertNull(activity.downPath);
		assertNull(MenuUI.downIconTSA);
		// The static maps are refilled because release left them null.
		MenuUI.downIconTSA = new HashMap<Integer, AngleSpriteLayout>();
		MenuUI.downRecommandTSA = new HashMap<Integer, AngleSpriteLayout>();
	}

	@Test
	public void noticesShow() throws Exception {
		start(null, null);
		// Each pair is a handler message and the toast it shows.
		int[][] toasts = { { 23, R.string.coins_less }, { 24, R.string.challenge_1 }, { 26, R.string.coins_less },
				{ 27, R.string.login_18 } };
		for (int[] toast : toasts) {
			send(toast[0]);
			assertEquals(activity.getString(toast[1]), ShadowToast.getTextOfLatestToast());
		}
		send(0);
		assertEquals("Sdcard was not found!", ShadowToast.getTextOfLatestToast());
		send(29);
		assertEquals(activity.getText(R.string.update_version), shadowOf(dialog()).getMessage());
		// Removing the second child lets message 40 be seen putting an AdView back in its place.
		activity.main.removeViewAt(1);
		send(40);
		assertTrue(activity.main.getChildAt(1) instanceof AdView);
	}
}

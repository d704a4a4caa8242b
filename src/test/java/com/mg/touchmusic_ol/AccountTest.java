/*
 * Drives the account and challenge flows against GameServer: a login that settles released
 * challenges, a rejected password, registration with a taken account, releasing a challenge with
 * its stake checks, and taking one. Each test sets up server state through command(), which calls
 * server.answer directly rather than over HTTP. It then triggers the activity with numbered
 * handler messages and waits for the toast or dialog that marks the outcome.
 */
package com.mg.touchmusic_ol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import com.menu.ChallengeMessage;
import com.menu.SongMessage;

import java.io.File;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class AccountTest extends GameCase {
	private JSONObject command(String json) throws Exception {
		return server.answer(new JSONObject(json));
	}

	private void fill(AlertDialog dialog, int id, String text) {
		((EditText) dialog.findViewById(id)).setText(text);
	}

	@Test
	public void loginSettlesChallengesOnce() throws Exception {
		start(null, null);
		command("{CMD:8,account:ann,password:pw,name:Ann}");
		// Three challenges by user 1 with stakes 10, 20 and 30; each setState call is given stake
		// / 10 for both arguments, i.e. 1, 2 and 3.
		for (int stake = 10; stake <= 30; stake += 10) {
			command("{CMD:10,Id_song:1,Id_user:1,coins:" + stake + "}");
			server.setState(stake / 10, stake / 10);
		}
		activity.HaveSDCard();
		File file = new File(activity.rootPath, "1.ch");
		HashMap<String, String> challenges = new HashMap<String, String>();
		// The local file lists challenges 1 to 3 as released, and s_data2 marks challenge 1 as
		// already credited.
		challenges.put("s_data", "[{\"Id\":1,\"state\":0},{\"Id\":2,\"state\":0},{\"Id\":3,\"state\":0}]");
		challenges.put("s_data2", "1,");
		Tools.UpdateXml(challenges, file);
		Pref.saveString(activity, "account", "ann");
		Pref.saveString(activity, "password", "pw");
		// Message 31 logs in with the saved account and password.
		send(31);
		awaitToast(R.string.login_17);
		// 100 coins; challenge 1 was credited before, 2 gives nothing, 3 twice its stake
		assertEquals(160, activity.menu.goldCoins);
		String[] kept = activity.menu.getMyChallenge_(file);
		// The newly credited id goes in front of the ones kept before.
		assertEquals("3,1,", kept[1]);
		assertEquals(3, new JSONArray(kept[0]).getJSONObject(2).getInt("state"));
		await(() -> sent(19) != null);
		// Command 19 carries all three ids, newest first.
		assertEquals("3,2,1,", sent(19).getString("MSG"));
		assertEquals(0, command("{CMD:11,account:ann,password:pw}").getJSONArray("MSG").length());
	}

	@Test
	public void wrongPasswordAsksAgain() throws Exception {
		start(null, null);
		command("{CMD:8,account:ann,password:pw,name:Ann}");
		Pref.saveString(activity, "account", "ann");
		Pref.saveString(activity, "password", "no");
		// The saved password "no" differs from the registered "pw", so the login fails with
		// login_16 and the dialog shows its error text.
		send(31);
		awaitToast(R.string.login_16);
		assertEquals(View.VISIBLE, dialog().findViewById(R.id.txt_loginerror).getVisibility());
		fill(dialog(), R.id.txt_username, "ann");
		fill(dialog(), R.id.txt_password, "pw");
		click(dialog(), DialogInterface.BUTTON_POSITIVE);
		awaitToast(R.string.login_17);
		// The retyped password replaces the saved one.
		assertEquals("pw", Pref.loadString(activity, "password"));
	}

	@Test
	public void registerRetriesATakenName() throws Exception {
		start(null, null);
		command("{CMD:8,account:ann,password:pw,name:Ann}");
		send(31);
		dialog().findViewById(R.id.txt_toregister).performClick();
		// "ann" is already registered and gets login_14; "bob" then succeeds with login_15,
		// becomes the saved account and gets ID 2 and 100 coins.
		for (String account : new String[] { "ann", "bob" }) {
			fill(dialog(), R.id.txt_username, account);
			fill(dialog(), R.id.txt_password, "pw");
			fill(dialog(), R.id.txt_nicename, "Bob");
			click(dialog(), DialogInterface.BUTTON_POSITIVE);
			awaitToast(account.equals("ann") ? R.string.login_14 : R.string.login_15);
		}
		assertEquals("bob", Pref.loadString(activity, "account"));
		assertEquals(100, activity.menu.goldCoins);
		assertEquals(2, activity.ID);
	}

	private void stake(int index) {
		((Spinner) ((ViewGroup) shadowOf(dialog()).getView()).getChildAt(1)).setSelection(index);
		click(dialog(), DialogInterface.BUTTON_POSITIVE);
	}

	@Test
	public void releaseChallenge() throws Exception {
		start(null, null);
		activity.ID = 1;
		activity.menu.goldCoins = 25;
		activity.menu.Accuracy = 1;
		activity.menu.Dlg_Song.mSongMessage = new SongMessage((byte) 1);
		activity.menu.Dlg_Song.mSongMessage.id = 2;
		send(33);
		// 25 coins are too few for index 2.
		stake(2);
		awaitToast(R.string.coins_less);
		activity.menu.goldCoins = 50;
		send(33);
		stake(1);
		awaitToast(R.string.challenge_acc100);
		// Index 2 is the 30 coin stake kept in the record, so 50 − 30 leaves 20 coins.
		stake(2);
		awaitToast(R.string.Challenge_release_ok);
		assertEquals(20, activity.menu.goldCoins);
		assertEquals(100, sent(10).getInt("acc"));
		String kept = activity.menu.getMyChallenge_(new File(activity.rootPath, "1.ch"))[0];
		assertEquals("[{\"Id\":1,\"coins\":30,\"state\":0,\"song\":2}]", kept);
		// Two more challenges by user 1 are added before the next release.
		command("{CMD:10,Id_song:1,Id_user:1,coins:10}");
		command("{CMD:10,Id_song:1,Id_user:1,coins:10}");
		activity.menu.Accuracy = 0.5f;
		send(33);
		stake(0);
		awaitToast(R.string.challenge_exceed);
		// The refused release leaves the coins at 20.
		assertEquals(20, activity.menu.goldCoins);
	}

	private void take(int id, int song) {
		activity.menu.Dlg_Song.mCM = new ChallengeMessage();
		activity.menu.Dlg_Song.mCM.ID = id;
		activity.menu.Dlg_Song.mCM.songID = song;
		// Message 34 takes the challenge set in mCM.
		send(34);
	}

	@Test
	public void takeChallenge() throws Exception {
		start(null, null);
		command("{CMD:10,Id_song:1,Id_user:7,coins:10}");
		command("{CMD:10,Id_song:3,Id_user:7,coins:10}");
		take(1, 1);
		// Taking challenge 1 downloads song 1 into DownLoad, starts the game in challenge mode and
		// lists 1.wav locally.
		await(() -> activity.game != null && activity.mCurrentUI == activity.game);
		assertTrue(activity.isChallenge);
		assertArrayEquals(new String[] { "1.wav" }, activity.menu.localList);
		send(2);
		take(2, 3);
		// Taking challenge 2 on song 3 shows the update_version dialog instead.
		await(() -> dialog() != null && activity.getText(R.string.update_version).equals(shadowOf(dialog()).getMessage()));
		command("{CMD:16,Id:1}");
		take(1, 1);
		// After command 16 for challenge 1, taking it again shows challenge_2.
		awaitToast(R.string.challenge_2);
	}
}

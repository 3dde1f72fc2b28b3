/*
 * Runs ProtocolManager, RankDialog and ModifyDialog against a local GameServer that is started
 * before each test and stopped after it, on a fresh MainActivity. Protocol calls are made directly
 * from the test thread, while dialog results arrive on the main looper, which await polls.
 * RankDialog's rank info is held statically, so it is cleared in setup.
 */
package com.talmevio.guesssound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import gameserver.GameServer;

import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ServerDialogsTest {
	GameServer server;
	MainActivity activity;
	ProtocolManager pm = ProtocolManager.getInstance();
	DataManager data = DataManager.getInstance();

	@Before
	public void setUp() {
		server = GameServer.start();
		activity = Robolectric.buildActivity(MainActivity.class).create().get();
		RankDialog.cleanRankInfo();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Tries up to 400 times, 25 ms apart (about ten seconds), running the main looper each time.
	 * It fails if the condition never holds.
	 */
	static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	@Test
	public void loginMessageAndServerSaveComesBack() throws Exception {
		JSONObject login = pm.login();
		// The first login on a fresh server creates a new user, and loginRespond stores that
		// user's id in DataManager.
		assertEquals(1, login.getInt("newuser"));
		pm.loginRespond(login);
		int userId = data.getUserId();
		assertEquals(login.getInt("userid"), userId);
		assertTrue(pm.getSoundUrl(101).endsWith("/sound/101.mp3"));
		data.addScore(37);
		data.setLevelPassed(1, 0);
		JSONObject msg = pm.message();
		assertTrue(msg.getJSONArray("message").getJSONObject(0).getString("content").startsWith("欢迎"));
		// The first message call returns the welcome and a second returns none, so each message is
		// delivered only once.
		assertEquals(0, pm.message().getJSONArray("message").length());

		// the same device without its local save
		for (String f : new String[] { "data1", "data6", "data7" }) {
			activity.deleteFile(f);
		}
		data.init(activity);
		assertEquals(0, data.getScore());
		JSONObject again = pm.login();
		assertEquals(0, again.getInt("newuser"));
		pm.loginRespond(again);
		assertEquals(userId, data.getUserId());
		assertEquals(37, data.getScore());
		assertTrue(data.isLevelPassed(1, 0));
	}

	static String row(ListView list, int index, int id) {
		// Builds the adapter's view for the given row and returns the text of the child with the
		// given id.
		View v = list.getAdapter().getView(index, null, list);
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void rankListedFromServerAndRefetchedAfterClean() throws Exception {
		GameDelegate game = activity.mGameDelegate;
		pm.loginRespond(pm.login());
		data.addScore(50);
		pm.message();
		// show fetches from the server, so the test waits until a dialog appears.
		RankDialog.show(activity, 1, game);
		await(() -> ShadowDialog.getLatestDialog() != null);
		Dialog d = ShadowDialog.getLatestDialog();
		ListView list = d.findViewById(R.id.rank);
		assertEquals(data.getUserNick(), row(list, 0, R.id.text_name));
		assertEquals("50", row(list, 0, R.id.text_star));
		// With 50 gold, the user is first in the list, and fetching the rank sets the rank gold to
		// 1.
		assertEquals("我的排名：1", ((TextView) d.findViewById(R.id.text_myrank)).getText().toString());
		assertEquals(1, data.getRankGold());

		assertEquals(1, pm.modifyNick("新名字").getInt("ret"));
		// The next show builds a new dialog at once from the cached rank info, without fetching
		// again.
		RankDialog.show(activity, 1, game);
		Dialog cached = ShadowDialog.getLatestDialog();
		assertNotSame(d, cached);
		assertEquals(data.getUserNick(), row((ListView) cached.findViewById(R.id.rank), 0, R.id.text_name));

		// Only after cleanRankInfo does show fetch again, and the first row then carries the name
		// that the server accepted.
		RankDialog.cleanRankInfo();
		RankDialog.show(activity, 1, game);
		await(() -> ShadowDialog.getLatestDialog() != cached);
		assertEquals("新名字", row((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.rank), 0, R.id.text_name));
	}

	@Test
	public void modifyRefusesEmptyNameAndStoresAcceptedOne() throws Exception {
		pm.loginRespond(pm.login());
		ModifyDialog.show(activity, activity.mGameDelegate);
		Dialog d = ShadowDialog.getLatestDialog();
		// Confirming with an empty nick shows a toast and leaves the dialog open.
		d.findViewById(R.id.bt_sz).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
		assertTrue(d.isShowing());

		((EditText) d.findViewById(R.id.editNick)).setText("小明");
		// Once a name is entered, the dialog closes after the server accepts it, and DataManager
		// holds the new nick.
		d.findViewById(R.id.bt_sz).performClick();
		await(() -> !d.isShowing());
		assertEquals("小明", data.getUserNick());
	}
}

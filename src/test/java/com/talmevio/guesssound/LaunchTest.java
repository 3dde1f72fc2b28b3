/*
 * Runs a full launch through GameHost with an older-format save already on the device. The save is
 * DES-encrypted and written as the private file "data". The test then checks the login, the start
 * scene and its dialogs, and the first scrolling message. It also checks that the old gold is
 * taken over only once across a restart and that the draw thread ends with the surface. The host's
 * server is stopped after the test.
 */
package com.talmevio.guesssound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.provider.Settings;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class LaunchTest {
	private final GameHost host = new GameHost();

	@After
	public void stopServer() {
		// Stops the server the host started so it does not outlive the test.
		host.mServer.stop();
	}

	static String dialogText() {
		List<String> texts = new ArrayList<String>();
		// Collects the texts of the open dialog's view tree; the asserts compare the list's
		// toString, such as "[公告]".
		GameHost.texts(GameHost.openDialog().getWindow().getDecorView(), texts);
		return texts.toString();
	}

	/** Old-version data on the device gives its gold once; the save survives a restart. */
	@Test
	public void launchLogsInShowsStartSceneScrollsMessagesAndKeepsSaves() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Fixes ANDROID_ID to a known value before the old save is written and then read at
		// launch.
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
		Cipher cipher = Cipher.getInstance("DES");
		// The bytes written below must be readable by the game's own loader, or the level and gold
		// in them would not be found at launch.
		cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec("01234567".getBytes())));
		FileOutputStream out = context.openFileOutput("data", Context.MODE_PRIVATE);
		// level 5 and 10 gold, as the old version stored them
		out.write(cipher.doFinal("89abcdef368|330".getBytes()));
		out.close();

		host.launch();
		host.paint();
		assertTrue(host.delegate().scene instanceof StartScene);
		// A first launch against the host's fresh server is given user id 1.
		assertEquals(1, DataManager.getInstance().getUserId());
		assertEquals(3, LevelManager.getInstance().getContentItems().length);
		// The score of 21 includes the old save's gold, and it is checked again after the
		// simulated restart to show it is added only once.
		assertEquals(21, DataManager.getInstance().getScore());
		assertTrue(dialogText().contains("版本升级"));

		// bt1 moves from the upgrade dialog to the announcement. Two back presses then close that
		// and bring up the exit prompt.
		host.step("click:bt1");
		assertEquals("[公告]", dialogText());
		host.step("back");
		host.step("back");
		assertTrue(dialogText().contains("退出"));

		// Lets pending work run so the scrolling strip has its first message queued before it is
		// painted.
		host.settle(16);
		final List<String> drawn = new ArrayList<String>();
		host.delegate().mBaseScrollText.onPaint(new Canvas() {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				drawn.add(text);
			}
		}, null);
		assertEquals("欢迎来到游戏，听声音猜名字，赢取金币！", drawn.get(0));

		DataManager.getInstance().setLevelPassed(1, 0);
		// Clearing DataManager's static info by reflection and calling init again reloads it from
		// the files, as a restart would.
		Field info = DataManager.class.getDeclaredField("info");
		info.setAccessible(true);
		info.set(null, null);
		DataManager.getInstance().init(context);
		// Running the old-data step again must not add the old gold a second time, and the pass
		// recorded before the restart must survive.
		host.delegate().doWithOldData();
		assertEquals(21, DataManager.getInstance().getScore());
		assertTrue(DataManager.getInstance().isLevelPassed(1, 0));

		// The draw thread is kept before surfaceDestroyed so the test can check afterwards that
		// destroying the surface ended it.
		DrawThread drawing = host.mMain.baseView.dt;
		host.mMain.baseView.surfaceDestroyed(host.mMain.baseView.getHolder());
		assertFalse(drawing.isAlive());
	}
}

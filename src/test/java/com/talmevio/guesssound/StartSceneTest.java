/*
 * Drives the start screen through GameHost's named steps, after launching and closing the first
 * dialog with back. It covers an unlock charge and a gold purchase that both end unpaid and are
 * reported to the server, a redeem code used twice, a config with no packs, and the about entry.
 * The host's server is stopped after each test.
 */
package com.talmevio.guesssound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class StartSceneTest {
	private final GameHost host = new GameHost();

	@Before
	public void launch() {
		host.launch();
		host.paint();
		// The back step closes the dialog that is open after launch, so each test begins on the
		// bare start screen.
		host.step("back");
	}

	@After
	public void stopServer() {
		host.mServer.stop();
	}

	@Test
	public void unlockAndGoldPurchaseEndUnpaidAndAreReported() throws Exception {
		// Up, right and center reach the unlock offer for pack 2, priced at 2 yuan. bt1 confirms
		// it, and the unpaid answer leaves pack 2 locked.
		host.step("up");
		host.step("right");
		host.step("center");
		assertTrue(LaunchTest.dialogText().contains("花费2元"));
		host.step("click:bt1");
		assertEquals("解锁失败", ShadowToast.getTextOfLatestToast());
		assertTrue(LevelManager.getInstance().isLocked(2));
		// The server keeps the charges in order: the unlock as charge 1000 with success "0", then
		// the gold purchase as charge 4.
		JSONObject report = host.mServer.charges().get(0);
		assertEquals("1000", report.getString("chargeid"));
		assertEquals("0", report.getString("success"));

		PaymentDialog.showPay(host.mMain, host.delegate());
		// Lets the payment dialog come up before its pay button is clicked.
		host.settle(0);
		host.step("click:buttonPay");
		assertEquals(0, DataManager.getInstance().getScore());
		assertEquals("4", host.mServer.charges().get(1).getString("chargeid"));
	}

	@Test
	public void redeemCodePaysItsGoldOnce() {
		// Steps are space-separated; a "type:" step enters text and a "click:" step presses the
		// view with that id.
		for (String step : "up up left center type:GOLD100 click:button1".split(" ")) {
			host.step(step);
		}
		assertEquals(100, DataManager.getInstance().getScore());
		assertTrue(LaunchTest.dialogText().contains("恭喜获得金币100个"));
		// Using the same code again pays nothing and shows the invalid-or-used toast.
		for (String step : "click:bt1 center type:GOLD100 click:button1".split(" ")) {
			host.step(step);
		}
		assertEquals(100, DataManager.getInstance().getScore());
		assertEquals("兑换码无效或已使用", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void playWithNoPacksStaysOnTheStartScreen() throws Exception {
		// Writes a config that holds only a version. After updateConfig and updateUIData, center
		// finds no pack to play, and the scene stays StartScene.
		FileOutputStream out = new FileOutputStream(host.mMain.getCacheDir() + "/config.json");
		out.write("{\"version\": 9}".getBytes());
		out.close();
		LevelManager.getInstance().updateConfig();
		host.delegate().updateUIData();
		host.step("center");
		host.paint();
		assertTrue(host.delegate().scene instanceof StartScene);
	}

	@Test
	public void aboutOpensInfoSceneOrTheAboutPage() {
		for (String step : "up up right center".split(" ")) {
			host.step(step);
		}
		host.paint();
		assertTrue(host.delegate().scene instanceof InfoScene);
		host.step("back");
		host.paint();
		// Once an about URL is set, the same steps show an about dialog instead of leaving the
		// start scene.
		DataManager.getInstance().setAboutUrl("http://127.0.0.1/about.html");
		for (String step : "up up right center".split(" ")) {
			host.step(step);
		}
		assertTrue(host.delegate().scene instanceof StartScene);
		assertTrue(LaunchTest.dialogText().contains("关于"));
	}
}

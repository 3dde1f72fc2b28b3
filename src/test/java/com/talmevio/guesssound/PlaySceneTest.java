/*
 * Plays level 0 of pack 1 through GameDelegateImpl and a PlayScene. Answers are entered by tapping
 * text buttons, and gold is spent on hints. A further test checks that the sound player keeps a
 * single visualizer graph. Setup builds the answer as indexes into the scene's text buttons, using
 * LevelManager's tips. Helper methods turn taps and help-dialog choices into touch events, looper
 * runs and repaints.
 */
package com.talmevio.guesssound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.TextView;

import com.talmevio.util.PhoneUtils;
import com.talmevio.visualizer.VisualizerManage;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class PlaySceneTest {
	GameDelegateImpl game;
	PlayScene scene;
	DataManager data;
	LevelManager levels;
	/**
	 * An off-screen 1280x720 bitmap matches the configured screen size, so each paint lays out the
	 * buttons that the taps hit.
	 */
	Canvas canvas = new Canvas(Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888));
	int[] answer;

	@Before
	public void startLevel0() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
		game = (GameDelegateImpl) activity.mGameDelegate;
		data = DataManager.getInstance();
		levels = LevelManager.getInstance();
		assertTrue(levels.switchTo(1));
		levels.setPlayLevelIndex(0);
		game.replaceScene(GameDelegateImpl.SCENE_PLAY);
		game.onPaint(canvas);
		// The scene is read only after a paint, which lets the delegate carry out the switch to
		// the play scene.
		scene = (PlayScene) game.scene;
		answer = new int[levels.getAnswerLen()];
		for (int i = 0; i < answer.length; i++) {
			// getTipIdx is given the answer built so far, so answer[i] ends up as the text button
			// to tap for slot i.
			answer[i] = levels.getTipIdx(answer, i);
		}
	}

	private void tap(BaseButton b) {
		// Touches one pixel inside the button's corner and sends both DOWN and UP. The looper run
		// and the repaint then let the effects show.
		game.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, b.m_x + 1, b.m_y + 1, 0));
		game.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, b.m_x + 1, b.m_y + 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
		game.onPaint(canvas);
	}

	private void help(int buttonId) {
		tap(scene.helpButton);
		// Opens help and clicks one of its options by id. Going by the checks below, bt1 removes a
		// wrong text and bt2 fills the first slot.
		ShadowDialog.getLatestDialog().findViewById(buttonId).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Counts the removed text buttons and fails if any removed one belongs to the answer.
	 */
	private int removedCount() {
		int n = 0;
		for (int i = 0; i < PlayScene.TEXT_COUNT; i++) {
			if (scene.mRemoved[i]) {
				for (int a : answer) {
					assertFalse(i == a);
				}
				n++;
			}
		}
		return n;
	}

	@Test
	public void wrongAnswerKeepsLevelThenRightOnePaysTwoGold() throws Exception {
		// no login, so no sound URL: the scene says so and stays answerable
		for (int i = 0; i < 100 && !"声音加载失败，请检查网络".equals(ShadowToast.getTextOfLatestToast()); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("声音加载失败，请检查网络", ShadowToast.getTextOfLatestToast());

		String text = levels.getAnswerText();
		int wrong = 0;
		// Picks the first text button whose character differs from the first answer character, so
		// the entry has the right length but is wrong.
		while (text.charAt(wrong) == text.charAt(answer[0])) {
			wrong++;
		}
		tap(scene.mTextButtons[wrong]);
		for (int i = 1; i < answer.length; i++) {
			tap(scene.mTextButtons[answer[i]]);
		}
		// A complete wrong entry shows a toast, keeps the level unpassed and pays nothing.
		assertEquals("答案不对哦，再想想", ShadowToast.getTextOfLatestToast());
		assertFalse(levels.isLevelPassed(0));
		assertEquals(0, data.getScore());

		// Tapping a filled slot clears it to -1, so only that slot has to be typed again.
		tap(scene.mSlotButtons[0]);
		assertEquals(-1, scene.mSlots[0]);
		tap(scene.mTextButtons[answer[0]]);
		assertTrue(levels.isLevelPassed(0));
		// The right answer passes the level and pays 2 gold.
		assertEquals(2, data.getScore());

		// keys: the next button, then the following level
		game.onKeyDown();
		game.onKeyCenter();
		game.onPaint(canvas);
		assertEquals(1, levels.getPlayLevel());
		assertFalse(scene.mPassed);
		// Back is handled, so it returns true, and it requests the map scene.
		assertTrue(game.onKeyBack());
		assertEquals(GameDelegateImpl.SCENE_MAP, game.mNextScene);
	}

	@Test
	public void hintsCostGoldAndShortGoldOpensPayment() {
		// Starting from 20 gold, a tip costs 5, tapping the tip again costs nothing, a removal
		// costs 5 and filling a slot costs 10. That leaves 0.
		data.setScore(20);
		tap(scene.tipButton);
		assertEquals(15, data.getScore());
		TextView tip = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.d_title);
		assertEquals(levels.getTipText(), tip.getText().toString());
		tap(scene.tipButton);
		assertEquals(15, data.getScore());

		help(R.id.bt1);
		assertEquals(10, data.getScore());
		assertEquals(1, removedCount());

		help(R.id.bt2);
		assertEquals(0, data.getScore());
		assertEquals(answer[0], scene.mSlots[0]);
		assertTrue(scene.mFixed[0]);
		// A slot filled by help is fixed and ignores taps.
		tap(scene.mSlotButtons[0]);
		assertEquals(answer[0], scene.mSlots[0]);

		// With 0 gold, another removal opens the payment dialog instead, and it spends nothing and
		// removes nothing more.
		help(R.id.bt1);
		Dialog pay = ShadowDialog.getLatestDialog();
		assertTrue(pay.isShowing());
		assertNotNull(pay.findViewById(R.id.payitem2));
		assertEquals(0, data.getScore());
		assertEquals(1, removedCount());
	}

	@Test
	public void replayingTheSoundKeepsOneGraph() throws Exception {
		// a model whose player is never linked to a Visualizer, which Robolectric lacks
		ShadowBuild.setModel("M040");
		PhoneUtils.init(null, null);
		VisualizerManage.ENABLE_VISUALIZER = true;
		VisualizerManage sound = new VisualizerManage(RuntimeEnvironment.getApplication(), new Rect(0, 0, 100, 100));
		sound.setSound(new byte[] { 1 });
		// Registers the saved sound's path with ShadowMediaPlayer as 1000 ms long with no
		// preparation delay, so prepare and start succeed.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sound.getSoundPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
		assertTrue(sound.startPlay());
		sound.stopPlay();
		// Starting, stopping and starting again must leave a single renderer in the view's
		// mRenderers, which is read by reflection. This shows that a restart does not add another
		// graph.
		assertTrue(sound.startPlay());
		Field view = VisualizerManage.class.getDeclaredField("mView");
		view.setAccessible(true);
		Field renderers = view.getType().getDeclaredField("mRenderers");
		renderers.setAccessible(true);
		assertEquals(1, ((List<?>) renderers.get(view.get(sound))).size());
	}
}

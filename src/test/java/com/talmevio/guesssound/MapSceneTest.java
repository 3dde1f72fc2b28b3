/*
 * Walks a MapScene for pack 1 with levels 0 and 1 already passed. The selection starts on the
 * first open level. Closed levels and a box whose level is unpassed answer with toasts, and the
 * box pays out only once. Back and a touch on a node set the delegate's mNextScene, and an
 * InfoScene's back does the same.
 */
package com.talmevio.guesssound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MapSceneTest {
	@Test
	public void mapPlaysOpenLevelsPaysBoxOnceAndInfoGoesBack() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
		GameDelegateImpl game = (GameDelegateImpl) activity.mGameDelegate;
		DataManager data = DataManager.getInstance();
		LevelManager levels = LevelManager.getInstance();
		assertTrue(levels.switchTo(1));
		data.setLevelPassed(1, 0);
		data.setLevelPassed(1, 1);
		Canvas canvas = new Canvas(Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888));

		// nodes: level 0, 1, 2, box after 2, 3
		MapScene map = new MapScene(activity, 1280, 720, game);
		map.onStart();
		map.onPaint(canvas, new Paint());
		// The selection starts at index 2, the first unpassed level, because levels 0 and 1 are
		// passed.
		assertEquals(2, map.mSelIndex);
		// Two steps right reach node 4, which is level 3 and still closed; mNextScene of -1 shows
		// that no scene change was requested.
		map.onKeyRight();
		map.onKeyRight();
		map.onKeyCenter();
		assertEquals("请先完成前面的关卡", ShadowToast.getTextOfLatestToast());
		assertEquals(-1, game.mNextScene);

		// One step left is the box after level 2, which is refused while level 2 is unpassed.
		map.onKeyLeft();
		map.onKeyCenter();
		assertEquals("通过第3关后才能打开宝箱", ShadowToast.getTextOfLatestToast());
		data.setLevelPassed(1, 2);
		// The first press pays 10 gold. The second only reports that the box is already open, so
		// the score stays at 10.
		map.onKeyCenter();
		map.onKeyCenter();
		assertEquals("宝箱已经打开过了", ShadowToast.getTextOfLatestToast());
		assertEquals(10, data.getScore());

		map.onKeyBack();
		assertEquals(1, game.mNextScene);
		BaseButton node1 = map.mButtons[1];
		// A DOWN followed by an UP inside node 1 picks level 1 and requests scene 3.
		map.onTouchEvent(node1.m_x + 1, node1.m_y + 1, MotionEvent.ACTION_DOWN);
		map.onTouchEvent(node1.m_x + 1, node1.m_y + 1, MotionEvent.ACTION_UP);
		assertEquals(1, levels.getPlayLevel());
		assertEquals(3, game.mNextScene);

		InfoScene info = new InfoScene(activity, 1280, 720, game);
		info.onStart();
		info.onPaint(canvas, new Paint());
		info.onKeyBack();
		assertEquals(1, game.mNextScene);
	}
}

/*
 * Exercises three UI pieces without a running game. It covers BaseScrollList's key, paint and
 * touch handling, BaseScrollText's message queue as time passes on the main looper, and a
 * GameUtils dialog that back must not close.
 */
package com.talmevio.guesssound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.MotionEvent;

import com.talmevio.util.GameUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ControlsTest {
	@Test
	public void scrollListKeysTouchAndScrolling() {
		final List<Integer> painted = new ArrayList<Integer>();
		// The touch checks below, at x 150 and x 99, sit on either side of the first argument,
		// 100.
		BaseScrollList list = new BaseScrollList(100, 50, 300, 80, 100, 80);
		list.setBaseScrollListCallback(new BaseScrollList.BaseScrollListCallback() {
			public void updateUI() {
			}

			public void paintItem(Canvas canvas, int index, float x, float y, float w, float h, Paint paint) {
				painted.add(index);
			}
		});
		list.setItemCount(5);
		list.setSelect(0);
		// Key 0 at index 0 leaves the selection there. Later, six presses of key 2 starting from 1
		// stop at 4, the last of five items, so the selection is held inside the list.
		list.onKeyEvent(0);
		assertEquals(0, list.getSelect());
		list.onKeyEvent(2);
		list.onKeyEvent(1);
		list.onKeyEvent(3);
		assertEquals(1, list.getSelect());
		for (int i = 0; i < 6; i++) {
			list.onKeyEvent(2);
		}
		assertEquals(4, list.getSelect());

		list.onPaint(new Canvas(Bitmap.createBitmap(500, 200, Bitmap.Config.ARGB_8888)), new Paint());
		// After selecting 4, only rows 2 to 4 are painted, so the view has scrolled to keep the
		// selection in sight.
		assertEquals(Arrays.asList(2, 3, 4), painted);
		assertTrue(list.onTouchEvent(150, 60, MotionEvent.ACTION_DOWN));
		// The touch falls in the first painted row, which holds index 2, and selects it.
		assertEquals(2, list.getSelect());
		assertFalse(list.onTouchEvent(99, 60, MotionEvent.ACTION_DOWN));
	}

	@Test
	public void scrollTextShowsEachTextOnceThenTheNext() {
		final List<String> drawn = new ArrayList<String>();
		// This Canvas subclass records drawText calls instead of drawing, so the test can see
		// which text the strip shows.
		Canvas canvas = new Canvas() {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				drawn.add(text);
			}
		};
		BaseScrollText strip = new BaseScrollText(0, 0, 320, 10);
		// Painting with an empty queue draws nothing.
		strip.onPaint(canvas, null);
		assertTrue(drawn.isEmpty());
		strip.pushText("hello");
		strip.pushText("next");
		strip.onPaint(canvas, null);
		// One second of looper time is not enough for "hello" to leave, so both paints show it and
		// "next" waits its turn.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		strip.onPaint(canvas, null);
		assertEquals(Arrays.asList("hello", "hello"), drawn);

		drawn.clear();
		// After 60 more seconds, two paints give a single draw of "next" and no "hello", so a text
		// that has been shown does not come back.
		ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
		strip.onPaint(canvas, null);
		strip.onPaint(canvas, null);
		assertEquals(Arrays.asList("next"), drawn);
	}

	@Test
	public void nonCancelableDialogStaysOnBack() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The dialog is shown with false as its last argument, and the back press below must leave
		// it showing.
		GameUtils.showDialog(activity, "?", "确定", "取消", null, null, false);
		shadowOf(Looper.getMainLooper()).idle();
		Dialog d = ShadowDialog.getLatestDialog();
		d.onBackPressed();
		assertTrue(d.isShowing());
	}
}

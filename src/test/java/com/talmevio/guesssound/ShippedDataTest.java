package com.talmevio.guesssound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShippedDataTest {
	@Test
	public void everyShippedKeyDecodesToItsAnswer() {
		HashMap<Integer, String> answers = new HashMap<Integer, String>();
		String[] a = { "101小狗", "102猫咪", "103公鸡", "104青蛙", "201下雨", "202汽车喇叭", "203敲门声" };
		for (String s : a) {
			answers.put(Integer.parseInt(s.substring(0, 3)), s.substring(3));
		}
		Context ctx = RuntimeEnvironment.getApplication();
		DataManager data = DataManager.getInstance();
		data.init(ctx);
		LevelManager levels = LevelManager.getInstance();
		assertTrue(levels.init(ctx));
		assertEquals(10, levels.getLevelBoxReward(levels.getDefaultLevelType(), "2"));
		int checked = 0;
		for (LevelManager.ContentItem item : levels.getContentItems()) {
			if (levels.isLocked(item.type)) {
				data.setUnlocked(item.type);
			}
			assertTrue(levels.switchTo(item.type));
			for (int i = 0; i < levels.getLevelCount(); i++, checked++) {
				levels.setPlayLevelIndex(i);
				String answer = answers.get(levels.getCurrentSoundId());
				assertEquals(answer.length(), levels.getAnswerLen());
				assertTrue(answer, levels.compareAnswer(answer));
			}
		}
		assertEquals(answers.size(), checked);
	}

	@Test
	public void lockedPackOpensOnceItsDependIsPassedAndPlayResumesAfterTheLastPass() {
		Context ctx = RuntimeEnvironment.getApplication();
		DataManager.getInstance().init(ctx);
		LevelManager levels = LevelManager.getInstance();
		levels.init(ctx);
		assertFalse(levels.switchTo(2));
		assertTrue(levels.switchTo(1));
		levels.setToLastPlayLevel();
		assertEquals(0, levels.getPlayLevel());
		for (int i = 0; i < 3; i++) {
			levels.setLevelPassed(i);
		}
		assertTrue(levels.isLocked(2));
		levels.setToLastPlayLevel();
		assertEquals(3, levels.getPlayLevel());
		assertTrue(levels.isEndLevel());
		levels.setLevelPassed(3);
		levels.setToLastPlayLevel();
		assertEquals(3, levels.getPlayLevel());
		assertFalse(levels.isLocked(2));
	}
}

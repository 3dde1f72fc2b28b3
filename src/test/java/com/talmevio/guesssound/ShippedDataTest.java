/*
 * Checks the level packs shipped with the app through LevelManager and DataManager. It tests that
 * each level's stored answer matches the expected text, how a locked pack opens, and where play
 * resumes. It also tests that a pack whose subjects have mixed difficulties still deals each
 * subject only once.
 */
package com.talmevio.guesssound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.provider.Settings;

import com.talmevio.util.GameUtils;

import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShippedDataTest {
	@Test
	public void everyShippedKeyDecodesToItsAnswer() {
		HashMap<Integer, String> answers = new HashMap<Integer, String>();
		// Expected answers, keyed by the three-digit sound id at the start of each string. The
		// number of levels checked must equal the seven listed here.
		String[] a = { "101小狗", "102猫咪", "103公鸡", "104青蛙", "201下雨", "202汽车喇叭", "203敲门声" };
		for (String s : a) {
			answers.put(Integer.parseInt(s.substring(0, 3)), s.substring(3));
		}
		Context ctx = RuntimeEnvironment.getApplication();
		DataManager data = DataManager.getInstance();
		data.init(ctx);
		LevelManager levels = LevelManager.getInstance();
		assertTrue(levels.init(ctx));
		// The box after level "2" of the default pack pays 10 gold.
		assertEquals(10, levels.getLevelBoxReward(levels.getDefaultLevelType(), "2"));
		int checked = 0;
		for (LevelManager.ContentItem item : levels.getContentItems()) {
			// Locked packs are unlocked first, because switchTo refuses a locked pack, as the next
			// test shows.
			if (levels.isLocked(item.type)) {
				data.setUnlocked(item.type);
			}
			assertTrue(levels.switchTo(item.type));
			for (int i = 0; i < levels.getLevelCount(); i++, checked++) {
				levels.setPlayLevelIndex(i);
				String answer = answers.get(levels.getCurrentSoundId());
				assertEquals(answer.length(), levels.getAnswerLen());
				// compareAnswer must accept the text; the failure message names the answer that
				// was tried.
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
		// Pack 2 starts locked, so switching to it fails.
		assertFalse(levels.switchTo(2));
		assertTrue(levels.switchTo(1));
		// With nothing passed, play starts at level 0. Passing levels 0 to 2 moves it to 3, the
		// end level, yet pack 2 stays locked until level 3 is passed, and play then stays on 3.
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

	/** Levels 0-2 may take subject 3, the only one without a difficulty, which level 3 needs. */
	@Test
	public void packMixingDifficultiesDealsEverySubjectOnce() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
		// Reads the shipped pack1.dat, gives subjects 0 to 2 a diff of 1 and writes the result to
		// the cache dir, which the init below reads.
		JSONObject pack = new JSONObject(GameUtils.getData(ctx, "pack1.dat"));
		JSONArray subjects = pack.getJSONArray("subject");
		for (int i = 0; i < 3; i++) {
			subjects.getJSONObject(i).put("diff", 1);
		}
		FileOutputStream out = new FileOutputStream(ctx.getCacheDir() + "/pack1.dat");
		out.write(pack.toString().getBytes("UTF-8"));
		out.close();
		DataManager.getInstance().init(ctx);
		LevelManager levels = LevelManager.getInstance();
		levels.init(ctx);
		assertTrue(levels.switchTo(1));
		HashSet<Integer> dealt = new HashSet<Integer>();
		for (int i = 0; i < levels.getLevelCount(); i++) {
			levels.setPlayLevelIndex(i);
			dealt.add(levels.getCurrentSoundId());
		}
		// The four levels must get four different sound ids, so no subject is dealt twice even
		// when the difficulties differ.
		assertEquals(4, dealt.size());
	}
}

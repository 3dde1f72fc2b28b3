/*
 * Runs one guessing level at a time. A sound is fetched and played through a visualizer, and the
 * player fills the answer slots with characters from 24 tiles until checkAnswer matches the level
 * manager's answer. Level state lives in parallel arrays: mSlots holds a tile index per slot,
 * mUsed and mRemoved mark tiles, and mFixed marks slots filled by a hint. Touches and keys both
 * select from getControls and run callAction; hints cost coins through pay. A pass shows a result
 * panel whose next button moves on, and after the last level the finish picture appears.
 */
package com.talmevio.guesssound;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.talmevio.mmsdk.mmsdk;
import com.talmevio.util.DisplayUtil;
import com.talmevio.util.GameUtils;
import com.talmevio.util.SoundManager;
import com.talmevio.visualizer.VisualizerManage;

import java.util.ArrayList;

public class PlayScene extends Scene
{
	/**
	 * Three rows of eight tiles; a tile's index is also the index of its character in mText, so
	 * mText must have at least this many characters.
	 */
	static final int TEXT_COUNT = 24;

	BaseButton backButton;
	BaseButton playButton;
	BaseButton tipButton;
	BaseButton helpButton;
	BaseButton nextButton;
	BaseButton[] mTextButtons = new BaseButton[TEXT_COUNT];
	BaseButton[] mSlotButtons;

	private Bitmap bg;
	private Bitmap vbg;
	private Bitmap coin;
	private Bitmap textBg;
	private Bitmap textBgSel;
	private Bitmap play;
	private Bitmap playSel;
	private Bitmap stop;
	private Bitmap stopSel;
	private Bitmap showBg;
	private Bitmap finish;
	Paint textPaint;

	private float mCell;
	private Rect mSoundRect;
	private VisualizerManage mVisualizer;
	/**
	 * Load generation: each load or stop increments it, and a sound that arrives for an older
	 * value is dropped.
	 */
	private int mLoadId = 0;

	String mText;
	/**
	 * For each answer slot, the tile index placed in it, or -1 when the slot is empty.
	 */
	int[] mSlots;
	/**
	 * Slots filled by the hint help; clicking them does not clear them.
	 */
	boolean[] mFixed;
	/**
	 * Tiles currently in a slot; their character is not drawn on the tile.
	 */
	boolean[] mUsed;
	/**
	 * Tiles deleted by the delete help; they are neither drawn nor choosable.
	 */
	boolean[] mRemoved;
	boolean mPassed;
	/**
	 * Set after the last level's next button; startLevel does not clear it.
	 */
	boolean mFinished;

	public PlayScene(Context context,
			int vScreenWidth, int vScreenHeight, GameDelegate callback) {
		super(context, vScreenWidth, vScreenHeight, callback);
	}

	@Override
	public void onStart() {
		super.onStart();

		textPaint = new Paint();
		textPaint.setTypeface(Typeface.create("宋体", Typeface.BOLD));
		textPaint.setAntiAlias(true);

		float resScale = mResScale;
		// Sizes follow m_ScreenSize. mCell, the side of a tile or slot, is a tenth of it; offset,
		// the margin of the back, tip and help buttons, is a sixty-fourth.
		float offset = m_ScreenSize / 64.0f;
		mCell = m_ScreenSize / 10.0f;

		bg = mBitmapPool.addBitmap(R.drawable.bg, (int)m_ScreenWidth, (int)m_ScreenHeight, true);
		coin = mBitmapPool.addBitmap(R.drawable.game_coin, 0.5f * resScale);
		textBg = mBitmapPool.addBitmap(R.drawable.text_bg, (int)mCell, (int)mCell);
		textBgSel = mBitmapPool.addBitmap(R.drawable.text_bg_sel, (int)mCell, (int)mCell);
		play = mBitmapPool.addBitmap(R.drawable.play, 0.8f * resScale);
		playSel = mBitmapPool.addBitmap(R.drawable.play_sel, 0.8f * resScale);
		stop = mBitmapPool.addBitmap(R.drawable.stop, 0.8f * resScale);
		stopSel = mBitmapPool.addBitmap(R.drawable.stop_sel, 0.8f * resScale);
		showBg = mBitmapPool.addBitmap(R.drawable.show_bg,
				(int)(m_ScreenWidth * 0.6f), (int)(m_ScreenHeight * 0.7f));
		finish = mBitmapPool.addBitmap(R.drawable.finish, resScale);

		mSoundRect = new Rect((int)(m_ScreenWidth * 0.3f), (int)(m_ScreenHeight * 0.12f),
				(int)(m_ScreenWidth * 0.7f), (int)(m_ScreenHeight * 0.3f));
		vbg = mBitmapPool.addBitmap(R.drawable.vbg, mSoundRect.width(), mSoundRect.height());

		Bitmap back = mBitmapPool.addBitmap(R.drawable.back, 0.8f * resScale);
		backButton = new BaseButton(back, offset, offset);
		backButton.setSelectBitmap(mBitmapPool.addBitmap(R.drawable.back_s, 0.8f * resScale));

		playButton = new BaseButton(play, m_ScreenWidth * 0.72f, mSoundRect.centerY() - play.getHeight() / 2);
		playButton.setSelectBitmap(playSel);

		Bitmap tip = mBitmapPool.addBitmap(R.drawable.tip, resScale);
		tipButton = new BaseButton(tip, m_ScreenWidth / 2.0f - tip.getWidth() - offset,
				m_ScreenHeight * 0.86f);
		tipButton.setSelectBitmap(mBitmapPool.addBitmap(R.drawable.tip_s, resScale));

		helpButton = new BaseButton(mBitmapPool.addBitmap(R.drawable.help, resScale),
				m_ScreenWidth / 2.0f + offset, m_ScreenHeight * 0.86f);
		helpButton.setSelectBitmap(mBitmapPool.addBitmap(R.drawable.help_s, resScale));

		Bitmap next = mBitmapPool.addBitmap(R.drawable.next, resScale);
		nextButton = new BaseButton(next, (m_ScreenWidth - next.getWidth()) / 2.0f,
				m_ScreenHeight * 0.8f - next.getHeight() / 2);
		nextButton.setSelectBitmap(mBitmapPool.addBitmap(R.drawable.next_p, resScale));

		// Tiles are spaced 1.15 cells apart and each row of eight is centred. If mCell is 72, the
		// gap is 82.8, and the first column starts at (1280 - 662.4) / 2 = 308.8 on a 1280 wide
		// screen.
		float gap = mCell * 1.15f;
		for (int i = 0; i < TEXT_COUNT; i++) {
			mTextButtons[i] = newTextButton((m_ScreenWidth - 8 * gap) / 2.0f + (i % 8) * gap,
					m_ScreenHeight * 0.48f + (i / 8) * gap);
		}

		startLevel();
	}

	private BaseButton newTextButton(float x, float y) {
		BaseButton button = new BaseButton(textBg, x, y);
		button.setSelectBitmap(textBgSel);
		return button;
	}

	/**
	 * Resets the slots and tile marks for the level now set in the level manager and builds one
	 * centred slot button per answer character. It then puts the key focus on the first tile and
	 * starts loading the sound.
	 */
	private void startLevel() {
		mPassed = false;
		mText = mLevelManager.getAnswerText();
		int len = mLevelManager.getAnswerLen();
		mSlots = new int[len];
		mFixed = new boolean[len];
		mUsed = new boolean[TEXT_COUNT];
		mRemoved = new boolean[TEXT_COUNT];
		mSlotButtons = new BaseButton[len];
		float gap = mCell * 1.15f;
		for (int i = 0; i < len; i++) {
			mSlots[i] = -1;
			mSlotButtons[i] = newTextButton((m_ScreenWidth - len * gap) / 2.0f + i * gap,
					m_ScreenHeight * 0.34f);
		}
		doChangeSelectButton(mTextButtons[0]);
		loadSound();
	}

	private void loadSound() {
		// For example, say a load captured as 3 is pending when next is pressed. stopSound makes
		// mLoadId 4 and the new level's load makes it 5, so when load 3 returns it is dropped.
		final int loadId = ++mLoadId;
		final String url = ProtocolManager.getInstance().getSoundUrl(mLevelManager.getCurrentSoundId());
		GameUtils.runOnNewThread(new Runnable() {
			@Override
			public void run() {
				// A null URL counts as a failed load and shows the network message on the UI
				// thread.
				final byte[] data = url == null ? null : GameUtils.getMp3Data(m_context, url);
				m_scene_callback.runOnUIThread(new Runnable() {
					@Override
					public void run() {
						if (loadId != mLoadId) {
							return;
						}
						if (data == null) {
							showInfo("声音加载失败，请检查网络");
						} else {
							mVisualizer = new VisualizerManage(m_context, mSoundRect);
							mVisualizer.setSound(data);
							mVisualizer.startPlay();
						}
					}
				});
			}
		});
	}

	private void stopSound() {
		// Bumping the id first makes any load still in flight be ignored when it completes.
		mLoadId++;
		if (mVisualizer != null) {
			mVisualizer.stopPlay();
			mVisualizer.cleanUp();
			mVisualizer = null;
		}
	}

	@Override
	public void onPause() {
		stopSound();
	}

	@Override
	public void onStop() {
		stopSound();
		super.onStop();
	}

	/** The choosable controls; the first one is where the keys start after a touch. */
	private ArrayList<BaseButton> getControls() {
		ArrayList<BaseButton> list = new ArrayList<BaseButton>();
		// After a pass or at the end, only next and back remain choosable. Otherwise the list
		// runs: every tile not removed, the slots, play, tip, help, and always back last.
		if (mPassed || mFinished) {
			list.add(nextButton);
		} else {
			for (int i = 0; i < TEXT_COUNT; i++) {
				if (!mRemoved[i]) {
					list.add(mTextButtons[i]);
				}
			}
			for (BaseButton b : mSlotButtons) {
				list.add(b);
			}
			list.add(playButton);
			list.add(tipButton);
			list.add(helpButton);
		}
		list.add(backButton);
		return list;
	}

	@Override
	public boolean onTouchEvent(float x, float y, int action) {
		BaseButton hit = null;
		// The first hit in getControls order wins, so a tile takes precedence over any overlapping
		// control later in the list.
		for (BaseButton b : getControls()) {
			if (b.onTouchEvent(x, y, action)) {
				hit = b;
				break;
			}
		}
		if (hit != null) {
			if (action == MotionEvent.ACTION_DOWN) {
				doChangeSelectButton(hit);
			} else if (action == MotionEvent.ACTION_UP && m_selectButton == hit) {
				callAction(hit);
			}
		} else {
			doClearSelectButton();
		}

		if (action == MotionEvent.ACTION_UP) {
			doClearSelectButton();
		}
		return super.onTouchEvent(x, y, action);
	}

	private static float centerX(BaseButton b) {
		// Uses the button's own width when it is positive, else the width of its bitmap.
		return b.m_x + (b.m_width > 0 ? b.m_width : b.bitmap.getWidth()) / 2.0f;
	}

	private static float centerY(BaseButton b) {
		return b.m_y + (b.m_height > 0 ? b.m_height : b.bitmap.getHeight()) / 2.0f;
	}

	/** Selects the nearest control lying in the direction (dx, dy). */
	private void keyMove(int dx, int dy) {
		ArrayList<BaseButton> controls = getControls();
		BaseButton cur = (BaseButton) m_selectButton;
		// With nothing selected, the first key press only selects the first control.
		if (cur == null) {
			doChangeSelectButton(controls.get(0));
			return;
		}
		BaseButton best = null;
		float bestDistance = 0;
		for (BaseButton b : controls) {
			float ox = centerX(b) - centerX(cur);
			float oy = centerY(b) - centerY(cur);
			// along is the offset projected on the direction and must exceed one pixel, so
			// controls level with or behind the current one are skipped; the sideways offset
			// counts three times. Moving right from (100,100), a control at (180,100) scores 80
			// and one at (150,160) scores 50 + 3 × 60 = 230, so the first wins. With no candidate,
			// the selection stays.
			float along = ox * dx + oy * dy;
			if (along > 1) {
				float distance = along + 3 * Math.abs(ox * dy + oy * dx);
				if (best == null || distance < bestDistance) {
					best = b;
					bestDistance = distance;
				}
			}
		}
		if (best != null) {
			doChangeSelectButton(best);
		}
	}

	private void callAction(BaseControl c) {
		if (c == backButton) {
			m_scene_callback.replaceScene(GameDelegateImpl.SCENE_MAP);
		} else if (c == nextButton) {
			// Once finished, next returns to the map. At the last level it shows the finish
			// picture; otherwise it advances the play level and rebuilds the level state. The
			// sound is stopped first so the old load is dropped.
			if (mFinished) {
				m_scene_callback.replaceScene(GameDelegateImpl.SCENE_MAP);
			} else if (mLevelManager.isEndLevel()) {
				stopSound();
				mFinished = true;
			} else {
				stopSound();
				mLevelManager.setPlayLevelIndex(mLevelManager.getPlayLevel() + 1);
				startLevel();
			}
		} else if (c == playButton) {
			// With no visualizer, as after a failed load, play fetches the sound again; otherwise
			// it toggles playback.
			if (mVisualizer == null) {
				loadSound();
			} else if (mVisualizer.isPlay()) {
				mVisualizer.stopPlay();
			} else {
				mVisualizer.startPlay();
			}
		} else if (c == tipButton) {
			// A tip already bought for this level is shown again for free. Otherwise it costs 5
			// coins, and when pay fails the payment dialog opens instead.
			if (mLevelManager.isCurrentLevelTipped() || pay(5)) {
				mLevelManager.setCurrentLevelTipped();
				GameUtils.showOk(m_context, mLevelManager.getTipText());
			}
		} else if (c == helpButton) {
			m_scene_callback.runOnUIThread(new Runnable() {
				@Override
				public void run() {
					showHelpDialog();
				}
			});
		}
		// These loops run for any control but match only slot and tile buttons. A slot returns its
		// unfixed tile to the pool; a free tile goes to the first empty slot.
		for (int i = 0; i < mSlots.length; i++) {
			if (c == mSlotButtons[i] && mSlots[i] >= 0 && !mFixed[i]) {
				mUsed[mSlots[i]] = false;
				mSlots[i] = -1;
			}
		}
		for (int i = 0; i < TEXT_COUNT; i++) {
			if (c == mTextButtons[i] && !mUsed[i] && !mRemoved[i]) {
				pick(i);
			}
		}
	}

	private void pick(int index) {
		// With every slot full, the pick is ignored. Otherwise the tile takes the leftmost empty
		// slot and checkAnswer runs.
		for (int i = 0; i < mSlots.length; i++) {
			if (mSlots[i] < 0) {
				mSlots[i] = index;
				mUsed[index] = true;
				SoundManager.playSound(m_context, 1, 0);
				checkAnswer();
				return;
			}
		}
	}

	private void checkAnswer() {
		String answer = "";
		for (int i = 0; i < mSlots.length; i++) {
			// The answer is checked only once every slot is filled. It is made of the chosen
			// tiles' characters in slot order; tiles 5 and 12 in two slots give characters 5 and
			// 12 of mText.
			if (mSlots[i] < 0) {
				return;
			}
			answer += mText.substring(mSlots[i], mSlots[i] + 1);
		}
		// On a match, the level is marked passed, 2 coins are added, the focus moves to next and
		// the callback is asked to show an advert. A wrong answer plays sound 2 and leaves the
		// slots as they are.
		if (mLevelManager.compareAnswer(answer)) {
			mLevelManager.setLevelPassed(mLevelManager.getPlayLevel());
			mDataManager.addScore(2);
			SoundManager.playSound(m_context, 3, 0);
			mPassed = true;
			doChangeSelectButton(nextButton);
			m_scene_callback.showAdv();
		} else {
			SoundManager.playSound(m_context, 2, 0);
			showInfo("答案不对哦，再想想");
		}
	}

	private boolean pay(int gold) {
		// Too few coins opens the payment dialog and charges nothing; otherwise the cost is taken
		// from the score.
		if (mDataManager.getScore() < gold) {
			m_scene_callback.runOnUIThread(new Runnable() {
				@Override
				public void run() {
					PaymentDialog.showPay(m_context, m_scene_callback);
				}
			});
			return false;
		}
		mDataManager.useScore(gold);
		return true;
	}

	private void showHelpDialog() {
		View view = LayoutInflater.from(m_context).inflate(R.layout.help, null);
		((TextView) view.findViewById(R.id.title)).setText(mLevelManager.getHelpText());
		// Each of the three buttons dismisses the dialog, then runs doHelp with its own id on the
		// UI thread.
		final AlertDialog dialog = new AlertDialog.Builder(m_context).setView(view).create();
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				dialog.dismiss();
				m_scene_callback.runOnUIThread(new Runnable() {
					@Override
					public void run() {
						doHelp(v.getId());
					}
				});
			}
		};
		view.findViewById(R.id.bt1).setOnClickListener(listener);
		view.findViewById(R.id.bt2).setOnClickListener(listener);
		view.findViewById(R.id.bt3).setOnClickListener(listener);
		dialog.show();
	}

	private void doHelp(int id) {
		if (id == R.id.bt1) {
			// The removed tiles' indices are packed at the front of the array, and count tells how
			// many are valid; from these the level manager picks the next tile to delete.
			int[] removed = new int[TEXT_COUNT];
			int count = 0;
			for (int i = 0; i < TEXT_COUNT; i++) {
				if (mRemoved[i]) {
					removed[count++] = i;
				}
			}
			int index = mLevelManager.getDeleteIdx(removed, count);
			// The index is checked before paying, so nothing is charged when no tile is left to
			// delete. A deleted tile that sits in a slot is taken out of it.
			if (index >= 0 && pay(5)) {
				mRemoved[index] = true;
				for (int i = 0; i < mSlots.length; i++) {
					if (mSlots[i] == index) {
						mSlots[i] = -1;
						mUsed[index] = false;
					}
				}
			}
		} else if (id == R.id.bt2) {
			int count = 0;
			int[] tipped = new int[mSlots.length];
			// count is the number of slots, from the left, already fixed by hints, and tipped
			// lists their tiles; the hint fills slot count next.
			while (count < mSlots.length && mFixed[count]) {
				tipped[count] = mSlots[count];
				count++;
			}
			int index = mLevelManager.getTipIdx(tipped, count);
			if (index >= 0 && pay(10)) {
				// The hinted tile is taken out of any other slot, and a different tile already in
				// the target slot is freed. The slot then becomes fixed and the answer is checked
				// again. This hint costs 10 coins.
				for (int i = 0; i < mSlots.length; i++) {
					if (mSlots[i] == index) {
						mSlots[i] = -1;
					}
				}
				if (mSlots[count] >= 0) {
					mUsed[mSlots[count]] = false;
				}
				mSlots[count] = index;
				mUsed[index] = true;
				mFixed[count] = true;
				checkAnswer();
			}
		} else {
			// The third button sends the sound URL, the type name and a fixed question through
			// MainActivity.sMMSdk.
			String url = ProtocolManager.getInstance().getSoundUrl(mLevelManager.getCurrentSoundId());
			Bitmap icon = BitmapFactory.decodeResource(m_context.getResources(), R.drawable.ic);
			MainActivity.sMMSdk.sendWXMusic(url, url, mLevelManager.getCurrentTypeName(),
					"这是什么声音？快来帮我猜一猜！", icon, mmsdk.WXSceneSession,
					"music" + System.currentTimeMillis());
		}
	}

	private void drawChar(Canvas canvas, BaseButton b, int index, int color) {
		textPaint.setColor(color);
		textPaint.setTextSize(mCell * 0.6f);
		// Draws the character of mText at the tile index, centred in an mCell square at the
		// button's corner.
		DisplayUtil.drawText(new RectF(b.m_x, b.m_y, b.m_x + mCell, b.m_y + mCell),
				mText.substring(index, index + 1), textPaint, Paint.Align.CENTER, 0, canvas);
	}

	private void drawLines(Canvas canvas, String text, RectF rect) {
		float lineHeight = textPaint.getTextSize() * 1.4f;
		float y = rect.top;
		int start = 0;
		while (start < text.length()) {
			// breakText returns how many characters fit the rect's width, so each line holds as
			// much as fits. Lines are 1.4 text sizes apart and start at the rect's top.
			int n = textPaint.breakText(text, start, text.length(), true, rect.width(), null);
			DisplayUtil.drawText(new RectF(rect.left, y, rect.right, y + lineHeight),
					text.substring(start, start + n), textPaint, Paint.Align.CENTER, 0, canvas);
			start += n;
			y += lineHeight;
		}
	}

	@Override
	public void onPaint(Canvas canvas, Paint paint) {
		canvas.drawBitmap(bg, 0, 0, null);
		// The finish screen shows only the background, the finish picture and the next button.
		if (mFinished) {
			canvas.drawBitmap(finish, (m_ScreenWidth - finish.getWidth()) / 2.0f,
					(m_ScreenHeight - finish.getHeight()) / 2.0f, null);
			nextButton.onPaint(canvas, paint);
			return;
		}
		backButton.onPaint(canvas, paint);

		int level = mLevelManager.getPlayLevel();
		textPaint.setColor(Color.rgb(6, 142, 210));
		textPaint.setTextSize(20 * m_ScreenSize / ART_SIZE);
		// The title shows the type name with the 1-based level over the level count.
		DisplayUtil.drawText(new RectF(0, 0, m_ScreenWidth, m_ScreenHeight / 10.0f),
				mLevelManager.getCurrentTypeName() + "  第" + (level + 1) + "/" + mLevelManager.getLevelCount() + "关",
				textPaint, Paint.Align.CENTER, 0, canvas);

		float coinX = m_ScreenWidth * 0.82f;
		float coinY = (m_ScreenHeight / 10.0f - coin.getHeight()) / 2.0f;
		canvas.drawBitmap(coin, coinX, coinY, null);
		textPaint.setColor(Color.rgb(255, 200, 0));
		DisplayUtil.drawText(new RectF(coinX + coin.getWidth() * 1.2f, coinY, m_ScreenWidth, coinY + coin.getHeight()),
				String.valueOf(mDataManager.getScore()), textPaint, Paint.Align.LEFT, 0, canvas);

		canvas.drawBitmap(vbg, mSoundRect.left, mSoundRect.top, null);
		boolean playing = mVisualizer != null && mVisualizer.isPlay();
		if (playing) {
			mVisualizer.onDraw(canvas);
		}
		// State 1 means playing; the button swaps to the stop bitmaps only when the state changes.
		int state = playing ? 1 : 0;
		if (playButton.getState() != state) {
			playButton.setState(state, playing ? stop : play, playing ? stopSel : playSel);
		}
		playButton.onPaint(canvas, paint);

		for (int i = 0; i < mSlots.length; i++) {
			mSlotButtons[i].onPaint(canvas, paint);
			if (mSlots[i] >= 0) {
				// Characters placed by a hint are drawn green, ones placed by the player white.
				drawChar(canvas, mSlotButtons[i], mSlots[i], mFixed[i] ? Color.rgb(0, 200, 0) : Color.WHITE);
			}
		}
		for (int i = 0; i < TEXT_COUNT; i++) {
			if (!mRemoved[i]) {
				mTextButtons[i].onPaint(canvas, paint);
				// A used tile keeps its background, but its character is drawn only in its slot.
				if (!mUsed[i]) {
					drawChar(canvas, mTextButtons[i], i, Color.WHITE);
				}
			}
		}
		tipButton.onPaint(canvas, paint);
		helpButton.onPaint(canvas, paint);

		// After a pass, the result panel covers the board. It shows the show text in its top
		// fifth, the wrapped result text from a quarter down, and the next button.
		if (mPassed) {
			float x = (m_ScreenWidth - showBg.getWidth()) / 2.0f;
			float y = (m_ScreenHeight - showBg.getHeight()) / 2.0f;
			canvas.drawBitmap(showBg, x, y, null);
			textPaint.setColor(Color.rgb(255, 126, 0));
			textPaint.setTextSize(24 * m_ScreenSize / ART_SIZE);
			DisplayUtil.drawText(new RectF(x, y, x + showBg.getWidth(), y + showBg.getHeight() / 5.0f),
					mLevelManager.getShowText(), textPaint, Paint.Align.CENTER, 0, canvas);
			textPaint.setColor(Color.WHITE);
			textPaint.setTextSize(14 * m_ScreenSize / ART_SIZE);
			drawLines(canvas, mLevelManager.getResultText(), new RectF(x + mCell / 2, y + showBg.getHeight() / 4.0f,
					x + showBg.getWidth() - mCell / 2, y + showBg.getHeight()));
			nextButton.onPaint(canvas, paint);
		}
	}

	@Override
	public boolean onKeyBack() {
		m_scene_callback.replaceScene(GameDelegateImpl.SCENE_MAP);
		return true;
	}

	@Override
	public boolean onKeyLeft() {
		keyMove(-1, 0);
		return true;
	}

	@Override
	public boolean onKeyRight() {
		keyMove(1, 0);
		return true;
	}

	@Override
	public boolean onKeyUp() {
		keyMove(0, -1);
		return true;
	}

	@Override
	public boolean onKeyDown() {
		keyMove(0, 1);
		return true;
	}

	@Override
	public boolean onKeyCenter() {
		// Center acts on whichever control holds the selection; with none selected it does
		// nothing.
		if (m_selectButton != null) {
			callAction(m_selectButton);
		}
		return true;
	}
}

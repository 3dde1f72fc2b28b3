/*
 * Shows the current type's levels as a grid of nodes, eight per row. onStart lists each level,
 * followed by a box node when that level has a box reward, sizes the cells, places one button per
 * node and focuses the last played level. Keys move mSelIndex through the list order; touches
 * select on press and act on release. callAction then starts a playable level, explains why it
 * cannot, or opens a box once for its coins.
 */
package com.talmevio.guesssound;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.talmevio.util.DisplayUtil;
import com.talmevio.util.SoundManager;

import java.util.ArrayList;

public class MapScene extends Scene
{
	/**
	 * COLS is also the step used by the up and down keys.
	 */
	static final int COLS = 8;

	private Bitmap bg;
	private Bitmap map_title;
	private Bitmap coin;
	private Bitmap focus;
	private Bitmap levelClosed;
	private Bitmap levelPassed;
	private Bitmap levelNext;
	private Bitmap box;
	private Bitmap boxOpen;
	Paint textPaint;

	// One entry per node in map order: the level, and for a box node the reward (else -1).
	private ArrayList<int[]> mNodes = new ArrayList<int[]>();
	BaseButton[] mButtons;
	/**
	 * Index into mNodes and mButtons of the node with key focus, which is drawn with the focus
	 * frame.
	 */
	int mSelIndex = 0;

	public MapScene(Context context,
			int vScreenWidth, int vScreenHeight, GameDelegate callback) {
		super(context, vScreenWidth, vScreenHeight, callback);
	}

	@Override
	public void onStart() {
		super.onStart();

		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setColor(Color.WHITE);

		bg = mBitmapPool.addBitmap(R.drawable.map_bg,
				(int)m_ScreenWidth, (int)m_ScreenHeight, true);
		map_title = mBitmapPool.addBitmap(R.drawable.map_title,
				(int)m_ScreenWidth, (int)m_ScreenHeight / 8, true);
		coin = mBitmapPool.addBitmap(R.drawable.game_coin, 0.5f * mResScale);

		int type = mLevelManager.getCurrentType();
		int count = mLevelManager.getLevelCount();
		// For example, levels 0 to 2 with a box only after level 1 give the nodes {0,-1}, {1,-1},
		// {1,reward}, {2,-1}.
		for (int i = 0; i < count; i++) {
			mNodes.add(new int[] {i, -1});
			int reward = mLevelManager.getLevelBoxReward(type, String.valueOf(i));
			if (reward >= 0) {
				mNodes.add(new int[] {i, reward});
			}
		}

		// At least four rows are laid out, so small maps keep large cells; 23 nodes need
		// ceil(23/8) = 3 rows but get 4. On a 1280 by 720 screen with a 90 pixel title, this gives
		// 160 by 157.5 cells and 110 pixel buttons.
		int rows = Math.max(4, (mNodes.size() + COLS - 1) / COLS);
		float top = map_title.getHeight();
		float cellWidth = m_ScreenWidth / COLS;
		float cellHeight = (m_ScreenHeight - top) / rows;
		int size = (int)(Math.min(cellWidth, cellHeight) * 0.7f);

		levelClosed = mBitmapPool.addBitmap(R.drawable.level_bg, size, size);
		levelPassed = mBitmapPool.addBitmap(R.drawable.level_bg1, size, size);
		levelNext = mBitmapPool.addBitmap(R.drawable.map_playbg, size, size);
		box = mBitmapPool.addBitmap(R.drawable.map_box, size, size);
		boxOpen = mBitmapPool.addBitmap(R.drawable.map_box_open, size, size);
		// The focus frame is a quarter larger than a button and is drawn an eighth of a button up
		// and left, which centres it on the button.
		focus = mBitmapPool.addBitmap(R.drawable.start_item_focus, size * 5 / 4, size * 5 / 4);

		mButtons = new BaseButton[mNodes.size()];
		for (int n = 0; n < mButtons.length; n++) {
			mButtons[n] = new BaseButton(levelClosed,
					(n % COLS) * cellWidth + (cellWidth - size) / 2.0f,
					top + (n / COLS) * cellHeight + (cellHeight - size) / 2.0f);
		}

		mLevelManager.setToLastPlayLevel();
		int level = mLevelManager.getPlayLevel();
		// Only level nodes match, never the box node of the same level. If no node matches, the
		// focus stays at 0.
		for (int n = 0; n < mButtons.length; n++) {
			if (mNodes.get(n)[0] == level && mNodes.get(n)[1] < 0) {
				mSelIndex = n;
			}
		}
	}

	@Override
	public void onPaint(Canvas canvas, Paint paint) {
		canvas.drawBitmap(bg, 0, 0, null);
		canvas.drawBitmap(map_title, 0, 0, null);

		float titleHeight = map_title.getHeight();
		textPaint.setTextSize(titleHeight / 2);
		DisplayUtil.drawText(new RectF(0, 0, m_ScreenWidth, titleHeight),
				mLevelManager.getCurrentTypeName(), textPaint, Paint.Align.CENTER, 0, canvas);
		float coinX = m_ScreenWidth * 3 / 4;
		canvas.drawBitmap(coin, coinX, (titleHeight - coin.getHeight()) / 2, null);
		DisplayUtil.drawText(new RectF(coinX + coin.getWidth() * 9 / 8, 0, m_ScreenWidth, titleHeight),
				"x" + mDataManager.getScore(), textPaint, Paint.Align.LEFT, 0, canvas);

		textPaint.setTextSize(levelClosed.getHeight() / 3);
		for (int n = 0; n < mButtons.length; n++) {
			BaseButton button = mButtons[n];
			int level = mNodes.get(n)[0];
			if (n == mSelIndex) {
				canvas.drawBitmap(focus, button.m_x - levelClosed.getWidth() / 8,
						button.m_y - levelClosed.getHeight() / 8, null);
			}
			if (mNodes.get(n)[1] >= 0) {
				button.setState(0, mLevelManager.isBoxOpened(level) ? boxOpen : box);
				button.onPaint(canvas, textPaint);
			} else {
				// Uses the passed picture for a passed level and the playable picture when the
				// previous level is passed; otherwise the level is shown closed.
				button.setState(0, mLevelManager.isLevelPassed(level) ? levelPassed
						: mLevelManager.isLevelPassed(level - 1) ? levelNext : levelClosed);
				button.onPaint(canvas, textPaint);
				DisplayUtil.drawText(new RectF(button.m_x, button.m_y,
						button.m_x + levelClosed.getWidth(), button.m_y + levelClosed.getHeight()),
						String.valueOf(level + 1), textPaint, Paint.Align.CENTER, 0, canvas);
			}
		}
	}

	@Override
	public boolean onTouchEvent(float x, float y, int action) {
		BaseButton hit = null;
		for (int n = 0; n < mButtons.length; n++) {
			if (mButtons[n].onTouchEvent(x, y, action)) {
				hit = mButtons[n];
				if (action == MotionEvent.ACTION_DOWN) {
					mSelIndex = n;
					doChangeSelectButton(hit);
				} else if (action == MotionEvent.ACTION_UP && m_selectButton == hit) {
					callAction(n);
				}
			}
		}
		// The touch highlight is cleared on a miss and after every release; mSelIndex keeps the
		// key focus.
		if (hit == null || action == MotionEvent.ACTION_UP) {
			doClearSelectButton();
		}
		return super.onTouchEvent(x, y, action);
	}

	private void callAction(int n) {
		int level = mNodes.get(n)[0];
		int reward = mNodes.get(n)[1];
		if (reward < 0) {
			// A level can be played once it or the level before it is passed. Otherwise a message
			// asks the player to finish the earlier levels first.
			if (mLevelManager.isLevelPassed(level) || mLevelManager.isLevelPassed(level - 1)) {
				mLevelManager.setPlayLevelIndex(level);
				m_scene_callback.replaceScene(GameDelegateImpl.SCENE_PLAY);
			} else {
				showInfo("请先完成前面的关卡");
			}
		} else if (mLevelManager.isBoxOpened(level)) {
			showInfo("宝箱已经打开过了");
		} else if (!mLevelManager.isLevelPassed(level)) {
			showInfo("通过第" + (level + 1) + "关后才能打开宝箱");
		} else {
			mDataManager.addScore(reward);
			mLevelManager.setBoxOpened(level);
			SoundManager.playSound(m_context, 3, 0);
			showInfo("恭喜获得" + reward + "个金币");
		}
	}

	private void keyMove(int step) {
		// Moves through the list order, so left and right run on across row ends. A step beyond
		// either end is ignored; for example, up from node 3 would give -5 and keeps the focus
		// where it is.
		int n = mSelIndex + step;
		if (n >= 0 && n < mButtons.length) {
			mSelIndex = n;
		}
	}

	@Override
	public boolean onKeyLeft() {
		keyMove(-1);
		return true;
	}

	@Override
	public boolean onKeyRight() {
		keyMove(1);
		return true;
	}

	@Override
	public boolean onKeyUp() {
		keyMove(-COLS);
		return true;
	}

	@Override
	public boolean onKeyDown() {
		keyMove(COLS);
		return true;
	}

	@Override
	public boolean onKeyCenter() {
		callAction(mSelIndex);
		return true;
	}

	@Override
	public boolean onKeyBack() {
		m_scene_callback.replaceScene(GameDelegateImpl.SCENE_START);
		return true;
	}
}

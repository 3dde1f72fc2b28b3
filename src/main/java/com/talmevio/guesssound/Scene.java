package com.talmevio.guesssound;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * One screen of the game. GameDelegateImpl creates it, starts it, paints it and hands it the keys
 * and touches; a key handler returns false when the scene leaves that key to the activity.
 */
public abstract class Scene {
	/** The smaller screen side the art is made for. */
	static final float ART_SIZE = 480.0f;

	protected Context m_context;
	protected float m_ScreenWidth;
	protected float m_ScreenHeight;
	protected float m_ScreenSize;
	protected float mResScale;
	protected BitmapPool mBitmapPool;
	protected GameDelegate m_scene_callback;
	protected BaseControl m_selectButton;
	protected DataManager mDataManager;
	protected LevelManager mLevelManager;

	public Scene(Context context, int screenWidth, int screenHeight, GameDelegate callback) {
		m_context = context;
		m_ScreenWidth = screenWidth;
		m_ScreenHeight = screenHeight;
		m_ScreenSize = Math.min(screenWidth, screenHeight);
		mResScale = m_ScreenSize / ART_SIZE;
		m_scene_callback = callback;
		mBitmapPool = new BitmapPool(context);
		mDataManager = DataManager.getInstance();
		mLevelManager = LevelManager.getInstance();
	}

	public void onStart() {
	}

	public void onStop() {
		mBitmapPool.release();
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public abstract void onPaint(Canvas canvas, Paint paint);

	public boolean onTouchEvent(float x, float y, int action) {
		return false;
	}

	public void updateUIData() {
	}

	public boolean onKeyBack() {
		return false;
	}

	public boolean onKeyLeft() {
		return false;
	}

	public boolean onKeyRight() {
		return false;
	}

	public boolean onKeyUp() {
		return false;
	}

	public boolean onKeyDown() {
		return false;
	}

	public boolean onKeyCenter() {
		return false;
	}

	public void doChangeSelectButton(BaseControl control) {
		if (m_selectButton != control) {
			doClearSelectButton();
			m_selectButton = control;
			if (control != null) {
				control.onChangeSelect(true);
			}
		}
	}

	public void doClearSelectButton() {
		if (m_selectButton != null) {
			m_selectButton.onChangeSelect(false);
			m_selectButton = null;
		}
	}

	public void showInfo(String info) {
		m_scene_callback.showTip(info);
	}
}

/*
 * A SurfaceView that forwards touch events to a GameDelegate and runs a DrawThread on its surface
 * holder. The thread starts when the surface is created and is stopped and dropped when it is
 * destroyed. A new one is made on the next creation, since a Java thread cannot be restarted. Key
 * presses are logged and consumed.
 */
package com.talmevio.guesssound;

import android.content.Context;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class BaseView extends SurfaceView implements SurfaceHolder.Callback {
	DrawThread dt;
	GameDelegate mGameDelegate;

	boolean ButtonDown = false;
	
	/**
	 * No delegate, thread or surface callback is set up, so nothing draws for a view built this
	 * way.
	 */
	public BaseView(Context pContext) {
		super(pContext);
	}
	boolean mIsGameStart=false;
	public BaseView(Context pActivity, GameDelegate pGameDelegate) {
		super(pActivity);
		mGameDelegate = pGameDelegate;
		getHolder().addCallback(this);
		dt = new DrawThread(pGameDelegate, getHolder());
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.e("TAG", "surfaceCreated");
		// Guards the delegate's onStart so it runs once per view, even when the surface is
		// recreated.
		if(!mIsGameStart){
			mIsGameStart=true;
			mGameDelegate.onStart();
		}
		if (dt == null) {
			dt = new DrawThread(mGameDelegate, getHolder());
		}

		if (!dt.isAlive()) {
			dt.start();
		}

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Clears the thread's flag and waits for it to end before the surface goes.
		dt.flag = false;
		try {
			dt.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		dt = null;
		Log.e("TAG", "surfaceDestroyed");
	}

	@Override
	public boolean onTouchEvent(MotionEvent pMotionEvent) {
		if (mGameDelegate != null) {
			mGameDelegate.onTouchEvent(pMotionEvent);
		}
		// Returns true even without a delegate, so the view keeps receiving the rest of each
		// gesture.
		return true;
	}

	@Override
	public boolean onKeyDown(int pKeyCode, KeyEvent pKeyEvent) {
		Log.e("TAG", "onKeyDown:" + pKeyCode);
		return true;
	}

}

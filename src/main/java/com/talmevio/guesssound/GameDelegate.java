/*
 * Declares what the render thread and host need from a game: scene creation and switching,
 * painting onto a Canvas, key and touch handlers returning booleans, UI helpers, and lifecycle
 * hooks.
 */
package com.talmevio.guesssound;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;

public interface GameDelegate {
    public Scene createScene(int sceneId, Context context, int screenWidth, int screenHeight);

    public void replaceScene(int pSceneId);

    /**
     * Called from DrawThread on its own thread while the canvas is locked.
     */
    public void onPaint(Canvas c);

    public boolean onKeyBack();

    public boolean onKeyCenter();

    public boolean onKeyDown();

    public boolean onKeyLeft();

    public boolean onKeyRight();

    public boolean onKeyUp();

    public boolean onTouchEvent(MotionEvent event);

    public void showTip(String tip);

    public void showAdv();

    public void updateUIData();

    public void runOnUIThread(Runnable r);

    public void onResume();

    public void onPause();

    public void onStart();

    public void onStop();
}

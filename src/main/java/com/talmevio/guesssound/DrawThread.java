/*
 * Runs a render loop on its own thread. After a 200 ms start delay, each pass locks the
 * SurfaceHolder's canvas, lets the GameDelegate paint it, posts it, then sleeps so a pass lasts
 * about sleepSpan milliseconds when drawing is quicker. Clearing flag from another thread ends the
 * loop after the current pass. Every 20 frames it writes a cost and FPS string into
 * GameDelegateImpl.fps.
 */
package com.talmevio.guesssound;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

public class DrawThread extends Thread {
    volatile boolean flag = false;
    int sleepSpan = 30;
    /**
     * Set at construction, so the first FPS reading also includes the start delay.
     */
    long start = System.nanoTime();
    int count = 0;
    SurfaceHolder surfaceHolder;
    GameDelegate gameDelegate;

    public DrawThread(GameDelegate pGameDelegate, SurfaceHolder surfaceHolder) {
        this.gameDelegate = pGameDelegate;
        this.surfaceHolder = surfaceHolder;
        this.flag = true;
    }
    public void run() {
        try {
            Thread.sleep(200);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }

        Canvas c;
        while (this.flag) {
            long t1 = System.currentTimeMillis();
            c = null;
            try {
                // Locking on the holder keeps this drawing from overlapping other code that
                // synchronizes on the same holder.
                synchronized (this.surfaceHolder) {
                    c = this.surfaceHolder.lockCanvas(null);
                    if (c != null) {
                        this.gameDelegate.onPaint(c);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Posts only when lockCanvas returned a canvas, even if onPaint threw.
                if (c != null) {
                    synchronized (this.surfaceHolder) {
                        this.surfaceHolder.unlockCanvasAndPost(c);
                    }
                }
            }
            // Measures only the locking and painting time, not the sleep.
            long dt = System.currentTimeMillis() - t1;
            count++;
            if (count == 20) {
                count = 0;
                long tempStamp = System.nanoTime();
                long span = tempStamp - start;
                start = tempStamp;
                // span is nanoseconds for 20 frames. Example: 6e8 ns gives 1e11/6e8*20 ≈ 3333,
                // rounded and divided by 100 to 33.33 FPS.
                double fps = Math.round(1e11 / span * 20) / 100.0;
                GameDelegateImpl.fps = "Cost:" + dt + "ms" + "  FPS:" + fps;
            }

            try {
                long sleepTime = sleepSpan - dt;
                // A slow frame skips the sleep instead of passing a negative value.
                if (sleepTime < 0) {
                    sleepTime = 0;
                }
                Thread.sleep(sleepTime);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}

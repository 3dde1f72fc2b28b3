/*
 * Draws the waveform as a closed ring: a line segment joins each sample's point to the next one's,
 * and the last sample joins back to the first.
 */
package com.talmevio.visualizer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * The waveform bent round a circle: each sample pushes the radius in or out.
 */
public class CircleRenderer extends Renderer {
	private Paint mPaint;
	private boolean mCycleColor;

	public CircleRenderer(Paint paint, boolean cycleColor) {
		super(false);
		mPaint = paint;
		mCycleColor = cycleColor;
	}

	@Override
	public void render(Canvas canvas, byte[] wave, Rect rect) {
		if (mCycleColor) {
			cycleColor(mPaint);
		}
		int n = wave.length;
		float r = Math.min(rect.width(), rect.height()) / 3f;
		// Four floats per segment, the start x and y followed by the end x and y, in the layout
		// drawLines expects.
		float[] pts = new float[n * 4];
		for (int i = 0; i < n; i++) {
			for (int j = 0; j < 2; j++) {
				// The modulo makes the last segment end at sample 0, closing the ring.
				int k = (i + j) % n;
				double a = 2 * Math.PI * k / n;
				// A sample of 128 moves the point out by r / 2, and a negative sample pulls it
				// inside the base circle.
				float d = r + sample(wave, k) * r / 256f;
				pts[i * 4 + j * 2] = rect.exactCenterX() + (float) Math.cos(a) * d;
				pts[i * 4 + j * 2 + 1] = rect.exactCenterY() + (float) Math.sin(a) * d;
			}
		}
		canvas.drawLines(pts, mPaint);
	}
}

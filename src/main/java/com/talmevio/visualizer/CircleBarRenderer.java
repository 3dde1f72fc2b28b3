/*
 * Draws FFT magnitudes as radial lines; each starts on a circle whose radius is a quarter of the
 * rect's smaller side and reaches out by its bin's decibel value, where 45 adds one more radius.
 */
package com.talmevio.visualizer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * FFT bars radiating outwards from a circle in the middle of the rect.
 */
public class CircleBarRenderer extends Renderer {
	private Paint mPaint;
	private int mDivisions;
	private boolean mCycleColor;

	public CircleBarRenderer(Paint paint, int divisions, boolean cycleColor) {
		super(true);
		mPaint = paint;
		mDivisions = divisions;
		mCycleColor = cycleColor;
	}

	@Override
	public void render(Canvas canvas, byte[] fft, Rect rect) {
		if (mCycleColor) {
			cycleColor(mPaint);
		}
		// Example: a 1024-byte fft with 4 divisions gives (512 - 1) / 4 = 127 bars, reading bins
		// 1, 5, 9 and so on, with bin 0 skipped.
		int count = (fft.length / 2 - 1) / mDivisions;
		float r = Math.min(rect.width(), rect.height()) / 4f;
		for (int i = 0; i < count; i++) {
			// Bars are spaced evenly, starting at the right and turning clockwise on screen
			// because canvas y grows downwards.
			double a = 2 * Math.PI * i / count;
			float cos = (float) Math.cos(a);
			float sin = (float) Math.sin(a);
			float len = r + fftDb(fft, 1 + i * mDivisions) * r / 45f;
			canvas.drawLine(rect.exactCenterX() + cos * r, rect.exactCenterY() + sin * r,
					rect.exactCenterX() + cos * len, rect.exactCenterY() + sin * len, mPaint);
		}
	}
}

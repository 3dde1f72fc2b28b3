package com.talmevio.visualizer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * A bar for every divisions-th FFT bin, growing down from the top or up from the bottom.
 */
public class BarGraphRenderer extends Renderer {
	private int mDivisions;
	private Paint mPaint;
	private boolean mTop;

	public BarGraphRenderer(int divisions, Paint paint, boolean top) {
		super(true);
		mDivisions = divisions;
		mPaint = paint;
		mTop = top;
	}

	@Override
	public void render(Canvas canvas, byte[] fft, Rect rect) {
		int count = (fft.length / 2 - 1) / mDivisions;
		for (int i = 0; i < count; i++) {
			float x = rect.left + rect.width() * (i + 0.5f) / count;
			float h = fftDb(fft, 1 + i * mDivisions) * rect.height() / 45f;
			if (mTop) {
				canvas.drawLine(x, rect.top, x, rect.top + h, mPaint);
			} else {
				canvas.drawLine(x, rect.bottom, x, rect.bottom - h, mPaint);
			}
		}
	}
}

package com.talmevio.visualizer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * The waveform as a line across the middle of the rect; segments of loud samples are drawn again
 * with the flash paint.
 */
public class LineRenderer extends Renderer {
	private Paint mPaint;
	private Paint mFlashPaint;
	private boolean mCycleColor;

	public LineRenderer(Paint paint, Paint flashPaint, boolean cycleColor) {
		super(false);
		mPaint = paint;
		mFlashPaint = flashPaint;
		mCycleColor = cycleColor;
	}

	@Override
	public void render(Canvas canvas, byte[] wave, Rect rect) {
		if (mCycleColor) {
			cycleColor(mPaint);
		}
		int n = wave.length;
		float mid = rect.exactCenterY();
		float scale = rect.height() / 256f;
		for (int i = 0; i < n - 1; i++) {
			float x1 = rect.left + rect.width() * i / (float) (n - 1);
			float x2 = rect.left + rect.width() * (i + 1) / (float) (n - 1);
			int s = sample(wave, i);
			float y1 = mid + s * scale;
			float y2 = mid + sample(wave, i + 1) * scale;
			canvas.drawLine(x1, y1, x2, y2, mPaint);
			if (Math.abs(s) > 96) {
				canvas.drawLine(x1, y1, x2, y2, mFlashPaint);
			}
		}
	}
}

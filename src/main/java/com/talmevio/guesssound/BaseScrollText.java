/*
 * Shows queued messages one at a time as a ticker. pushText appends under a lock on the queue, and
 * onPaint polls under the same lock, so the two can run on different threads. On each frame
 * onPaint takes the next text when none is showing, derives its x from the time since that text
 * started, and drops it once it has left the strip. Nothing is drawn while the queue is empty.
 */
package com.talmevio.guesssound;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;

import java.util.LinkedList;

/**
 * A strip that scrolls each pushed text once from the right edge to the left, then the next one.
 */
public class BaseScrollText {
	float m_x, m_y, m_width, m_height;
	private LinkedList<String> mTexts = new LinkedList<String>();
	private String mText;
	private long mStartTime;
	private Paint mTextPaint = new Paint();
	private Paint mBgPaint = new Paint();

	public BaseScrollText(float x, float y, float width, float height) {
		m_x = x;
		m_y = y;
		m_width = width;
		m_height = height;
		mTextPaint.setColor(Color.WHITE);
		mTextPaint.setTextSize(height * 0.8f);
		mTextPaint.setAntiAlias(true);
		mBgPaint.setColor(Color.argb(128, 0, 0, 0));
	}

	public void pushText(String text) {
		synchronized (mTexts) {
			mTexts.add(text);
		}
	}

	public void onPaint(Canvas canvas, Paint paint) {
		long now = SystemClock.uptimeMillis();
		if (mText == null) {
			synchronized (mTexts) {
				mText = mTexts.poll();
			}
			if (mText == null) {
				return;
			}
			mStartTime = now;
		}
		Paint textPaint = paint != null ? paint : mTextPaint;
		// moves five strip heights a second
		float x = m_x + m_width - (now - mStartTime) * m_height * 5 / 1000;
		// The text is done when its right end passes the strip's left edge; the next frame then
		// polls the following text.
		if (x + textPaint.measureText(mText) < m_x) {
			mText = null;
			return;
		}
		canvas.drawRect(m_x, m_y, m_x + m_width, m_y + m_height, mBgPaint);
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		// The font ascent is negative, so this baseline centres the glyphs vertically in the
		// strip.
		canvas.drawText(mText, x, m_y + (m_height - fm.ascent - fm.descent) / 2, textPaint);
	}
}

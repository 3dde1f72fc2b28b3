/*
 * A bitmap button drawn at a position on a Canvas, with an optional fixed width and height, where
 * zero means the bitmap's own size is used. It keeps a normal and a selected bitmap plus an
 * integer state, and `bitmap` holds the one currently drawn, switched by onChangeSelect and
 * setState. onTouchEvent tests a point against the same rectangle that onPaint draws into.
 */
package com.talmevio.guesssound;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

public class BaseButton extends BaseControl {
	public float m_x, m_y;
	protected Bitmap m_normalBmp, m_selBmp;
	protected float m_width, m_height;
	protected Bitmap bitmap;// 按钮图片
	protected int m_state;
	/**
	 * Width and height start at zero, so the button takes its bitmap's size.
	 */
	public BaseButton(Bitmap b, float x, float y) {
		m_normalBmp = b;
		bitmap = m_normalBmp;
		m_x = x;
		m_y = y;
		m_width = 0;
		m_height = 0;
		m_state = 0;

	}

	public BaseButton(Bitmap b, float x, float y, float width, float height) {
		m_normalBmp = b;
		bitmap = m_normalBmp;
		m_x = x;
		m_y = y;
		m_width = width;
		m_height = height;
		m_state = 0;

	}

	public int getState() {
		return m_state;
	}

	/**
	 * One bitmap serves as both the normal and the selected look.
	 */
	public void setState(int state, Bitmap bitmap) {
		m_state = state;
		m_selBmp = m_normalBmp = bitmap;
		this.bitmap = m_bSel ? m_selBmp : m_normalBmp;
	}

	public void setState(int state, Bitmap bitmap, Bitmap bitmapSel) {
		m_state = state;
		m_normalBmp = bitmap;
		m_selBmp = bitmapSel;
		this.bitmap = m_bSel ? m_selBmp : m_normalBmp;
	}

	public void setSelectBitmap(Bitmap bitmap) {
		m_selBmp = bitmap;
	}
	/**
	 * Hit test over a half-open rectangle; action is ignored. Example: m_x=10 with a 50-pixel-wide
	 * bitmap, x=10 hits and x=60 misses.
	 */
	public boolean onTouchEvent(float x, float y, int action) {
		float w = m_width;
		if (w == 0)
			w = bitmap.getWidth();
		float h = m_height;
		if (h == 0)
			h = bitmap.getHeight();
		return x >= m_x && x < m_x + w && y >= m_y && y < m_y + h;
	}

	protected boolean m_bSel = false;

	/**
	 * Falls back to the normal bitmap when selected but no selected bitmap is set.
	 */
	@Override
	public void onChangeSelect(boolean bSelect) {
		m_bSel = bSelect;
		if (m_bSel && m_selBmp != null) {
			bitmap = m_selBmp;
		} else
			bitmap = m_normalBmp;
	}

	/**
	 * With both sizes zero the bitmap is drawn unscaled. Otherwise the whole bitmap is stretched
	 * into w by h. Example: a 100×40 bitmap with m_width 200 and m_height 0 is drawn 200×40.
	 */
	public void onPaint(Canvas canvas, Paint paint) {
		if (m_width == 0 && m_height == 0)
			canvas.drawBitmap(bitmap, m_x, m_y, null);
		else
			{
				float w = m_width;
				if (w == 0)
					w = bitmap.getWidth();
				float h = m_height;
				if (h == 0)
					h = bitmap.getHeight();
				Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
				RectF dest = new RectF(m_x, m_y, m_x + w, m_y + h);
				canvas.drawBitmap(bitmap, src, dest, null);
			}
	}
}

package com.talmevio.guesssound;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A row of items, width / itemWidth of them in view, scrolled so that the selection stays in view.
 * The callback paints each item over its background.
 */
public class BaseScrollList extends BaseControl {
	public interface BaseScrollListCallback {
		public void updateUI();

		public void paintItem(Canvas canvas, int index, float x, float y, float width, float height, Paint paint);
	}

	float m_x, m_y, m_width, m_height;
	float mItemWidth, mItemHeight;
	int mViewCount;
	int mItemCount;
	int mSelect;
	int mFirst;
	boolean m_bSel;
	Bitmap mNormalBg, mSelectBg, mFocusBg;
	BaseScrollListCallback mCallback;

	public BaseScrollList(float x, float y, float width, float height, float itemWidth, float itemHeight) {
		m_x = x;
		m_y = y;
		m_width = width;
		m_height = height;
		mItemWidth = itemWidth;
		mItemHeight = itemHeight;
		mViewCount = Math.max(1, Math.round(width / itemWidth));
	}

	public void setBaseScrollListCallback(BaseScrollListCallback callback) {
		mCallback = callback;
	}

	public void setItemCount(int count) {
		mItemCount = count;
	}

	public void setSelect(int index) {
		mSelect = index;
	}

	public int getSelect() {
		return mSelect;
	}

	public void UpdateUI() {
		mCallback.updateUI();
	}

	public void setNormalBg(Bitmap b) {
		mNormalBg = b;
	}

	public void setSelectBg(Bitmap b) {
		mSelectBg = b;
	}

	public void setFocusBg(Bitmap b) {
		mFocusBg = b;
	}

	/**
	 * 0 selects the previous item, 2 the next (stopping at the ends); 1 and 3 only move the focus
	 * into the list.
	 */
	public void onKeyEvent(int direction) {
		if (direction == 0 && mSelect > 0) {
			mSelect--;
		} else if (direction == 2 && mSelect < mItemCount - 1) {
			mSelect++;
		}
	}

	/**
	 * True when an item in view is hit; that item becomes the selection.
	 */
	public boolean onTouchEvent(float x, float y, int action) {
		if (x < m_x || x >= m_x + m_width || y < m_y || y >= m_y + m_height) {
			return false;
		}
		int index = mFirst + (int) ((x - m_x) / mItemWidth);
		if (index >= mItemCount) {
			return false;
		}
		mSelect = index;
		return true;
	}

	@Override
	public void onChangeSelect(boolean bSelect) {
		m_bSel = bSelect;
	}

	public void onPaint(Canvas canvas, Paint paint) {
		if (mSelect < mFirst) {
			mFirst = mSelect;
		} else if (mSelect >= mFirst + mViewCount) {
			mFirst = mSelect - mViewCount + 1;
		}
		int end = Math.min(mItemCount, mFirst + mViewCount);
		for (int i = mFirst; i < end; i++) {
			float x = m_x + (i - mFirst) * mItemWidth;
			Bitmap bg = i != mSelect ? mNormalBg : m_bSel ? mFocusBg : mSelectBg;
			if (bg != null) {
				canvas.drawBitmap(bg, x, m_y, null);
			}
			mCallback.paintItem(canvas, i, x, m_y, mItemWidth, mItemHeight, paint);
		}
	}
}

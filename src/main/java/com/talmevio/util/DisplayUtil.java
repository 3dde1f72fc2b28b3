package com.talmevio.util;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class DisplayUtil {
	/**
	 * Draws text vertically centred in rect, aligned to its left edge, centre or right edge.
	 */
	public static void drawText(RectF rect, String text, Paint paint, Paint.Align align, int unused, Canvas canvas) {
		Paint.FontMetrics fm = paint.getFontMetrics();
		float y = rect.centerY() - (fm.ascent + fm.descent) / 2;
		float x = align == Paint.Align.LEFT ? rect.left : align == Paint.Align.RIGHT ? rect.right : rect.centerX();
		Paint.Align old = paint.getTextAlign();
		paint.setTextAlign(align);
		canvas.drawText(text, x, y, paint);
		paint.setTextAlign(old);
	}
}

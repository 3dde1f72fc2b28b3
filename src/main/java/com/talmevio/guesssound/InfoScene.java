/*
 * Shows a static information card. onStart loads the background and builds four lines: the app
 * label, the version name, a channel meta value and the user's device code. onPaint centres the
 * card and writes one line per band. A touch release, center or back asks for the start scene.
 */
package com.talmevio.guesssound;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.talmevio.library.sdk.SdkHelper;
import com.talmevio.util.DisplayUtil;

public class InfoScene extends Scene
{
	private Bitmap info_bg;
	private String[] mLines;
	Paint textPaint;

	public InfoScene(Context context,
			int vScreenWidth, int vScreenHeight, GameDelegate callback) {
		super(context, vScreenWidth, vScreenHeight, callback);
	}

	@Override
	public void onStart() {
		super.onStart();

		info_bg = mBitmapPool.addBitmap(R.drawable.info_bg, mResScale);
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setColor(Color.rgb(6,142,210));
		textPaint.setTextSize(16 * m_ScreenSize / ART_SIZE);

		PackageManager packageManager = m_context.getPackageManager();
		// If the package lookup fails, the version stays empty instead of aborting the scene.
		String version = "";
		try {
			version = packageManager.getPackageInfo(m_context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		mLines = new String[] {
				"游戏名称：" + packageManager.getApplicationLabel(m_context.getApplicationInfo()),
				"软件版本：" + version,
				"渠道：" + SdkHelper.getMetaValue(m_context, "UMENG_CHANNEL"),
				"设备码：" + mDataManager.getUserDeviceCode()};
	}

	@Override
	public void onPaint(Canvas canvas, Paint paint) {
		canvas.drawColor(Color.BLACK);
		float x = (m_ScreenWidth - info_bg.getWidth()) / 2.0f;
		float y = (m_ScreenHeight - info_bg.getHeight()) / 2.0f;
		canvas.drawBitmap(info_bg, x, y, null);

		float lineHeight = info_bg.getHeight() / (mLines.length + 2.0f);
		for (int i = 0; i < mLines.length; i++) {
			RectF rcLine = new RectF(x, y + (i + 1) * lineHeight,
					x + info_bg.getWidth(), y + (i + 2) * lineHeight);
			DisplayUtil.drawText(rcLine, mLines[i], textPaint, Paint.Align.CENTER, 0, canvas);
		}
	}

	@Override
	public boolean onTouchEvent(float x, float y, int action) {
		if (action == MotionEvent.ACTION_UP) {
			m_scene_callback.replaceScene(GameDelegateImpl.SCENE_START);
		}
		// The scene change is only requested here; the base handler still receives every touch.
		return super.onTouchEvent(x, y, action);
	}

	@Override
	public boolean onKeyCenter() {
		m_scene_callback.replaceScene(GameDelegateImpl.SCENE_START);
		return true;
	}

	@Override
	public boolean onKeyBack() {
		m_scene_callback.replaceScene(GameDelegateImpl.SCENE_START);
		return true;
	}
}

/*
 * Plays a sound supplied as bytes through a MediaPlayer and, while the static ENABLE_VISUALIZER
 * flag is set, feeds a VisualizerView that draws renderers inside the given rectangle. Callers use
 * setSound first to write the bytes to a cache file and keep its path. startPlay then builds a
 * fresh player from that path, links the view to it (except on model M040) and installs the
 * bar-graph renderer. onDraw forwards frames to the view, and cleanUp releases both. The flag is
 * shared by every instance, and one failed link clears it for all of them.
 */
package com.talmevio.visualizer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.media.MediaPlayer;

import com.talmevio.util.PhoneUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class VisualizerManage {

	/**
	 * Static and not final: startPlay sets it false when linking throws, after which every
	 * instance skips its renderer, draw and release calls.
	 */
	public static boolean ENABLE_VISUALIZER = true;

	private String mResPath;
	private int mResId;
	private VisualizerView mView;
	private MediaPlayer mPlayer;
	Context mContext;

	PhoneUtils phoneInfo = PhoneUtils.getInfo();
	/**
	 * Read once per instance and compared with "M040" in both startPlay and cleanUp, so linking
	 * and releasing the view stay paired.
	 */
	String model = phoneInfo.getPhoneModel();

	public VisualizerManage(Context context, Rect visualizerRect) {
		mContext = context;
		if (ENABLE_VISUALIZER) {
			mView = new VisualizerView(visualizerRect);
		}
	}

	/**
	 * Every call writes to the same name, temp.mp3, so a later sound replaces the file an earlier
	 * path points to. On any failure the path becomes null, and startPlay then returns false.
	 */
	public void setSound(byte[] res) {
		try {
			mResPath = writeFile("temp.mp3", res);
		} catch (Exception e) {
			e.printStackTrace();
			mResPath = null;
		}
	}

	public String getSoundPath() {
		return mResPath;
	}

	private String getCachePath() {
		return mContext.getCacheDir().getAbsolutePath();
	}

	/**
	 * The returned path is joined as a string, while the file itself is opened from the directory
	 * and name; both name the same file. Existing content is truncated, and write errors propagate
	 * to the caller.
	 */
	public String writeFile(String fileName, byte[] bytes) throws IOException {
		String cachePath = getCachePath();
		String filepath = cachePath + "/" + fileName;
		
		File cacheDir = new File(cachePath);

		File saveFile = new File(cacheDir, fileName);

		try (FileOutputStream outStream = new FileOutputStream(saveFile)) {
			outStream.write(bytes);
		}

		return filepath;	
	}

	/**
	 * Releases the view only under the same condition that linked it, then drops the player so a
	 * later startPlay builds a new one.
	 */
	public void cleanUp() {
		if (mPlayer != null) {
			// the visualizer is never linked on the M040 model
			if (ENABLE_VISUALIZER
					&& model.compareTo("M040") != 0)
				mView.release();

			mPlayer.release();
			mPlayer = null;
		}
	}

	public void addBarGraphRenderers() {
		if (ENABLE_VISUALIZER) {

			Paint paint = new Paint();
			paint.setStrokeWidth(6f);
			paint.setAntiAlias(true);
			paint.setColor(Color.argb(200, 56, 138, 252));
			BarGraphRenderer barGraphRendererBottom = new BarGraphRenderer(3,
					paint, false);
			mView.addRenderer(barGraphRendererBottom);

		}
	}

	public void addCircleBarRenderer() {
		if (ENABLE_VISUALIZER) {
			Paint paint = new Paint();
			paint.setStrokeWidth(8f);
			paint.setAntiAlias(true);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
			paint.setColor(Color.argb(255, 222, 92, 143));
			CircleBarRenderer circleBarRenderer = new CircleBarRenderer(paint,
					32, true);
			mView.addRenderer(circleBarRenderer);
		}
	}

	public void addCircleRenderer() {
		if (ENABLE_VISUALIZER) {
			Paint paint = new Paint();
			paint.setStrokeWidth(3f);
			paint.setAntiAlias(true);
			paint.setColor(Color.argb(255, 222, 92, 143));
			CircleRenderer circleRenderer = new CircleRenderer(paint, true);
			mView.addRenderer(circleRenderer);
		}
	}

	public void addLineRenderer() {
		if (ENABLE_VISUALIZER) {
			Paint linePaint = new Paint();
			linePaint.setStrokeWidth(1f);
			linePaint.setAntiAlias(true);
			linePaint.setColor(Color.argb(88, 0, 128, 255));

			Paint lineFlashPaint = new Paint();
			lineFlashPaint.setStrokeWidth(5f);
			lineFlashPaint.setAntiAlias(true);
			lineFlashPaint.setColor(Color.argb(188, 255, 255, 255));
			LineRenderer lineRenderer = new LineRenderer(linePaint,
					lineFlashPaint, true);
			mView.addRenderer(lineRenderer);
		}
	}

	public boolean isPlay() {
		if (mPlayer != null && mPlayer.isPlaying())
			return true;
		return false;

	}

	/**
	 * Returns true at once if already playing. A stopped or finished player is released and
	 * replaced, and prepare runs synchronously. Errors from the data source, prepare or start
	 * return false, while a failed link only switches the visualizer off.
	 */
	public boolean startPlay() {
		if (mResPath != null) {
			if (mPlayer != null && mPlayer.isPlaying())
				return true;

			try {
				if (mPlayer != null) {
					mPlayer.release();
					mPlayer = null;
				}

				if (mPlayer == null) {
					mPlayer = new MediaPlayer();
				}

				mPlayer.setDataSource(mResPath);
				mPlayer.prepare();

				mPlayer.setLooping(false);
				mPlayer.start();

				if (ENABLE_VISUALIZER) {
					try {
						if (model.compareTo("M040") != 0) {
							mView.link(mPlayer);
						}
					} catch (Exception e) {
						ENABLE_VISUALIZER = false;
						e.printStackTrace();
					}
				}
				// On each successful start, earlier renderers are removed and only the bar graph
				// remains.
				clearRenderer();
				addBarGraphRenderers();
				return true;
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return false;
	}

	/**
	 * The player is kept after stop; because isPlaying is then false, the next startPlay releases
	 * it and prepares a new one.
	 */
	public void stopPlay() {
		if (mPlayer != null)
			mPlayer.stop();
	}

	public void clearRenderer() {
		if (ENABLE_VISUALIZER)
			mView.clearRenderers();
	}

	/**
	 * The view's onDraw is called directly, which is what the WrongCall lint check flags.
	 */
	@SuppressLint("WrongCall")
	public void onDraw(Canvas canvas) {
		if (ENABLE_VISUALIZER)
			mView.onDraw(canvas);
	}

}

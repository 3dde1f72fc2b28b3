/*
 * Caches scaled bitmaps. Each addBitmap builds a key from its source and target size, then either
 * returns the cached bitmap for that key or decodes the source, scales it through put and stores
 * the result. Entries stay until release recycles every cached bitmap and empties the map; bitmaps
 * handed out before that must no longer be drawn afterwards.
 */
package com.talmevio.guesssound;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.talmevio.util.GameUtils;

import java.io.File;
import java.util.HashMap;

/**
 * Loads each bitmap once per key (resource or file name with its size) until release().
 */
public class BitmapPool {
	private Context mContext;
	private String mSearchPath;
	private HashMap<String, Bitmap> mBitmaps = new HashMap<String, Bitmap>();

	public BitmapPool(Context context) {
		mContext = context;
	}

	public void setSearchPath(String path) {
		mSearchPath = path;
	}

	private Bitmap decodeResource(int resId) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// With inScaled off, the resource keeps its own pixel size whatever the density, so the
		// scale factors below apply to the file's real size.
		options.inScaled = false;
		return BitmapFactory.decodeResource(mContext.getResources(), resId, options);
	}

	private Bitmap put(String key, Bitmap src, int w, int h, boolean filter) {
		if (src == null) {
			return null;
		}
		// Sizes are clamped to at least 1 pixel because createScaledBitmap rejects 0. For example,
		// a 1 pixel wide image at scale 0.4 truncates to 0 and becomes 1.
		Bitmap b = Bitmap.createScaledBitmap(src, Math.max(1, w), Math.max(1, h), filter);
		mBitmaps.put(key, b);
		return b;
	}

	public Bitmap addBitmap(int resId, float scale) {
		// For example, a 200 by 100 resource at scale 0.5 comes back 100 by 50 under this key. The
		// same id asked for with a pixel size uses a different key and is decoded separately.
		String key = resId + "@" + scale;
		Bitmap b = mBitmaps.get(key);
		if (b == null) {
			Bitmap src = decodeResource(resId);
			if (src != null) {
				b = put(key, src, (int) (src.getWidth() * scale), (int) (src.getHeight() * scale), true);
			}
		}
		return b;
	}

	public Bitmap addBitmap(int resId, int w, int h) {
		return addBitmap(resId, w, h, true);
	}

	public Bitmap addBitmap(int resId, int w, int h, boolean filter) {
		String key = resId + ":" + w + "x" + h;
		Bitmap b = mBitmaps.get(key);
		// A failed decode makes put return null without caching anything, so the next call tries
		// to decode again.
		return b != null ? b : put(key, decodeResource(resId), w, h, filter);
	}

	/**
	 * The file from the search path, else from the assets; null when neither has it.
	 */
	public Bitmap addBitmap(String fileName, int w, int h) {
		String key = fileName + ":" + w + "x" + h;
		Bitmap b = mBitmaps.get(key);
		if (b == null) {
			Bitmap src = null;
			// Without a search path, only the assets are tried.
			File f = mSearchPath == null ? null : new File(mSearchPath, fileName);
			if (f != null && f.exists()) {
				src = BitmapFactory.decodeFile(f.getAbsolutePath());
			} else {
				byte[] data = GameUtils.getFromAssets(mContext, fileName);
				if (data != null) {
					src = BitmapFactory.decodeByteArray(data, 0, data.length);
				}
			}
			b = put(key, src, w, h, true);
		}
		return b;
	}

	public void release() {
		for (Bitmap b : mBitmaps.values()) {
			b.recycle();
		}
		mBitmaps.clear();
	}
}

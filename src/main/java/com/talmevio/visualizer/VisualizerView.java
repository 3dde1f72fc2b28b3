/*
 * Holds the newest waveform and FFT capture of an audio session and hands them to the registered
 * renderers on each draw. link attaches an android.media.audiofx.Visualizer to the player's
 * session, and its listener overwrites mBytes and mFFTBytes as captures arrive. onDraw then picks,
 * for each renderer, which of the two buffers to pass. release frees the Visualizer, and link can
 * attach a new one afterwards.
 */
package com.talmevio.visualizer;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;

import java.util.ArrayList;

/**
 * Captures the waveform and FFT of a MediaPlayer and lets each renderer draw the latest capture
 * into mRect.
 */
public class VisualizerView {
	private Rect mRect;
	/**
	 * Volatile because the capture callbacks write these on another thread than the one onDraw
	 * reads them on. Each read sees a whole array reference, which is null until the first capture
	 * arrives.
	 */
	private volatile byte[] mBytes;
	private volatile byte[] mFFTBytes;
	private Visualizer mVisualizer;
	private ArrayList<Renderer> mRenderers = new ArrayList<Renderer>();

	public VisualizerView(Rect rect) {
		mRect = rect;
	}

	public void link(MediaPlayer player) {
		mVisualizer = new Visualizer(player.getAudioSessionId());
		// Index 1 of the range is the largest capture size, so each capture carries as many
		// samples and FFT bins as the device allows.
		mVisualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
		// Asks for both waveform and FFT callbacks at the fastest capture rate; the two trailing
		// true flags select the two kinds.
		mVisualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
			@Override
			public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
				mBytes = bytes;
			}

			@Override
			public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
				mFFTBytes = bytes;
			}
		}, Visualizer.getMaxCaptureRate(), true, true);
		// The capture size may only be set while the Visualizer is disabled, so enabling it comes
		// last.
		mVisualizer.setEnabled(true);
	}

	public void release() {
		if (mVisualizer != null) {
			mVisualizer.release();
			// Nulled so that a second release does nothing.
			mVisualizer = null;
		}
	}

	public void addRenderer(Renderer renderer) {
		mRenderers.add(renderer);
	}

	public void clearRenderers() {
		mRenderers.clear();
	}

	public void onDraw(Canvas canvas) {
		for (Renderer r : mRenderers) {
			// A renderer built for FFT gets the FFT buffer and the others get the waveform; a
			// buffer not yet captured skips that renderer for this frame.
			byte[] bytes = r.mFFT ? mFFTBytes : mBytes;
			if (bytes != null) {
				r.render(canvas, bytes, mRect);
			}
		}
	}
}

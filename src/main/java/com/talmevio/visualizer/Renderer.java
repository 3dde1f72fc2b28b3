package com.talmevio.visualizer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Draws one capture into a rect: the FFT bytes when mFFT is set, else the waveform bytes
 * (unsigned 8-bit samples, 128 is silence).
 */
public abstract class Renderer {
	boolean mFFT;
	private float mHue;

	protected Renderer(boolean fft) {
		mFFT = fft;
	}

	public abstract void render(Canvas canvas, byte[] bytes, Rect rect);

	/** Moves the paint's colour a step round the colour wheel, keeping its alpha. */
	protected void cycleColor(Paint paint) {
		mHue = (mHue + 2) % 360;
		paint.setColor(Color.HSVToColor(Color.alpha(paint.getColor()), new float[] { mHue, 0.7f, 1f }));
	}

	/** Magnitude of FFT bin k (k >= 1) in dB, 0 up to about 45. */
	static float fftDb(byte[] fft, int k) {
		float re = fft[2 * k];
		float im = fft[2 * k + 1];
		return (float) (10 * Math.log10(1 + re * re + im * im));
	}

	static int sample(byte[] wave, int i) {
		return (wave[i] & 0xff) - 128;
	}
}

/*
 * Keeps at most one wait dialog in static fields: show() hides any earlier one before building a
 * new one, setTitle() changes its text later, and hide() dismisses it and clears both fields.
 */
package com.talmevio.guesssound;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

public class WaitDialog {
	private static AlertDialog waitDialog;
	private static TextView tipText;

	public static void show(Context context, String title, boolean cancelable) {
		// Ensures an earlier dialog is dismissed rather than left on screen.
		hide();
		View view = LayoutInflater.from(context).inflate(R.layout.wait, null);
		tipText = (TextView) view.findViewById(R.id.tip_text);
		tipText.setText(title);
		waitDialog = new AlertDialog.Builder(context).create();
		try{waitDialog.show();}catch(Exception e){};
		waitDialog.getWindow().setContentView(view);
		// The one flag governs both the back key and touches outside the dialog.
		waitDialog.setCancelable(cancelable);
		waitDialog.setCanceledOnTouchOutside(cancelable);
	}

	/**
	 * May be called from any thread; the text changes on the main thread.
	 */
	public static void setTitle(final String title) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// The posted update can run after hide() has cleared the field.
				if (tipText != null) {
					tipText.setText(title);
				}
			}
		});
	}

	public static void hide() {
		if (waitDialog != null) {
			waitDialog.dismiss();
			waitDialog = null;
			tipText = null;
		}
	}
}

/*
 * Shows a web page inside a centered dialog whose window is flagged fullscreen. The static show
 * builds a fresh instance, and its create inflates the notice layout, shows the dialog, sizes its
 * window and loads the URL into a WebView. That WebView keeps link navigation inside itself and
 * hides the progress indicator once a page finishes. Cancelling the dialog or calling hide
 * destroys the WebView and nulls the field, so a second teardown skips it. hide only has something
 * to close on an instance that create has run on, and show keeps no reference to the instance it
 * builds.
 */
package com.talmevio.guesssound;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class NoticeDialog {

	private Context mContext;

	private AlertDialog noticeDialog;
	private WebView webview;
	private View progressBar;
	GameDelegate mGameDelegate;

	private AlertDialog create(Context context, String url,
			GameDelegate sceneCallback) {
		mContext = context;
		mGameDelegate = sceneCallback;

		View view = LayoutInflater.from(context).inflate(R.layout.notice, null);

		noticeDialog = new AlertDialog.Builder(context).create();
		// The dialog is shown before its window is configured, so the later setContentView
		// replaces the builder's default layout; any exception from show is ignored and setup
		// carries on.
		try {
			noticeDialog.show();
		} catch (Exception e) {
		}
		LayoutParams params = noticeDialog.getWindow().getAttributes();
		params.gravity = Gravity.CENTER;
		// Width is a fixed dimension resource, while height fills the screen.
		params.width = (int) context.getResources().getDimension(
				R.dimen.size_400);
		params.height = LayoutParams.MATCH_PARENT;

		noticeDialog.getWindow().setAttributes(params);
		noticeDialog.getWindow().setContentView(view);

		noticeDialog.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN); // 隐藏状态栏

		progressBar = view.findViewById(R.id.progressBar);
		progressBar.setVisibility(View.VISIBLE);

		webview = (WebView) view.findViewById(R.id.webview);
		WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setBuiltInZoomControls(false);
		// Calling loadUrl and returning true keeps every followed link inside this WebView.
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// The indicator made visible above is hidden when any page finishes, and nothing
				// shows it again for later navigations.
				progressBar.setVisibility(View.GONE);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

		});
		webview.loadUrl(url);
		noticeDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				// The null check matters because hide may already have destroyed and cleared the
				// WebView.
				if (webview != null) {
					webview.destroy();
					webview = null;
				}
			}
		});
		noticeDialog.setCanceledOnTouchOutside(true);
		return noticeDialog;
	}

	public static void show(Context context, String url,
			GameDelegate sceneCallback) {
		AlertDialog dlg = new NoticeDialog().create(context, url, sceneCallback);
		// create has already called show, so this only shows the dialog again if that first show
		// failed and left it hidden.
		if (!dlg.isShowing()) {
			dlg.show();
		}

	}

	public void hide() {
		if (webview != null) {
			webview.destroy();
			webview = null;
		}
		if (noticeDialog != null) {
			noticeDialog.dismiss();
			noticeDialog = null;
		}
	}
}

/*
 * Shows a dialog holding a WebView that loads a given URL, with a progress view visible until a
 * page finishes loading. The static show builds a fresh instance for each call. create inflates
 * the layout, shows the dialog early, then sizes its window and wires the web client. The WebView
 * is destroyed either when the dialog is cancelled or when hide runs, and both paths null the
 * field so a second teardown is skipped.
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
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

public class AboutDialog {
	private WebView webview;
	private Context mContext;
	private AlertDialog aboutDialog;
	private View progressBar;
	GameDelegate mGameDelegate;
	
	/**
	 * The dialog is shown before its window is sized and given the content view. Any exception
	 * from this first show is swallowed, so the getWindow calls below still run.
	 */
	private  AlertDialog create(Context context, String url, GameDelegate sceneCallback) {
		mContext = context;
		mGameDelegate = sceneCallback;
		View view = LayoutInflater.from(context).inflate(R.layout.notice, null);
		TextView textView = (TextView) view.findViewById(R.id.textTitle);
		textView.setText("关于");
		aboutDialog = new AlertDialog.Builder(context).create();
		try{aboutDialog.show();}catch(Exception e){};
		WindowManager.LayoutParams params = aboutDialog.getWindow().getAttributes();
		params.gravity = Gravity.CENTER;
		// Width comes from a dimension resource while height fills the parent.
		params.width = (int) context.getResources().getDimension(R.dimen.size_400);
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		aboutDialog.getWindow().setAttributes(params);
		aboutDialog.getWindow().setContentView(view);
		aboutDialog.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		progressBar= view.findViewById(R.id.progressBar);
		progressBar.setVisibility(View.VISIBLE);
		webview = (WebView) view.findViewById(R.id.webview);
		WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		
		webSettings.setAllowFileAccess(true);
		
		webSettings.setBuiltInZoomControls(false);
		// 设置web视图客户端
		webview.setWebViewClient(new WebViewClient() {
			// Every navigation is loaded in this same WebView, and returning true marks it
			// handled, so links stay inside the dialog.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				// The progress view is set visible only once, in create, so later navigations
				// finish without showing it again.
				progressBar.setVisibility(View.GONE);

			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

		});
		
		webview.loadUrl(url);
		
		// Cancelling, by back or by a touch outside (enabled below), frees the WebView. Dismissal
		// through hide does its own cleanup.
		aboutDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
			
			@Override
			public void onCancel(DialogInterface dialog) {
				if(webview!=null){
				webview.destroy();
				webview=null;
				}
			}
			
		});
		aboutDialog.setCanceledOnTouchOutside(true);
		return aboutDialog;
	
	}
	/**
	 * create has already shown the dialog, so this check skips a second show unless that first
	 * show threw.
	 */
	public static void show(Context context, String url, GameDelegate sceneCallback){
		AboutDialog notice=new AboutDialog();
		AlertDialog dlg =notice.create(context, url, sceneCallback);
		if(!dlg.isShowing()){
			dlg.show();
		}
	}
	/**
	 * Destroys the WebView before dismissing. Each step is null-guarded, so repeated calls do
	 * nothing.
	 */
	public void hide(){
		if (webview != null) {
			webview.destroy();
			webview = null;
		}
		if (aboutDialog != null) {
			aboutDialog.dismiss();
			aboutDialog = null;
		}
	}
}

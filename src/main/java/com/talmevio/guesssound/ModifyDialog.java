/*
 * Shows the nick editor: the inflated layout becomes the content of a shown AlertDialog, and its
 * confirm button starts the change. The trimmed nick goes to ProtocolManager on a new thread. The
 * reply is handled back on the UI thread through the scene callback, so the tip, the stored nick,
 * the UI refresh and the dismiss all happen there.
 */
package com.talmevio.guesssound;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.talmevio.util.GameUtils;

import org.json.JSONObject;

/**
 * Changes the nick name on the server; the dialog stays open until the server accepts one.
 */
public class ModifyDialog {
	public static void show(Context context, final GameDelegate sceneCallback) {
		View view = LayoutInflater.from(context).inflate(R.layout.modify, null);
		final EditText editNick = (EditText) view.findViewById(R.id.editNick);
		final AlertDialog modifyDialog = new AlertDialog.Builder(context).create();
		try{modifyDialog.show();}catch(Exception e){};
		modifyDialog.getWindow().setContentView(view);
		modifyDialog.setCanceledOnTouchOutside(true);
		// an AlertDialog's window blocks the keyboard until this flag is cleared
		modifyDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		view.findViewById(R.id.bt_sz).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String nick = editNick.getText().toString().trim();
				// An empty nick after trimming only shows a tip and sends nothing.
				if (TextUtils.isEmpty(nick)) {
					sceneCallback.showTip("昵称不能为空");
					return;
				}
				GameUtils.runOnNewThread(new Runnable() {
					@Override
					public void run() {
						final JSONObject ret = ProtocolManager.getInstance().modifyNick(nick);
						sceneCallback.runOnUIThread(new Runnable() {
							@Override
							public void run() {
								if (ret == null) {
									sceneCallback.showTip("网络异常，请稍后再试");
								} else if (ret.optInt("ret", 0) == 1) {
									DataManager.getInstance().setUserNick(nick);
									sceneCallback.updateUIData();
									modifyDialog.dismiss();
									sceneCallback.showTip("昵称修改成功");
								} else {
									sceneCallback.showTip(ret.optString("error", ""));
								}
							}
						});
					}
				});
			}
		});
	}
}

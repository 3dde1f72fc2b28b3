/*
 * Builds a centered two-button dialog from a layout, with a title and button labels, and sizes it
 * from dimension resources. A null listener hides its button, so callers can get one button or
 * none. One flag controls cancelling by back and by touching outside. The dialog is already
 * showing when returned.
 */
package com.talmevio.guesssound;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

public class BaseDialog {
	public static AlertDialog create(Context context, String title, String btString1, String btString2,
			View.OnClickListener leftButtonListener, View.OnClickListener rightButtonListener,boolean cancelable) {
		View view = LayoutInflater.from(context).inflate(R.layout.d, null);
		Button bt1=(Button) view.findViewById(R.id.bt1);
		Button bt2=(Button) view.findViewById(R.id.bt2);
		bt1.setText(btString1);
		bt2.setText(btString2);
		bt1.requestFocus();
		TextView textView = (TextView) view.findViewById(R.id.d_title);
		textView.setText(title);
		AlertDialog aDialog = new AlertDialog.Builder(context).create();
		// Shown before its window is configured. Any exception is swallowed so the setup below
		// still runs.
		try{aDialog.show();}catch(Exception e){};
		WindowManager.LayoutParams params = aDialog.getWindow().getAttributes();
		params.gravity = Gravity.CENTER;
			params.width =  (int) context.getResources().getDimension(R.dimen.size_288);
	
		params.height = (int) context.getResources().getDimension(R.dimen.size_208);
		aDialog.getWindow().setAttributes(params);
		aDialog.getWindow().setContentView(view);
		aDialog.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Listeners are attached unwrapped, so a click leaves the dialog open unless the listener
		// dismisses it.
		if(leftButtonListener==null)
		{
		
			bt1.setVisibility(View.GONE);
		}
		else
		bt1.setOnClickListener(leftButtonListener);
		
		if(rightButtonListener==null)
		{
		
			bt2.setVisibility(View.GONE);
		}
		else
		bt2.setOnClickListener(rightButtonListener);
		aDialog.setCancelable(cancelable);
		aDialog.setCanceledOnTouchOutside(cancelable);
		return aDialog;
	}
}

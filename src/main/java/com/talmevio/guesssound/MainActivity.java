/*
 * Starts the game and routes the platform's events to it. onCreate sets up the payment/share SDK
 * and reads the channel and platform metadata into static flags that other code reads. It then
 * initializes DataManager, LevelManager and ProtocolManager in that order and shows a BaseView
 * driven by a GameDelegateImpl. Key presses go to the delegate: on the "shibo" channel the
 * direction and confirm keys are handled on key up, elsewhere on key down. Pause, resume and
 * destroy are forwarded to the delegate and analytics.
 */
package com.talmevio.guesssound;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;

import com.talmevio.library.sdk.SdkHelper;
import com.talmevio.mmsdk.mmsdk;
import com.talmevio.util.Cocos2dxHelper;
import com.talmevio.util.DensityUtil;
import com.talmevio.util.GameUtils;
import com.talmevio.util.PhoneUtils;
import com.talmevio.util.SoundManager;
import com.talmevio.visualizer.VisualizerManage;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

public class MainActivity extends Activity {
	
	
	/**
	 * Shared statically, so other classes can reach the SDK after onCreate has run.
	 */
	public static mmsdk sMMSdk;
	public static final String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";
	
	
	/**
	 * Set when the channel name contains "shibo", "cutv" or "unlock".
	 */
	public static boolean sIsFreeVerswion = false;
	
	public static boolean sIsNoAboutCode = false;
	
	/**
	 * True only when the manifest "PLATFORM" metadata equals "smartTv" exactly.
	 */
	public static boolean sIsSmartTV = false;
	
	//当前的渠道
	public static String mChannel = null;

	private AudioManager mAudioManager;
	
	AlertDialog tipDialog;
	
	GameDelegate mGameDelegate;
	
	BaseView baseView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		sMMSdk = new mmsdk();
		sMMSdk.init(this, WEIXIN_APP_ID);
		
		mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		// Every channel check below reads this value, so those checks assume the "UMENG_CHANNEL"
		// metadata is present.
		mChannel = SdkHelper.getMetaValue(this, "UMENG_CHANNEL");
		// Android的系统音量流 修改为可控制 游戏的音量
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
	
		String model = Build.MODEL;
		Log.e("TAG", "model=" + model);
		
		sIsSmartTV = "smartTv".equals(SdkHelper.getMetaValue(this, "PLATFORM"));
		
		if (mChannel.contains("shibo") || mChannel.contains("cutv") || mChannel.contains("unlock")) {
			sIsFreeVerswion = true;
		}
		if (mChannel.contains("kukai")) {
			VisualizerManage.ENABLE_VISUALIZER = false;
		}
		if (mChannel.contains("leshi") || mChannel.contains("letv")) {
			sIsNoAboutCode = true;
		}
        // Reads the "new" flag, defaulting to true, and clears it on first launch.
        boolean isFirst = Cocos2dxHelper.getBoolForKey("new", true, this);
		if (isFirst) {
			Cocos2dxHelper.setBoolForKey("new", false, this);
		}
		// DataManager goes first because LevelManager.init immediately reads the device code from
		// DataManager.
		DataManager.getInstance().init(this);
		LevelManager.getInstance().init(this);
		ProtocolManager.getInstance().init(this);
		
		// The delegate exists before BaseView is built around it, and both exist before any key or
		// lifecycle callback forwards to them.
		mGameDelegate = new GameDelegateImpl(this);
		baseView = new BaseView(this, mGameDelegate);
		setContentView(baseView);
		PhoneUtils.init(this, this);
		DensityUtil.init(this);
		MobclickAgent.updateOnlineConfig(this);
		SdkHelper.callAllSdkInit(this);
		SdkHelper.runPlugin(this);
		SoundManager.getInstance().init(this);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// Back is always reported as handled; if the delegate does not take it, a dialog offers to
		// finish the activity and kill the process.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (!mGameDelegate.onKeyBack()) {
				GameUtils.showDialog(this, "亲，真的真的要退出游戏了吗？不再疯狂一把吗？", "退出", "取消",
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							GameUtils.hideDialog();
							MainActivity.this.finish();
							//结束当前进程
							android.os.Process.killProcess(android.os.Process.myPid());
						}
					},
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							GameUtils.hideDialog();
						}
					}, true);
			}
		} else if (mChannel.contains("shibo")) {
			// On the "shibo" channel these keys are passed on at key down, because onKeyUp gives
			// them to the delegate instead.
			result = super.onKeyDown(keyCode, event);
		} else {
			boolean handled;
			if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
				handled = mGameDelegate.onKeyLeft();
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
				handled = mGameDelegate.onKeyUp();
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
				handled = mGameDelegate.onKeyRight();
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
				handled = mGameDelegate.onKeyDown();
			} else if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER) || (keyCode == KeyEvent.KEYCODE_ENTER)) {
				handled = mGameDelegate.onKeyCenter();
			} else {
				handled = false;
			}
			// Keys the delegate leaves unhandled fall back to the default Activity handling.
			if (!handled) {
				result = super.onKeyDown(keyCode, event);
			}
		}
		return result;
	}
	
	
	//shibo 渠道在按键抬起时由游戏处理方向键和确认键
@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result = true;
		// Only the "shibo" channel routes direction and confirm keys to the delegate at key up;
		// other channels did so at key down.
		if (mChannel.contains("shibo")) {
			boolean handled;
			if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
				handled = mGameDelegate.onKeyLeft();
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
				handled = mGameDelegate.onKeyUp();
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
				handled = mGameDelegate.onKeyRight();
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
				handled = mGameDelegate.onKeyDown();
			} else if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER) || (keyCode == KeyEvent.KEYCODE_ENTER)) {//同时 监听遥控器的确认键和按钮的确认键
				handled = mGameDelegate.onKeyCenter();
			} 
			else {
				handled = false;
			}
			if (!handled) {
				result = super.onKeyUp(keyCode, event);
			}
		}
		else
		{
			result = super.onKeyUp(keyCode, event);
		}
		
		return result;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// The delegate is paused before analytics records the pause.
		if (mGameDelegate != null) {
			mGameDelegate.onPause();
		}
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Resume and stop are forwarded only once onCreate has set up the view and delegate.
		if (baseView != null) mGameDelegate.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (baseView != null) mGameDelegate.onStop();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			// Results are passed on to every SDK through SdkHelper, with this parameter list; any
			// failure is only logged.
			SdkHelper.callSdkMethod("onActivityResult",
					new Class[]{Context.class, int.class, int.class, Intent.class},
					new Object[]{this, requestCode, resultCode, data},
					false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Message 2 opens the wireless settings screen with request code 0, and its result comes back
	 * through onActivityResult; message 0 does nothing.
	 */
	private Handler handler = new MyHandler(this) {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			 	case 0:
			 		break;
			 	case 2:
			 		startActivityForResult(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS), 0);
			 		break;
			}
		}
	};
	
	/**
	 * Keeps the activity only through a weak reference.
	 */
	static class MyHandler extends Handler {
		WeakReference<MainActivity> mActivity;
		
		MyHandler(MainActivity activity) {
			mActivity = new WeakReference<MainActivity>(activity);
		}
	}
}

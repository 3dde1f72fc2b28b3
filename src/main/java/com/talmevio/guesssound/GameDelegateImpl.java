/*
 * Runs a scene-based game screen for an Android activity. It maps scene ids to scene objects and
 * swaps scenes lazily inside onPaint. It forwards touch, key and lifecycle events to the current
 * scene under one shared lock. On start it queues the start scene and, if the network is up, logs
 * in on a background thread, downloads newer level content into the cache directory and asks which
 * save data to keep. After login a background loop polls for messages and pushes them into a
 * scrolling text strip drawn over every scene.
 */
package com.talmevio.guesssound;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.talmevio.library.sdk.SdkHelper;
import com.talmevio.util.GameUtils;

import java.io.File;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameDelegateImpl implements GameDelegate {
	public static final int SCENE_START = 1;
	public static final int SCENE_INFO = 2;
	public static final int SCENE_PLAY = 3;
	public static final int SCENE_MAP  = 4;
	public static String fps="FPS:N/A";
	DrawThread dt;
	Bitmap mBmpScreen;
	Canvas mCanvas;
	Scene scene;
	/**
	 * Guards scene and the scene ids. Every scene call, the swap in onPaint and each runnable
	 * posted through runOnUIThread hold it, so posted work never runs mid-paint.
	 */
	private Object sLock = new Object();
	/**
	 * Both ids start at -1, so the first onPaint after onStart sees a mismatch and builds the
	 * start scene.
	 */
	int mCurrentScene = -1;
	int mNextScene = -1;
	boolean mIsGameStart = false;
	/**
	 * A stored value of "1" makes showAdv skip ads.
	 */
	String mCharged = null;
	Paint paint     = new Paint();
	private Activity mActivity;
	protected DataManager   mDataManager;
	protected LevelManager  mLevelManager;
	DisplayMetrics DMInfo;
	BaseScrollText mBaseScrollText;
	public GameDelegateImpl(Activity activity) {
		mActivity   = activity;
		mDataManager = DataManager.getInstance();
		mLevelManager = LevelManager.getInstance();
		mCharged = mDataManager.loadData("data3");
		DMInfo = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(DMInfo);
		// The strip spans the full display width and is width/32 high, e.g. 720px wide gives
		// 22.5px.
		mBaseScrollText = new BaseScrollText(0,0,DMInfo.widthPixels,DMInfo.widthPixels / 32f);
	}

	@Override
	public Scene createScene(int sceneId, Context context, int vScreenWidth,
			int vScreenHeight) {
		// Unknown ids give null, and then every forwarding method below does nothing.
		return sceneId == SCENE_PLAY ? 
				new PlayScene(context, vScreenWidth, vScreenHeight, this): 
					sceneId == SCENE_INFO ? 
							new InfoScene(context, vScreenWidth, vScreenHeight, this) :
								sceneId == SCENE_START ?
										new StartScene(context, vScreenWidth, vScreenHeight, this) :
											sceneId == SCENE_MAP ?
													new MapScene(context, vScreenWidth, vScreenHeight, this) : null;
	}
	@Override
	public void onStart() {
		// Only records the wanted scene; it is built in the next onPaint.
		initScene(SCENE_START);
		login();
	}
	private void initScene(int sceneId){
		mNextScene = sceneId;
	}
	/**
	 * Returns true when the file already exists or downloads successfully. Returns false if the
	 * path leaves the cache directory or the download fails.
	 */
	private boolean checkUpdateFile(String name,String url){
		boolean result = true;
		File cacheDir = mActivity.getCacheDir();
		String path  = cacheDir.getAbsolutePath() + "/" + name;
		File f = new File(path);
		// Rejects names such as "../x" that resolve outside the cache directory.
		if(!isInsideDir(cacheDir, f)){
			return false;
		}
		if(!GameUtils.checkFileExist(mActivity, name)){
			if(!GameUtils.downloadToFile(mActivity,url , f)){
				result = false;
			}
		}
		return result;
	}
	private static boolean isInsideDir(File dir, File f){
		try {
			String base = dir.getCanonicalPath();
			String target = f.getCanonicalPath();
			// The appended separator stops a sibling like "cache2" from matching the base "cache".
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	/**
	 * Returns true only when a newer version arrives with an items array and every item's .dat and
	 * .png are present or downloaded; only then is config.json written. A failed file returns
	 * false before the save, leaving config.json as it was.
	 */
	private boolean checkConfigUpdate(JSONObject respond){
		boolean result = false;
		if(respond!=null){
			Context context = mActivity;
			JSONObject config = respond.optJSONObject("config");
			if(config!=null){
				int newVersion = config.optInt("version",0);
				if(newVersion > mLevelManager.getConfigVersion()){
					WaitDialog.setTitle("正在更新配置信息...");
					try {
						JSONArray levelConfig = config.optJSONArray("items");
						if(levelConfig!=null){
							int count = levelConfig.length();
							for(int i=0;i<count;i++){
								// A non-object item throws here; the catch below turns that into
								// false.
								JSONObject item = (JSONObject)levelConfig.get(i);
								LevelManager.ContentItem contentItem = new LevelManager.ContentItem(item);
								if(!checkUpdateFile(contentItem.localname + ".dat" , contentItem.contentUrl)){
									return result;
								}
								if(!checkUpdateFile(contentItem.localname + ".png" , contentItem.coverUrl)){
									return result;
								}
							}
							String path  = context.getCacheDir().getAbsolutePath() + "/config.json";
							File f = new File(path);
							GameUtils.saveString(context, f, config.toString());
							return true;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		return result;
	}
	/**
	 * Shows the dialog on the UI thread, makes the network calls on a new thread, then hands the
	 * result back to the UI thread. With no network nothing happens and the queued scene simply
	 * shows.
	 */
	private void login(){
		final Context context = mActivity;
		if(GameUtils.checkNetworkAvailable(context)){
			runOnUIThread(new Runnable() {
				@Override
				public void run() {
					WaitDialog.show(context, "正在登陆...", false);
					GameUtils.runOnNewThread(new Runnable() {
						@Override
						public void run() {
							final JSONObject jsonRet = ProtocolManager.getInstance().login();
							// Downloads run here on the background thread, so they don't block the
							// UI.
							final boolean updated = checkConfigUpdate(jsonRet);
							runOnUIThread(new Runnable() {
								@Override
								public void run() {
									if(updated){
										LevelManager.getInstance().updateConfig();
									}
									WaitDialog.hide();
									if(jsonRet == null){
										showTip("登陆失败，请检查网络是否正常。");
									}else{
										try {
											String noticeUrl = jsonRet.optString("notice","");
											if(!TextUtils.isEmpty(noticeUrl)){
												NoticeDialog.show(context, noticeUrl, GameDelegateImpl.this);
											}
											String aboutUrl = jsonRet.optString("about","");
											if(!TextUtils.isEmpty(aboutUrl)){
												DataManager.getInstance().setAboutUrl(aboutUrl);
											}
											int newuser = jsonRet.optInt("newuser",0);
											int userid  = jsonRet.optInt("userid",0);
											int localUid = DataManager.getInstance().getUserId();
											// Asks only when the server's user id differs from the
											// local one and the user isn't new. Confirm applies
											// the server response via loginRespond; cancel skips
											// it and keeps the local data. Both paths then call
											// onLoginEnd.
											if(localUid != userid && newuser==0){
												GameUtils.showDialog(context, "服务器上存在该设备的游戏存档，是否确定使用该存档?(注意:选择\"取消\"服务器上存档将会被覆盖！)", "确定", "取消", new View.OnClickListener(){
													@Override
													public void onClick(View v) {
														GameUtils.hideDialog();
														runOnUIThread(new Runnable() {
															@Override
															public void run() {
																ProtocolManager.getInstance().loginRespond(jsonRet);
																onLoginEnd();
															}
														});
													}
												}, new View.OnClickListener(){
													@Override
													public void onClick(View v) {
														GameUtils.hideDialog();
														onLoginEnd();
													}
												}, false);
											}else{
												ProtocolManager.getInstance().loginRespond(jsonRet);
												onLoginEnd();
											}
										} catch (Exception e) {
											showTip("未知网络错误");
											e.printStackTrace();
											// On this path onLoginEnd is not reached, so neither
											// message polling nor old-data handling starts.
											updateUIData();
										}
									}

								}
							});
						}
					});
				}
			});
		}
	}
	private void onLoginEnd(){
		GameUtils.runOnNewThread(new Runnable() {
			@Override
			public void run() {
				// The first poll waits 15 seconds. The loop never exits and wakes each second,
				// polling once the time has passed.
				long nextRequestTime = System.currentTimeMillis() + 15 * 1000;
				long currentTime;
				while(true){
					currentTime = System.currentTimeMillis();
					if(currentTime > nextRequestTime){
						try {
							JSONObject ret = ProtocolManager.getInstance().message();
							if(ret!=null){
								long nextRequestDelay = ret.optInt("nextrequestdelay",30);
								// The delay defaults to 30s; e.g. nextrequestdelay 10 schedules
								// the next poll at currentTime + 10000 ms.
								nextRequestTime = currentTime + nextRequestDelay * 1000;
								// A missing "message" entry makes msgs null. The exception is
								// swallowed, and since the next time is already set, polling
								// continues after the delay.
								JSONArray msgs = (JSONArray)ret.opt("message");
								int count = msgs.length();
								for(int i=0;i<count;i++){
									String content = ((JSONObject)msgs.get(i)).optString("content");
									if(!TextUtils.isEmpty(content)){
										mBaseScrollText.pushText(content);
									}
								}
							}else{
								nextRequestTime = currentTime + 30 * 1000;
							}
						} catch (Exception e) {

						}
					}
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
					}
				}
			}
		});
		// Runs on the calling thread right after the poller is started.
		doWithOldData();
		updateUIData();
	}
	//处理旧版本数据的东西
	public void doWithOldData(){
		int oldGold    = mDataManager.getOldGold();
		int oldLevel   = mDataManager.getOldLevel();
		// Runs only while either old value is positive; zeroing both afterwards makes it one-time.
		if(oldGold>0||oldLevel>0){
			// Old gold plus two per old level plus one, e.g. 10 gold and level 5 give 10 + 10 + 1
			// = 21.
			int allGold  = oldLevel * 2 + oldGold + 1;
			mDataManager.addScore(allGold);
			mDataManager.cleanOldData();
			mDataManager.setOldGold(0);
			mDataManager.setOldLevel(0);
			GameUtils.showOk(mActivity, "疯狂猜声版本升级，原有关卡数据会清除，但我们将保留原有"+oldGold+"个金币 及另外给予"+(oldLevel * 2 + 1)+"个金币做补偿");
		}
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Holding the lock keeps touches from reaching a scene while it is being swapped.
		synchronized(sLock){
			if(scene !=null)
				scene.onTouchEvent(event.getX(), event.getY(), event.getAction());
		}
		return true;
	}

	@Override
	public void replaceScene(int sceneId) {
		// Deferred like initScene; the old scene keeps getting events until the next onPaint.
		mNextScene = sceneId;
	}

	@Override
	public void runOnUIThread(final Runnable runnable) {
		// The Handler uses the main looper, so the runnable runs later, not inline, even when
		// called on the UI thread.
		Handler handler = new Handler(mActivity.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				synchronized(sLock) {
					runnable.run();
				}
			}
		});
	}

	@Override
	public void showAdv() {
		// Ads show only off smart TVs, when the stored flag isn't "1" and the total star count
		// exceeds one.
		if(!MainActivity.sIsSmartTV&&(mCharged==null||!"1".equals(mCharged))&&mDataManager.getAllStarCount()>1){
			SdkHelper.showAdv(mActivity);
		}
	}
	@Override
	public void onPause() {
		synchronized(sLock){
			if(scene !=null)
				scene.onPause();
		}
	}
	@Override
	public void onResume() {
		synchronized(sLock){
			if(scene !=null)
				scene.onResume();
		}
	}
	@Override
	public void onStop() {
		synchronized(sLock){
			if(scene !=null)
				scene.onStop();
		}
	}

	@Override
	public boolean onKeyBack() {
		synchronized(sLock){
			return scene != null? scene.onKeyBack():false;
		}
	}

	@Override
	public boolean onKeyLeft() {
		synchronized(sLock){
			return scene != null? scene.onKeyLeft():false;
		}
	}

	@Override
	public boolean onKeyUp() {
		synchronized(sLock){
			return scene != null? scene.onKeyUp():false;
		}
	}

	@Override
	public boolean onKeyRight() {
		synchronized(sLock){
			return scene != null? scene.onKeyRight():false;
		}
	}

	@Override
	public boolean onKeyDown() {
		synchronized(sLock){
			return scene != null? scene.onKeyDown():false;
		}
	}

	@Override
	public boolean onKeyCenter() {
		synchronized(sLock){
			return scene != null? scene.onKeyCenter():false;
		}
	}

	@Override
	public void onPaint(Canvas canvas) {
		synchronized(sLock){
			// Swap order matters: stop the old scene, create the new one at display size, then
			// start it.
			if(mCurrentScene != mNextScene){
				mCurrentScene = mNextScene;
				initScene(mCurrentScene);
				if(scene != null){
					scene.onStop();
				}
				scene = createScene(mCurrentScene, mActivity, DMInfo.widthPixels, DMInfo.heightPixels);
				if(scene !=null)
					scene.onStart();
			}
			if(scene !=null)scene.onPaint(canvas,paint);
			// Painted after the scene, so the scrolling messages overlay it.
			mBaseScrollText.onPaint(canvas, null);
		}

	}

	@Override
	public void updateUIData() {
		synchronized(sLock){
			if(scene !=null)
				scene.updateUIData();
		}
	}
	@Override
	public void showTip(final String tip) {
		// Uses the activity's own runOnUiThread, not the locked runOnUIThread, so tips can be
		// shown from any thread without waiting on the lock.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(mActivity, tip,  Toast.LENGTH_SHORT).show();
			}
		});
	}

}

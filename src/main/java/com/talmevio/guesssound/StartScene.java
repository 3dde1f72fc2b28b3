/*
 * Draws and runs the game's start screen: a horizontally scrolling list of level-pack covers, a
 * play button, and corner buttons for info, code redemption, two rankings and the profile plate.
 * onStart loads and scales the bitmaps and lays out every control from the screen size. It then
 * calls updateUIData, which fills the list from the level manager and selects the last played
 * pack. Touch releases and the center key both go through callAction, which maps an item id to
 * starting play, opening a dialog or switching scene. Arrow keys walk a fixed neighbour table
 * indexed by mSelItemId.
 */
package com.talmevio.guesssound;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.talmevio.library.charge.ChargePayCallback;
import com.talmevio.library.protocol.ProtocolClient;
import com.talmevio.library.protocol.ProtocolErrorException;
import com.talmevio.library.protocol.ProtocolUtils;
import com.talmevio.library.sdk.SdkHelper;
import com.talmevio.library.utils.PhoneUtils;
import com.talmevio.util.DisplayUtil;
import com.talmevio.util.GameUtils;

import org.json.JSONObject;

public class StartScene extends Scene
{
	/**
	 * Size of one list cell, set in onStart and reused by updateUIData to size the covers, so
	 * updateUIData must not run before onStart.
	 */
	private float mItemWidth;
	private float mItemHeight;
	
	/**
	 * These ids are also row indexes into keyMoveMap and keyMoveMap_noabout, so they must stay
	 * 0..6 in this order; ITEM_ITEMS (6) stands for the scroll list itself.
	 */
	static final int ITEM_PLAY = 0;
	static final int ITEM_ABOUT = 1;
	static final int ITEM_CODE = 2;
	static final int ITEM_RANK = 3;
	static final int ITEM_RANK2 = 4;
	static final int ITEM_MODIFY = 5;
	static final int ITEM_ITEMS = 6;

	/**
	 * Id of the control focused by key navigation; keyMove uses it as the table row and
	 * onKeyCenter passes it to callAction.
	 */
	int mSelItemId = 0;

	BaseButton startButton;
	BaseButton infoButton;
	BaseButton weixinButton;
	BaseButton codeButton;
	BaseButton rankButton;
	BaseButton rank2Button;
	BaseButton modifyButton;
	BaseButton leftButton;
	BaseButton rightButton;

	BaseScrollList mBaseScrollList;

	private Bitmap bg;
	private Bitmap title_bg2;
	private Bitmap title_bg2_sel;
	private Bitmap map_title;
	private Bitmap start_title;
	private Bitmap start;
	private Bitmap start2;
	private Bitmap info;
	private Bitmap infoPress;
	private Bitmap code;
	private Bitmap code2;
	private Bitmap weixin;
	private Bitmap weixinPress;
	private Bitmap rank;
	private Bitmap rankPress;
	private Bitmap rank2;
	private Bitmap rank2Press;
	private Bitmap star;
	private Bitmap starBg;	
	Bitmap level1Image;
	Bitmap level2Image;
	Bitmap level3Image;
	private Bitmap item_select;
	private Bitmap item_normal;
	private Bitmap item_focus;
	private Bitmap lockImage;
	private Bitmap start_left;
	private Bitmap start_right;
	Paint levelPaint;
	/**
	 * Parallel arrays: mCoverImages[i] is the cover for mContentItems[i]. updateUIData rebuilds
	 * both together, and the list's item index addresses both.
	 */
	private LevelManager.ContentItem[] mContentItems;
	private Bitmap[] mCoverImages;
	/**
	 * Kept so the positive-button handler can dismiss the dialog and reset this to null.
	 */
	AlertDialog alertDialog;
	private String appVersion;
	

	/**
	 * Throws if the package lookup fails; onStart catches that and leaves appVersion null, which
	 * string concatenation in the footer prints as "null".
	 */
	private String getVersionName() throws Exception {
		PackageManager packageManager = m_context.getPackageManager();
		PackageInfo packInfo = packageManager.getPackageInfo(m_context.getPackageName(), 0);
		String version = packInfo.versionName;
		return version;
	}
	
	public StartScene(Context context,
			int vScreenWidth, int vScreenHeight, GameDelegate callback) {
		super(context, vScreenWidth, vScreenHeight, callback);
	}
	
	@Override
	public void onStart() {
		super.onStart();

		try {
			appVersion = getVersionName();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Scales 24 by m_ScreenSize / ART_SIZE, so a screen size twice ART_SIZE gives 48.
		float textSize = 24 * m_ScreenSize / ART_SIZE;
		// Typeface.create falls back to the default family when the named family is absent, so
		// only the bold style can be relied on.
		Typeface font = Typeface.create("宋体", Typeface.BOLD);
		levelPaint = new Paint();
		levelPaint.setTypeface(font);
		levelPaint.setColor(Color.rgb(6,142,210));
		levelPaint.setTextSize(textSize);
		levelPaint.setAntiAlias(true);

		float resScale = mResScale; 
		
		// Load and create bitmap
		mBitmapPool.setSearchPath(m_context.getCacheDir().getAbsolutePath());
		
		// Most images are scaled by mResScale times a per-image factor, while bg and map_title get
		// explicit pixel sizes: the full screen, and the full width by one eighth of the height.
		title_bg2 = mBitmapPool.addBitmap(R.drawable.title_bg2, 0.8f * resScale);
		title_bg2_sel = mBitmapPool.addBitmap(R.drawable.title_bg2_sel, 0.8f * resScale);
		bg = mBitmapPool.addBitmap(R.drawable.bg,
				(int)m_ScreenWidth, (int)m_ScreenHeight, true);
		map_title = mBitmapPool.addBitmap(R.drawable.map_title,
				(int)m_ScreenWidth, (int)m_ScreenHeight / 8, true);
		start_title = mBitmapPool.addBitmap(R.drawable.start_title, resScale);
		start = mBitmapPool.addBitmap(R.drawable.start_start, resScale);
		start2 = mBitmapPool.addBitmap(R.drawable.start_start_p, resScale);
		info = mBitmapPool.addBitmap(R.drawable.start_info, resScale);
		infoPress = mBitmapPool.addBitmap(R.drawable.start_info_p, resScale);
		code = mBitmapPool.addBitmap(R.drawable.code, resScale);
		code2 = mBitmapPool.addBitmap(R.drawable.code_s, resScale);
		weixin = mBitmapPool.addBitmap(R.drawable.start_weixin, resScale);
		weixinPress = mBitmapPool.addBitmap(R.drawable.start_weixin_p, resScale);
		rank = mBitmapPool.addBitmap(R.drawable.start_rank, 0.7f * resScale);
		rankPress = mBitmapPool.addBitmap(R.drawable.start_rank_p, 0.7f * resScale);
		rank2 = mBitmapPool.addBitmap(R.drawable.start_rank2, 0.7f * resScale);
		rank2Press = mBitmapPool.addBitmap(R.drawable.start_rank2_p, 0.7f * resScale);
		star = mBitmapPool.addBitmap(R.drawable.star, 0.5f * resScale);
		starBg = mBitmapPool.addBitmap(R.drawable.start_starbg, 0.7f * resScale);

		level1Image = mBitmapPool.addBitmap(R.drawable.level1, resScale);
		level2Image = mBitmapPool.addBitmap(R.drawable.level2, resScale);
		level3Image = mBitmapPool.addBitmap(R.drawable.level3, resScale);

		lockImage = mBitmapPool.addBitmap(R.drawable.start_lock, 0.8f * resScale);
		start_left = mBitmapPool.addBitmap(R.drawable.start_left, 0.8f * resScale);
		start_right = mBitmapPool.addBitmap(R.drawable.start_right, 0.8f * resScale);
		
		// The list band runs from just below start_title, which onPaint places at 1.5 × map_title
		// height, down to 4/5 of the screen height, where startButton's top sits. For example, a
		// map_title 100 px high and a start_title 80 px high give a top of 230.
		float scroll_y_top = map_title.getHeight() * 6 / 4 + start_title.getHeight();
		float scroll_y_bottom = m_ScreenHeight * 4.0f / 5.0f;
		
		// Each cell is a third of the screen height and 1.2237569 times as wide. For example, 720
		// px high gives 240 × about 293.7, and three cells side by side form the visible list
		// width.
		float item_height = m_ScreenHeight * 1.0f / 3.0f;
		float item_width = item_height * 1.2237569f;
		mItemWidth = item_width;
		mItemHeight = item_height;
		
		// Both arrows sit one sixteenth of a cell width outside the list's edges.
		float item_offset_x = item_width / 16.0f;
		
		float left_button_offset = item_offset_x;
		float right_button_offset = item_offset_x;
		
		// The list's left edge is (screen width − three cells) / 2. The left arrow ends the offset
		// short of that edge, and both arrows are centred vertically in the band.
		leftButton = new BaseButton(start_left, (m_ScreenWidth - item_width * 3) / 2.0f - start_left.getWidth() - left_button_offset,
				(scroll_y_bottom - scroll_y_top - start_left.getHeight()) / 2.0f + scroll_y_top);
		rightButton = new BaseButton(start_right, (m_ScreenWidth + item_width * 3) / 2.0f + right_button_offset,
				(scroll_y_bottom - scroll_y_top - start_right.getHeight()) / 2.0f + scroll_y_top);
		
		// The viewport is exactly three cells wide and one cell high, centred in the band between
		// scroll_y_top and scroll_y_bottom.
		mBaseScrollList = new BaseScrollList(
				(m_ScreenWidth - item_width * 3) / 2.0f,
				(scroll_y_bottom - scroll_y_top - item_height) / 2.0f + scroll_y_top,
				item_width * 3,
				item_height, item_width, item_height);
		mBaseScrollList.setBaseScrollListCallback(new BaseScrollList.BaseScrollListCallback() {

			// Cached per-pack state rebuilt by updateUI from mContentItems. paintItem indexes it
			// by list position, so it must be rebuilt whenever mContentItems changes length.
			Paint textPaint;
			int[][] mStarCount;
			boolean[] mLocked;
			
			@Override
			public void updateUI() {
				// Caches each pack's lock flag and a pair [stars earned, level count], so painting
				// does not query the managers on every frame.
				int count = mContentItems.length;
				mLocked = new boolean[count];
				mStarCount = new int[count][];
				for (int i = 0; i < count; i++) {
					int type = mContentItems[i].type;
					int levelCount = mContentItems[i].levelCount;
					mStarCount[i] = new int[2];
					mLocked[i] = mLevelManager.isLocked(type);
					mStarCount[i][0] = mDataManager.getStarCount(type);
					mStarCount[i][1] = levelCount;
				}
				
				// Copies levelPaint so the colour and size changes made in paintItem never touch
				// the shared paint.
				textPaint = new Paint(levelPaint);
				textPaint.setAntiAlias(true);
			}

			@Override
			public void paintItem(Canvas canvas, int index, float x, float y,
					float width, float height, Paint paint) {
				// A null cover skips everything for that cell, including the star plate and the
				// lock text.
				Bitmap item = mCoverImages[index];
				if (item != null) {
					float coverWidth = item.getWidth();
					float coverHeight = item.getHeight();
					// The horizontal margin is reused as the top margin, so the cover is inset
					// equally from the cell's left and top edges.
					float padding = (width - coverWidth) / 2.0f;
					float coverX = x + padding;
					float coverY = y + padding;
					
					canvas.drawBitmap(item, coverX, coverY, null);

					boolean locked = mLocked[index];
					if (locked && lockImage != null) {
						canvas.drawBitmap(lockImage, (width - lockImage.getWidth()) / 2.0f + x,
								coverY + (coverHeight - lockImage.getHeight()) / 2.0f, null);
					}
					
					// The star plate is centred under the cover and lowered by a third of the
					// margin. The star icon sits to its left, 9/8 of a star width out, and is
					// centred vertically on the plate.
					float star_bg_x = x + (width - starBg.getWidth()) / 2.0f;
					float star_bg_y = coverY + coverHeight;
					float offY = padding / 3.0f;
					canvas.drawBitmap(starBg,
							star_bg_x, star_bg_y + offY, null);
					canvas.drawBitmap(star, star_bg_x - star.getWidth() * 9/8,
							star_bg_y + offY
							+ (starBg.getHeight() - star.getHeight()) / 2.0f, null);

					RectF rcStarBg = new RectF(star_bg_x, star_bg_y + offY,
							star_bg_x + starBg.getWidth(),
							star_bg_y + offY + starBg.getHeight());

					int starCount = mStarCount[index][0];
					int levelCount = mStarCount[index][1];
					// The count is grey when the pack is locked. When unlocked it is green if
					// stars equal the level count, and white otherwise.
					int color = Color.rgb(200, 200, 200);
					if (!locked) {
						if (starCount == levelCount) {
							color = Color.rgb(0, 200, 0);
						} else {
							color = Color.rgb(255, 255, 255);
						}
					}
					
					textPaint.setColor(color);
					// Sizes scale against a 480 px wide baseline; for example, 960 px wide gives
					// 20 px text here and 16 px for the status text.
					textPaint.setTextSize(10 * m_ScreenWidth / 480);
					DisplayUtil.drawText(rcStarBg, String.valueOf(starCount) + "/" + levelCount,
							textPaint, Paint.Align.CENTER, 0, canvas);
					
					// The status text area runs from the plate's right edge to the cell's right
					// edge.
					RectF rcLockInfo = new RectF(star_bg_x +starBg.getWidth(),
							star_bg_y + offY,
							x + width,
							star_bg_y + offY + starBg.getHeight());

					// A locked pack shows an orange status label. An unlocked pack with no stars
					// yet shows a green one, and any other pack shows no label.
					if (locked) {
						textPaint.setTextSize(8 * m_ScreenWidth / 480);
						textPaint.setColor(0xffff7e00);
						DisplayUtil.drawText(rcLockInfo, "未解锁",
								textPaint, Paint.Align.LEFT, 0, canvas);
					} else if (starCount == 0) {
						textPaint.setTextSize(8 * m_ScreenWidth / 480);
						textPaint.setColor(Color.rgb(0, 240, 0));
						DisplayUtil.drawText(rcLockInfo, "已解锁",
								textPaint, Paint.Align.LEFT, 0, canvas);
					}
				}
			}
		});

		// The three background states are stretched to exactly one cell.
		item_normal = mBitmapPool.addBitmap(R.drawable.start_item_normal,
				(int)item_width, (int)item_height);
		item_select = mBitmapPool.addBitmap(R.drawable.start_item_select,
				(int)item_width, (int)item_height);
		item_focus = mBitmapPool.addBitmap(R.drawable.start_item_focus,
				(int)item_width, (int)item_height);
		
		mBaseScrollList.setNormalBg(item_normal);
		mBaseScrollList.setSelectBg(item_select);
		mBaseScrollList.setFocusBg(item_focus);

		float button_offset = m_ScreenSize / 64.0f;
		// Horizontally centred, with its top at 4/5 of the screen height, the bottom of the list
		// band.
		startButton = new BaseButton(start, m_ScreenWidth / 2.0f - start.getWidth() / 2,
									  m_ScreenHeight * 4.0f / 5.0f);
		startButton.setSelectBitmap(start2);
		
		// The info and code buttons mirror each other in the top corners, vertically centred on y
		// = height / 16 (100/1600).
		infoButton = new BaseButton(info, m_ScreenWidth - button_offset - info.getWidth(),
				100.0f * m_ScreenHeight / 1600.0f - info.getHeight()/2);
		infoButton.setSelectBitmap(infoPress);

		codeButton = new BaseButton(code, button_offset,
				100.0f * m_ScreenHeight / 1600.0f - code.getHeight()/2);
		codeButton.setSelectBitmap(code2);

		// Flush with the left edge, with its bottom 1/32 of the screen height above the screen's
		// bottom.
		weixinButton = new BaseButton(weixin, 0,
				m_ScreenHeight - weixin.getHeight()
				- m_ScreenHeight * 1.0f / 32.0f);
		weixinButton.setSelectBitmap(weixinPress);

		rankButton = new BaseButton(rank, m_ScreenWidth - button_offset - rank.getWidth(),
				m_ScreenHeight - button_offset - rank.getHeight());
		rankButton.setSelectBitmap(rankPress);
	
		// Placed left of rankButton with one button_offset between them.
		rank2Button = new BaseButton(rank2, m_ScreenWidth - 2 * button_offset - rank.getWidth() - rank2.getWidth(),
				m_ScreenHeight - button_offset - rank2.getHeight());
		rank2Button.setSelectBitmap(rank2Press);
		
		// The top-centre plate; onPaint writes the nickname and total stars over it.
		modifyButton = new BaseButton(title_bg2,
				m_ScreenWidth / 2.0f - title_bg2.getWidth() / 2,
				0);
		modifyButton.setSelectBitmap(title_bg2_sel);

		// Key focus starts on Play. setSelItem's argument only matters for ITEM_ITEMS, so the 0
		// passed here has no effect.
		mSelItemId = ITEM_PLAY;
		
		setSelItem(mSelItemId);
		
		RankDialog.cleanRankInfo();
		// Must run last, because it needs mItemWidth, mItemHeight and mBaseScrollList, which are
		// all set above.
		updateUIData();
	}
	
	/**
	 * Linear search over the current content items; returns -1 when no item has the type.
	 */
	private int getIndexByLevelType(int levelType) {
		for (int i = 0; i < mContentItems.length; i++) {
			if (levelType == mContentItems[i].type) {
				return i;
			}
		}
		return -1;
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Controls are tested in a fixed order and only the first one hit handles the event. A down
	 * event selects that control. The release fires its action only while m_selectButton is still
	 * that same control.
	 */
	@Override
	public boolean onTouchEvent(float x, float y, int action) {
		if (startButton.onTouchEvent(x, y, action)) {
			if (action == MotionEvent.ACTION_DOWN) {
				doChangeSelectButton(startButton);
			} else if (action == MotionEvent.ACTION_UP && m_selectButton == startButton) {
				callAction(ITEM_PLAY);
			}
		} else if (leftButton.onTouchEvent(x, y, action)) {
			if (action == MotionEvent.ACTION_DOWN) {
				doChangeSelectButton(leftButton);
			} else if (action == MotionEvent.ACTION_UP && m_selectButton == leftButton) {
				// 0 and 2 are the same left and right direction codes that keyMove passes.
				mBaseScrollList.onKeyEvent(0);
			}
		} else if (rightButton.onTouchEvent(x, y, action)) {
			if (action == MotionEvent.ACTION_DOWN) {
				doChangeSelectButton(rightButton);
			} else if (action == MotionEvent.ACTION_UP && m_selectButton == rightButton) {
				mBaseScrollList.onKeyEvent(2);
			}
		} else if (infoButton.onTouchEvent(x, y, action)) {
			if (action == MotionEvent.ACTION_DOWN) {
				// With sIsNoAboutCode the info button is not drawn and a press does not select it,
				// so a release there normally does nothing.
				if (!MainActivity.sIsNoAboutCode) {
					doChangeSelectButton(infoButton);
				}
			} else if (action == MotionEvent.ACTION_UP && m_selectButton == infoButton) {
				callAction(ITEM_ABOUT);
			}
		} else if (weixinButton.onTouchEvent(x, y, action)) {
			if (action == MotionEvent.ACTION_DOWN) {
				doChangeSelectButton(weixinButton);
			}
		} else if (codeButton.onTouchEvent(x, y, action)) {
			if (action == MotionEvent.ACTION_DOWN) {
				doChangeSelectButton(codeButton);
			} else if (action == MotionEvent.ACTION_UP && m_selectButton == codeButton) {
				callAction(ITEM_CODE);
			}
		} else if (rankButton.onTouchEvent(x, y, action)) {
			if (action == MotionEvent.ACTION_DOWN) {
				doChangeSelectButton(rankButton);
			} else if (action == MotionEvent.ACTION_UP && m_selectButton == rankButton) {
				callAction(ITEM_RANK);
			}
		} else if (rank2Button.onTouchEvent(x, y, action)) {
			if (action == MotionEvent.ACTION_DOWN) {
				doChangeSelectButton(rank2Button);
			} else if (action == MotionEvent.ACTION_UP && m_selectButton == rank2Button) {
				callAction(ITEM_RANK2);
			}
		} else if (modifyButton.onTouchEvent(x, y, action)) {
			if (action == MotionEvent.ACTION_DOWN) {
				doChangeSelectButton(modifyButton);
			} else if (action == MotionEvent.ACTION_UP && m_selectButton == modifyButton) {
				callAction(ITEM_MODIFY);
			}
		} else if (mBaseScrollList.onTouchEvent(x, y, action)) {
			if (action == MotionEvent.ACTION_DOWN) {
				doChangeSelectButton(mBaseScrollList);
			} else if (action == MotionEvent.ACTION_UP && m_selectButton == mBaseScrollList) {
				callAction(ITEM_PLAY);
			}
		} else {
			// A touch outside every control drops any selection.
			doClearSelectButton();
		}
		
		// The selection is cleared on every release, after any action has fired, so each gesture
		// starts with nothing selected.
		if (action == MotionEvent.ACTION_UP) {
			doClearSelectButton();
		}
		
		return super.onTouchEvent(x, y, action);
	}
	
	@Override
	public void updateUIData() {
		float item_width = mItemWidth;
		float item_height = mItemHeight;
		
		mContentItems = mLevelManager.getContentItems();
		
		if (mContentItems == null) {
			// An empty array keeps the loops here, getIndexByLevelType and callAction's length
			// check working on null.
			mContentItems = new LevelManager.ContentItem[0];
		}
		
		int count = mContentItems.length;
		mCoverImages = new Bitmap[count];
		for (int i = 0; i < count; i++) {
			String itemName =  mContentItems[i].localname + ".png";
			Bitmap item = mBitmapPool.addBitmap(itemName,
					(int)(item_width * 0.8f), (int)(item_width * 0.8f / 1.7f));
			mCoverImages[i] = item;
		}
		
		int lastPlayType = mDataManager.getLastPlayType();
		int index = getIndexByLevelType(lastPlayType);
		
		if (index < 0) {
			int defIndex = getIndexByLevelType(mLevelManager.getDefaultLevelType());
			if (defIndex < 0) {
				// With no items, index 0 is still selected; callAction's length check stops that
				// from being used.
				defIndex = 0;
			}
			index = defIndex;
		}
		mBaseScrollList.setItemCount(count);
		mBaseScrollList.setSelect(index);
		mBaseScrollList.UpdateUI();
	}
	
	/**
	 * Reached through runOnUIThread from callAction. Empty input only shows a prompt. Non-empty
	 * input goes to getCDKeyData on a new thread, because that call blocks on the network.
	 */
	private void showEditBoxDialog() {
		final EditText codeInput = new EditText(m_context);
		codeInput.setFocusable(true);
		AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
		builder.setTitle("请输入兑换码")
				.setIcon(R.drawable.ic)
				.setView(codeInput).setNegativeButton("取消", null);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				final String inputCode = codeInput.getText().toString();
				if (inputCode.length() > 0) {
					GameUtils.runOnNewThread(new Runnable() {
						@Override
						public void run() {
							getCDKeyData(inputCode);
						}
					});
				} else {
					showInfo("请输入兑换码");
				}
				
				if (alertDialog != null) {
					alertDialog.dismiss();
					alertDialog = null;
				}
			}
		});

		alertDialog = builder.show();
	}

	private void showRankDialog(int rankType) {
		RankDialog.show(m_context, rankType, m_scene_callback);
	}

	private void showModifyDialog() {
		ModifyDialog.show(m_context, m_scene_callback);
	}

	/**
	 * Blocking request: sends the code, device identifiers, package name and channel metadata. On
	 * ret == 1 with a positive number, it adds that many coins to the score and shows a success
	 * box; otherwise it shows the server's error text if there is any.
	 */
	private void getCDKeyData(final String code) {
		ProtocolUtils.getInstance().setSecretKey("YOUR_SECRET_KEY");
		ProtocolClient client = new ProtocolClient();
		client.put("method", "code");
		client.put("code", code);
		PhoneUtils phoneUtils = new PhoneUtils();
		client.put("imsi", phoneUtils.getImsi());
		client.put("imei", phoneUtils.getImei());
		client.put("package", m_context.getPackageName());
		client.put("channel", SdkHelper.getMetaValue(m_context, "UMENG_CHANNEL"));
		
		JSONObject retJson = null;
		try {
			retJson = client.synRequest("https://m.api-host.example/oms/code");
		} catch (ProtocolErrorException e) {
			e.printStackTrace();
			// On a request failure retJson stays null, so only this message is shown.
			showInfo("客户端或网络异常");
		}
		
		if (retJson != null) {
			try {
				// optInt defaults to 0, so a missing "ret" counts as failure, and a missing or
				// zero "number" grants nothing and shows nothing.
				if (retJson.optInt("ret", 0) == 1) {
					int number = retJson.optInt("number", 0);
					if (number > 0) {
						mDataManager.addScore(number);
						GameUtils.showOk(m_context, "恭喜获得金币" + number + "个");
					}
				} else {
					String msg = retJson.optString("error", null);
					if (!TextUtils.isEmpty(msg)) {
						showInfo(msg);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	
	@Override
	public void onPaint(Canvas canvas, Paint paint) {
		Paint contextPaint = new Paint(levelPaint);
		contextPaint.setTextAlign(Paint.Align.LEFT);

		canvas.drawBitmap(bg, 0, 0, null);
		canvas.drawBitmap(map_title, 0, 0, null);
		canvas.drawBitmap(start_title, m_ScreenWidth / 2.0f - start_title.getWidth() / 2,
				map_title.getHeight() * 6 / 4, null);
		
		startButton.onPaint(canvas, contextPaint);

		Paint footerPaint = new Paint();
		footerPaint.setAntiAlias(true);
		// With sIsNoAboutCode, a version-and-channel line replaces the info button, and
		// weixinButton is not drawn either.
		if (MainActivity.sIsNoAboutCode) {
			footerPaint.setTextSize(m_ScreenHeight / 48.0f);
			footerPaint.setColor(Color.rgb(6,142,210));
			String temp = "软件版本：" + appVersion + "(" + SdkHelper.getMetaValue(m_context, "UMENG_CHANNEL") + ")";
			RectF rcText = new RectF(m_ScreenHeight / 128.0f,
					m_ScreenHeight - m_ScreenHeight / 40.0f,
					m_ScreenWidth, m_ScreenHeight);
			DisplayUtil.drawText(rcText, temp, footerPaint, Paint.Align.LEFT, 0, canvas);
		} else {
			infoButton.onPaint(canvas, contextPaint);
		}
		leftButton.onPaint(canvas, contextPaint);
		rightButton.onPaint(canvas, contextPaint);
		
		codeButton.onPaint(canvas, contextPaint);

		if (!MainActivity.sIsNoAboutCode) {
			weixinButton.onPaint(canvas, contextPaint);
		}
		// Each ranking label fills a strip screen height / 30 tall just above its button, as wide
		// as the rank bitmap; rcText2 reuses that width.
		RectF rcText = new RectF(rankButton.m_x,
				rankButton.m_y  - m_ScreenHeight/30.0f,
				rankButton.m_x + rank.getWidth(), rankButton.m_y);

		contextPaint.setTextSize(12 * m_ScreenSize / ART_SIZE);
		contextPaint.setColor(0xff087dc6);
		DisplayUtil.drawText(rcText, "排名:" + mDataManager.getRankStar(),
				contextPaint, Paint.Align.CENTER, 0, canvas);
		rankButton.onPaint(canvas, contextPaint);

		RectF rcText2 = new RectF(rank2Button.m_x,
				rank2Button.m_y  - m_ScreenHeight/30.0f,
				rank2Button.m_x + rank.getWidth(), rank2Button.m_y);
		contextPaint.setTextSize(12 * m_ScreenSize / ART_SIZE);
		contextPaint.setColor(0xff087dc6);
		DisplayUtil.drawText(rcText2, "排名:" + mDataManager.getRankGold(),
				contextPaint, Paint.Align.CENTER, 0, canvas);
		rank2Button.onPaint(canvas, contextPaint);

		modifyButton.onPaint(canvas, contextPaint);

		String name = mDataManager.getUserNick();
		if (TextUtils.isEmpty(name)) {
			name = "未登录";
		}
		contextPaint.setTextSize(16 * m_ScreenSize / ART_SIZE);
		contextPaint.setColor(Color.rgb(0, 240, 0));
		RectF rcName = new RectF(0, 0,
				m_ScreenWidth, title_bg2.getHeight()/2);
		DisplayUtil.drawText(rcName, name,
				contextPaint, Paint.Align.CENTER, 0, canvas);
		
		// The plate size is scaled by 117/136 and 125/141. The nickname goes in the top half of
		// the full plate height, and the star and "x<total>" go in the lower half of the scaled
		// height. For example, a 136 × 141 plate gives 117 × 125, with the star row spanning y 62
		// to 125.
		int title_bg2_w = title_bg2.getWidth() * 117 / 136;
		int title_bg2_h = title_bg2.getHeight() * 125 / 141;
		float star_x = m_ScreenWidth / 2.0f - star.getWidth() *6/4;
		canvas.drawBitmap(star, star_x,
				title_bg2_h/2 +
				(title_bg2_h / 2 - star.getHeight()) / 2, contextPaint);
		
		RectF rcStar = new RectF(star_x + star.getWidth() * 10 / 8, title_bg2_h / 2,
				m_ScreenWidth/2.0f + title_bg2_w/2,
				title_bg2_h);
		int allStarCount = mDataManager.getAllStarCount(); 
		int color =  Color.rgb(255, 255, 255);
	
		contextPaint.setColor(color);
		contextPaint.setTextSize(18 * m_ScreenSize / ART_SIZE);
		DisplayUtil.drawText(rcStar, "x" + allStarCount,
				contextPaint, Paint.Align.LEFT, 0, canvas);

		mBaseScrollList.onPaint(canvas, contextPaint);

		// Fixed notice text centred in the bottom 1/40 of the screen, drawn last so it sits above
		// everything else.
		String temp = "抵制不良游戏，拒绝盗版游戏。注意自我保护，谨防受骗上当。适度游戏益脑，沉迷游戏伤身。合理安排时间，享受健康生活。";
		RectF rcText3 = new RectF(0, m_ScreenHeight - m_ScreenHeight / 40.0f,
				m_ScreenWidth, m_ScreenHeight);
		footerPaint.setTextSize(m_ScreenHeight / 56.0f);
		footerPaint.setColor(0xff888888);
		DisplayUtil.drawText(rcText3, temp, footerPaint, Paint.Align.CENTER, 0, canvas);
	}

	/**
	 * Rows are indexed by the current item id and columns by direction: 0 left, 1 up, 2 right, 3
	 * down. For example, up from ITEM_PLAY (row 0, column 1) goes to ITEM_ITEMS. In this table
	 * ITEM_ABOUT appears only in its own row, so no other item leads to it.
	 */
	static final int[][] keyMoveMap_noabout = new int[][] {
		{ITEM_RANK, ITEM_ITEMS, ITEM_RANK2, ITEM_PLAY},

		{ITEM_MODIFY, ITEM_ABOUT, ITEM_CODE, ITEM_ITEMS},

		{ITEM_MODIFY, ITEM_CODE, ITEM_MODIFY, ITEM_ITEMS},
		
		{ITEM_RANK2, ITEM_ITEMS, ITEM_PLAY, ITEM_RANK},
		
		{ITEM_PLAY, ITEM_ITEMS, ITEM_RANK, ITEM_RANK2},
		
		{ITEM_CODE, ITEM_MODIFY, ITEM_CODE, ITEM_ITEMS},
		
		{ITEM_ITEMS, ITEM_MODIFY, ITEM_ITEMS, ITEM_PLAY},
	};

	/**
	 * Same layout, but the top row cycles when moving right: CODE → MODIFY → ABOUT → CODE, and
	 * left runs the reverse way.
	 */
	static final int[][] keyMoveMap = new int[][] {
		{ITEM_RANK, ITEM_ITEMS, ITEM_RANK2, ITEM_PLAY},

		{ITEM_MODIFY, ITEM_ABOUT, ITEM_CODE, ITEM_ITEMS},

		{ITEM_ABOUT, ITEM_CODE, ITEM_MODIFY, ITEM_ITEMS},

		{ITEM_RANK2, ITEM_ITEMS, ITEM_PLAY, ITEM_RANK},

		{ITEM_PLAY, ITEM_ITEMS, ITEM_RANK, ITEM_RANK2},

		{ITEM_CODE, ITEM_MODIFY, ITEM_ABOUT, ITEM_ITEMS},
		
		{ITEM_ITEMS, ITEM_MODIFY, ITEM_ITEMS, ITEM_PLAY},
	};

	/**
	 * An out-of-range id falls back to Play. The direction is passed on so that, when focus ends
	 * on ITEM_ITEMS, the list also gets the key; left from ITEM_ITEMS stays there and sends
	 * direction 0 to the list.
	 */
	private void keyMove(int direction) {
		if (MainActivity.sIsNoAboutCode) {
			if(mSelItemId >= 0 && mSelItemId < keyMoveMap_noabout.length) {
				mSelItemId = keyMoveMap_noabout[mSelItemId][direction];
			} else {
				mSelItemId = ITEM_PLAY;
			}
		} else {
			if (mSelItemId >= 0 && mSelItemId < keyMoveMap.length) {
				mSelItemId = keyMoveMap[mSelItemId][direction];
			} else {
				mSelItemId = ITEM_PLAY;
			}
		}
		setSelItem(direction);
	}

	/**
	 * Clears the previous highlight before marking the new one. The direction is used only for
	 * ITEM_ITEMS.
	 */
	private void setSelItem(int direction) {
		doClearSelectButton();
		if (mSelItemId == ITEM_PLAY) {
			doChangeSelectButton(startButton);
		} else if (mSelItemId == ITEM_ABOUT) {
			doChangeSelectButton(infoButton);
		} else if (mSelItemId == ITEM_CODE) {
			doChangeSelectButton(codeButton);
		} else if (mSelItemId == ITEM_RANK) {
			doChangeSelectButton(rankButton);
		} else if (mSelItemId == ITEM_RANK2) {
			doChangeSelectButton(rank2Button);
		} else if (mSelItemId == ITEM_MODIFY) {
			doChangeSelectButton(modifyButton);
		} else if (mSelItemId == ITEM_ITEMS) {
			doChangeSelectButton(mBaseScrollList);
			mBaseScrollList.onKeyEvent(direction);
		}
	}
	
	/**
	 * Play and the list both start the selected pack. A locked pack shows the unlock offer, and a
	 * failed switchTo shows a network-error message. Otherwise the pack is recorded as last played
	 * and the game goes to level 0 if it is not passed, or to the map scene.
	 */
	private void callAction(int itemId) {
		if (itemId == ITEM_PLAY || itemId == ITEM_ITEMS) {
			int selectIndex = mBaseScrollList.getSelect();
			// The selection can be past the end, for example 0 on an empty list; the call then
			// returns silently.
			if (selectIndex >= mContentItems.length) {
				return;
			}
			int selectType = mContentItems[selectIndex].type;
			if (mLevelManager.isLocked(selectType)) {
				showUnlockTip(selectType);
			} else {
				if (!mLevelManager.switchTo(selectType)) {
					showInfo("客户端或网络异常");
				} else {
					mDataManager.setLastPlayType(selectType);
					if (!mLevelManager.isLevelPassed(0)) {
						mLevelManager.setPlayLevelIndex(0);
						m_scene_callback.replaceScene(GameDelegateImpl.SCENE_PLAY);
					} else {
						m_scene_callback.replaceScene(GameDelegateImpl.SCENE_MAP);
					}
				}
			}
		} else if (itemId == ITEM_CODE) {
			// The dialogs for the code, rank and modify items are posted through runOnUIThread
			// rather than built in the handler.
			m_scene_callback.runOnUIThread(new Runnable() {
				@Override
				public void run() {
					showEditBoxDialog();
				}
			});

		} else if (itemId == ITEM_ABOUT) {
			String url = mDataManager.getAboutUrl();

			// A null or empty URL opens the info scene; otherwise the URL is shown in AboutDialog.
			if (TextUtils.isEmpty(url)) {
				m_scene_callback.replaceScene(GameDelegateImpl.SCENE_INFO);
			} else {
				AboutDialog.show(m_context, mDataManager.getAboutUrl(), m_scene_callback);
			}

		} else if (itemId == ITEM_RANK) {
			m_scene_callback.runOnUIThread(new Runnable() {
				@Override
				public void run() {
					showRankDialog(0);
				}
			});
		} else if (itemId == ITEM_RANK2) {
			m_scene_callback.runOnUIThread(new Runnable() {
				@Override
				public void run() {
					showRankDialog(1);
				}
			});
		} else if (itemId == ITEM_MODIFY) {
			m_scene_callback.runOnUIThread(new Runnable() {
				@Override
				public void run() {
					showModifyDialog();
				}
			});
		}
	}
	
	/**
	 * Offers a paid unlock, naming the prerequisite pack when getDependTypeName returns one. On
	 * confirm, chargePay starts with item "1000". The result is reported on a new thread whether
	 * or not it succeeded. The UI thread then unlocks the type on success, shows a tip either way
	 * and hides the dialog.
	 */
	private void showUnlockTip(final int type) {
		String dependName = mLevelManager.getDependTypeName(type);
		String tip = null;
		if (!TextUtils.isEmpty(dependName)) {
			tip = "完成\"" + dependName + "\"后解锁。是否花费2元立刻解锁？";
		} else {
			tip = "关卡尚未解锁，是否花费2元立刻解锁？";
		}
		GameUtils.showOkCancel(m_context, tip, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SdkHelper.chargePay((Activity)m_context, "1000", false, new ChargePayCallback() {
					@Override
					public void result(final boolean success, final JSONObject bizParams) {
						// Opt accessors default any missing field to "" or 0 before it is
						// reported.
						final String chargeType = bizParams.optString("chargeType", "");
						final String chargeID = bizParams.optString("chargeID", "");
						final int price = bizParams.optInt("price", 0);
						final String goodName = bizParams.optString("goodName", "");
						final String msg = bizParams.optString("msg", "");
						final String orderID = bizParams.optString("orderID", "");
						
						GameUtils.runOnNewThread(new Runnable() {
							@Override
							public void run() {
								ProtocolManager.getInstance().reportCharge(
										success, chargeType, chargeID,
										price, goodName, orderID, msg);
							}
						});
						
						m_scene_callback.runOnUIThread(new Runnable() {
							@Override
							public void run() {
								if (success) {
									// After marking the type unlocked, the list is asked to update
									// so the cell's lock state changes.
									mDataManager.setUnlocked(type);
									mBaseScrollList.UpdateUI();
									m_scene_callback.showTip("解锁成功");
								} else {
									m_scene_callback.showTip("解锁失败");
								}
								GameUtils.hideDialog();
							}
						});
					}
				});
			}
		}, true);
	}
	
	@Override
	public boolean onKeyLeft() {
		// Direction codes 0 left, 2 right, 1 up and 3 down select the columns of the move tables;
		// returning true consumes the key.
		keyMove(0);
		return true;
	}
	
	@Override
	public boolean onKeyRight() {
		keyMove(2);
		return true;
	}
	
	@Override
	public boolean onKeyUp() {
		keyMove(1);
		return true;
	}
	
	@Override
	public boolean onKeyDown() {
		keyMove(3);
		return true;
	}
	
	@Override
	public boolean onKeyCenter() {
		// Acts on the key-focused item id, not on any control chosen by touch.
		callAction(mSelItemId);
		return true;
	}
}

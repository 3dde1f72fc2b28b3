/*
 * Shows a ranking dialog in two steps: show() either reuses the cached reply or fetches it on a
 * worker thread and switches back to the UI thread before it touches the cache or any view, and
 * create() then stores the player's own rank in DataManager, asks the scene to refresh, and fills
 * a ListView from the reply's "list" array.
 */
package com.talmevio.guesssound;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talmevio.util.GameUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The star (type 0) or gold (type 1) ranking from the server. A fetched list is kept until
 * cleanRankInfo(), so showing it again does not ask the server.
 */
public class RankDialog {
	/**
	 * One slot for each ranking type, indexed directly by the type argument, so any type other
	 * than 0 or 1 throws ArrayIndexOutOfBoundsException in show().
	 */
	private static JSONObject[] sRankInfo = new JSONObject[2];

	public static void cleanRankInfo() {
		// Swaps in a new array rather than clearing the slots, so a fetch still in flight stores
		// its reply in the new array when it completes.
		sRankInfo = new JSONObject[2];
	}

	public static void show(final Context context, final int type, final GameDelegate sceneCallback) {
		if (sRankInfo[type] != null) {
			create(context, type, sRankInfo[type], sceneCallback);
			return;
		}
		GameUtils.runOnNewThread(new Runnable() {
			@Override
			public void run() {
				// Blocking network call, kept off the main thread; it gives null when the request
				// fails.
				final JSONObject ret = ProtocolManager.getInstance().rank(type);
				// The cache write and all view work happen on the UI thread, so the cache is only
				// written there.
				sceneCallback.runOnUIThread(new Runnable() {
					@Override
					public void run() {
						// Only a reply with ret 1 is cached; a missing or refused reply shows the
						// tip and leaves the slot empty, so the next show() asks the server again.
						if (ret != null && ret.optInt("ret", 0) == 1) {
							sRankInfo[type] = ret;
							create(context, type, ret, sceneCallback);
						} else {
							sceneCallback.showTip("获取排行榜失败，请检查网络是否正常。");
						}
					}
				});
			}
		});
	}

	private static void create(final Context context, final int type, JSONObject info, GameDelegate sceneCallback) {
		final JSONArray list = info.optJSONArray("list");
		// Falls back to 0 when the reply has no myrank.
		int myrank = info.optInt("myrank", 0);
		if (type == 0) {
			DataManager.getInstance().setRankStar(myrank);
		} else {
			DataManager.getInstance().setRankGold(myrank);
		}
		// Lets the scene repaint with the rank that was just stored.
		sceneCallback.updateUIData();

		View view = LayoutInflater.from(context).inflate(R.layout.rank, null);
		((TextView) view.findViewById(R.id.text_myrank)).setText("我的排名：" + myrank);
		ListView listView = (ListView) view.findViewById(R.id.rank);
		listView.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				// A reply without a list array shows an empty list instead of failing.
				return list == null ? 0 : list.length();
			}

			@Override
			public Object getItem(int position) {
				return list.optJSONObject(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = LayoutInflater.from(context).inflate(R.layout.rankitem, parent, false);
				}
				JSONObject item = list.optJSONObject(position);
				ImageView imageRank = (ImageView) convertView.findViewById(R.id.image_rank);
				// Rows at positions 0, 1 and 2 get the r1, r2 and r3 images. A recycled row may
				// still carry a medal, so both branches must set the visibility; INVISIBLE keeps
				// the image's space in the row.
				if (position < 3) {
					imageRank.setImageResource(position == 0 ? R.drawable.r1 : position == 1 ? R.drawable.r2 : R.drawable.r3);
					imageRank.setVisibility(View.VISIBLE);
				} else {
					imageRank.setVisibility(View.INVISIBLE);
				}
				((TextView) convertView.findViewById(R.id.text_rank)).setText(String.valueOf(position + 1));
				((TextView) convertView.findViewById(R.id.text_name)).setText(item.optString("nick", ""));
				((TextView) convertView.findViewById(R.id.text_star)).setText(String.valueOf(item.optInt("value", 0)));
				((ImageView) convertView.findViewById(R.id.image_star)).setImageResource(type == 0 ? R.drawable.star : R.drawable.game_coin);
				return convertView;
			}
		});

		// The dialog is shown first, and its window's content is replaced with the inflated view
		// afterwards.
		AlertDialog rankDialog = new AlertDialog.Builder(context).create();
		try{rankDialog.show();}catch(Exception e){};
		rankDialog.getWindow().setContentView(view);
		rankDialog.setCanceledOnTouchOutside(true);
	}
}

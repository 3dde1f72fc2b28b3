package com.talmevio.guesssound;

import android.content.Context;
import android.text.TextUtils;

import com.talmevio.library.protocol.ProtocolClient;
import com.talmevio.library.protocol.ProtocolErrorException;
import com.talmevio.library.protocol.ProtocolUtils;
import com.talmevio.util.GameUtils;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * Requests to the game server. Each one carries the device, user, channel, address, package and
 * version besides its own parameters; a failed request gives null.
 */
public class ProtocolManager {
	private static ProtocolManager info = null;

	Context mContext;
	String mVersion;
	String mSoundUrl;

	private ProtocolManager() {
	}

	public static ProtocolManager getInstance() {
		if (info == null) {
			info = new ProtocolManager();
		}
		return info;
	}

	public void init(Context context) {
		mContext = context;
		try {
			mVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private ProtocolClient newClient(String method) {
		DataManager dataManager = DataManager.getInstance();
		ProtocolUtils.getInstance().setSecretKey("YOUR_SECRET_KEY");
		ProtocolClient client = new ProtocolClient();
		client.put("cate", PaymentDialog.METHOD_CATE);
		client.put("method", method);
		client.put("device", dataManager.getUserDeviceCode());
		client.put("userid", String.valueOf(dataManager.getUserId()));
		client.put("channel", dataManager.getUMChannel());
		client.put("ip", dataManager.getIpAddress());
		client.put("package", mContext.getPackageName());
		client.put("version", mVersion);
		return client;
	}

	private JSONObject request(ProtocolClient client) {
		try {
			return client.synRequest(PaymentDialog.SERVER_URL);
		} catch (ProtocolErrorException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * The server's reply when it accepts the login, else null. Keeps the sound base URL.
	 */
	public JSONObject login() {
		ProtocolClient client = newClient("login");
		client.put("configversion", String.valueOf(LevelManager.getInstance().getConfigVersion()));
		JSONObject ret = request(client);
		if (ret == null || ret.optInt("ret", 0) != 1) {
			return null;
		}
		mSoundUrl = ret.optString("sound", null);
		return ret;
	}

	/**
	 * Takes the account from a login reply, and the server's save when it sends one.
	 */
	public void loginRespond(JSONObject ret) {
		DataManager dataManager = DataManager.getInstance();
		dataManager.setUserId(ret.optInt("userid", 0));
		dataManager.setUserNick(ret.optString("usernick", ""));
		dataManager.setRankStar(ret.optInt("rankstar", 0));
		dataManager.setRankGold(ret.optInt("rankgold", 0));
		String data = ret.optString("data", "");
		if (!TextUtils.isEmpty(data)) {
			try {
				dataManager.updateDataWithExt(new JSONObject(new String(GameUtils.unBase64UnZip(data), "UTF-8")));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Uploads the save with the star and gold counts; the reply holds the messages for this user.
	 */
	public JSONObject message() {
		DataManager dataManager = DataManager.getInstance();
		ProtocolClient client = newClient("message");
		client.put("data", GameUtils.zipBase64(dataManager.getGameDataExt().toString().getBytes(StandardCharsets.UTF_8)));
		client.put("star", String.valueOf(dataManager.getAllStarCount()));
		client.put("gold", String.valueOf(dataManager.getScore()));
		return request(client);
	}

	public void reportCharge(boolean success, String chargeType, String chargeID, int price,
			String goodName, String orderID, String msg) {
		ProtocolClient client = newClient("charge");
		client.put("success", success ? "1" : "0");
		client.put("chargetype", chargeType);
		client.put("chargeid", chargeID);
		client.put("price", String.valueOf(price));
		client.put("goodname", goodName);
		client.put("orderid", orderID);
		client.put("msg", msg);
		request(client);
	}

	public JSONObject rank(int type) {
		ProtocolClient client = newClient("rank");
		client.put("type", String.valueOf(type));
		return request(client);
	}

	public JSONObject modifyNick(String nick) {
		ProtocolClient client = newClient("nick");
		client.put("nick", nick);
		return request(client);
	}

	/**
	 * Null until a login has given the sound base URL.
	 */
	public String getSoundUrl(int soundId) {
		return mSoundUrl == null ? null : mSoundUrl + soundId + ".mp3";
	}
}

package gameserver;

import static org.junit.Assert.assertEquals;

import com.talmevio.library.protocol.ProtocolClient;
import com.talmevio.library.protocol.ProtocolUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class GameServerTest {
	GameServer mServer;

	@Before
	public void setUp() {
		mServer = GameServer.start();
		ProtocolUtils.getInstance().setSecretKey("YOUR_SECRET_KEY");
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	static JSONObject request(String url, String... params) throws Exception {
		ProtocolClient client = new ProtocolClient();
		for (int i = 0; i < params.length; i += 2) client.put(params[i], params[i + 1]);
		return client.synRequest(url);
	}

	static JSONObject report(String... params) throws Exception {
		return request("http://report.sample.example/report/do", params);
	}

	@Test
	public void signAndRedeemCode() throws Exception {
		String[] code = { "method", "code", "code", "GOLD100", "imsi", "", "imei", "" };
		ProtocolUtils.getInstance().setSecretKey("WRONG_KEY");
		assertEquals("签名错误", request("http://m.api-host.example/oms/code", code).getString("error"));
		ProtocolUtils.getInstance().setSecretKey("YOUR_SECRET_KEY");
		assertEquals(100, request("http://m.api-host.example/oms/code", code).getInt("number"));
		JSONObject again = request("http://m.api-host.example/oms/code", code);
		assertEquals(0, again.getInt("ret"));
		assertEquals("兑换码无效或已使用", again.getString("error"));
	}

	@Test
	public void ranksSavesAndNicks() throws Exception {
		String[][] users = { { "a", "5", "300" }, { "b", "9", "100" }, { "c", "7", "200" } };
		for (String[] u : users) {
			assertEquals(1, report("method", "login", "device", u[0], "configversion", "2").getInt("newuser"));
			report("method", "message", "device", u[0], "data", "save-" + u[0], "star", u[1], "gold", u[2]);
		}
		JSONObject login = report("method", "login", "device", "a", "configversion", "2");
		assertEquals(0, login.getInt("newuser"));
		assertEquals("save-a", login.getString("data"));
		assertEquals(3, login.getInt("rankstar"));

		JSONObject stars = report("method", "rank", "device", "a", "type", "0");
		JSONArray list = stars.getJSONArray("list");
		assertEquals(9, list.getJSONObject(0).getInt("value"));
		assertEquals(7, list.getJSONObject(1).getInt("value"));
		assertEquals(5, list.getJSONObject(2).getInt("value"));
		assertEquals(3, stars.getInt("myrank"));
		assertEquals(1, report("method", "rank", "device", "a", "type", "1").getInt("myrank"));

		assertEquals(1, report("method", "nick", "device", "a", "nick", "小明").getInt("ret"));
		assertEquals("昵称已被使用", report("method", "nick", "device", "b", "nick", "小明").getString("error"));
		assertEquals("昵称不能为空", report("method", "nick", "device", "b", "nick", " ").getString("error"));
		assertEquals("小明", report("method", "rank", "device", "b", "type", "1").getJSONArray("list").getJSONObject(0).getString("nick"));
	}
}

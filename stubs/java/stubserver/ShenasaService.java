// Stands in for the maker's (ellarix) device registration server, Shenasa: POST register with imei,
// app_id, package and app_version answers the device id (made from the imei and app id, so the same
// device always gets the same one) and, when app_version is below the latest version this server
// knows, an update notice:
// {"status":"OK","device_id":"...","application_id":"<app_id>","update":{"version_code":2,
//  "version_name":"2.0","changelogs":"...","download_link":"...","system_message":false}}
// Without imei or app_id it answers {"status":"ERROR","message":"..."}.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class ShenasaService implements HttpHandler {

	static final int LATEST_VERSION_CODE = 2;

	public ShenasaService() {
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		if (!ex.getRequestURI().getPath().endsWith("/register")) {
			StubServer.reply(ex, 404, "{\"status\":\"ERROR\",\"message\":\"no such call\"}");
			return;
		}
		Map<String, String> p = StubServer.params(ex);
		String imei = p.get("imei");
		String appId = p.get("app_id");
		try {
			JSONObject reply = new JSONObject();
			if (imei == null || imei.isEmpty() || appId == null || appId.isEmpty()) {
				reply.put("status", "ERROR").put("message", "imei and app_id are needed");
			} else {
				reply.put("status", "OK");
				reply.put("device_id", UUID.nameUUIDFromBytes((imei + "/" + appId).getBytes(StandardCharsets.UTF_8))
						.toString());
				reply.put("application_id", appId);
				int version = 0;
				try {
					version = Integer.parseInt(p.get("app_version"));
				} catch (NumberFormatException e) {
				}
				if (version < LATEST_VERSION_CODE)
					reply.put("update", new JSONObject().put("version_code", LATEST_VERSION_CODE)
							.put("version_name", LATEST_VERSION_CODE + ".0")
							.put("changelogs", "Faster lists and fixes.")
							.put("download_link", "http://" + ex.getRequestHeaders().getFirst("Host")
									+ "/shenasa/download/" + p.get("package") + ".apk")
							.put("system_message", false));
			}
			StubServer.reply(ex, 200, reply.toString());
		} catch (JSONException e) {
			StubServer.reply(ex, 500, "{\"status\":\"ERROR\",\"message\":\"" + e.getMessage() + "\"}");
		}
	}
}

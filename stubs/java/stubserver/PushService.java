// Stands in for the maker's (ellarix) push server, where GCMUtil sends a device's GCM registration
// id: POST register with app_id, reg_id, imei and device_id answers {"status":"OK"} when reg_id is
// given, else {"status":"ERROR"}. GET registrations lists what was registered. In memory only.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class PushService implements HttpHandler {

	/** The last registration of each device (its imei), in the order they came. */
	private final Map<String, Map<String, String>> registrations = new LinkedHashMap<>();

	public PushService() {
	}

	@Override
	public synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		if (path.endsWith("/registrations")) {
			StubServer.reply(ex, 200, new JSONObject(registrations).toString());
			return;
		}
		if (!path.endsWith("/register")) {
			StubServer.reply(ex, 404, "{\"status\":\"ERROR\",\"message\":\"no such call\"}");
			return;
		}
		Map<String, String> p = StubServer.params(ex);
		String regId = p.get("reg_id");
		if (regId == null || regId.isEmpty()) {
			StubServer.reply(ex, 200, "{\"status\":\"ERROR\",\"message\":\"reg_id is empty\"}");
			return;
		}
		registrations.put(String.valueOf(p.get("imei")), p);
		StubServer.reply(ex, 200, "{\"status\":\"OK\"}");
	}
}

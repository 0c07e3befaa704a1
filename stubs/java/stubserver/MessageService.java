// Stands in for the maker's (ellarix) message service, which the app's message library talks to
// through UrlUtil: content (list and send messages), activity (counts; likes, dislikes and shares
// sent from the device) and changed (messages deleted or edited since the last call).
// State is in memory only. A sent message is filed under its category_id parameter, or category 1.
// Moderation, which the app never does itself: POST content with id and text edits that message,
// with id alone deletes it; the next changed call reports it.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageService implements HttpHandler {

	private static final int PAGE_SIZE = 10;
	private static final int TEXT_LIMIT = 350;

	private static class Msg {
		int id;
		String text;
		int likes;
		int dislikes;
		int shares;
		final Map<Integer, Long> categories = new LinkedHashMap<>();
	}

	private final Map<Integer, Msg> messages = new LinkedHashMap<>();
	private final Set<Integer> deleted = new LinkedHashSet<>();
	private final Set<Integer> changed = new LinkedHashSet<>();
	private int lastId;

	public MessageService() {
	}

	@Override
	public synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String call = path.substring(path.lastIndexOf('/') + 1);
		boolean post = "POST".equals(ex.getRequestMethod());
		Map<String, String> p = StubServer.params(ex);
		try {
			String body;
			if (call.equals("content"))
				body = post ? send(p) : list(p);
			else if (call.equals("activity"))
				body = post ? activity(p) : counts(p);
			else if (call.equals("changed"))
				body = changes();
			else {
				StubServer.reply(ex, 404, status(false, "no such call"));
				return;
			}
			StubServer.reply(ex, 200, body);
		} catch (JSONException | NumberFormatException e) {
			StubServer.reply(ex, 400, status(false, String.valueOf(e.getMessage())));
		}
	}

	/** Newest first; category 0 means every category. */
	private List<Msg> inCategory(int category) {
		List<Msg> result = new ArrayList<>();
		for (Msg m : messages.values())
			if (category == 0 || m.categories.containsKey(category))
				result.add(m);
		Collections.reverse(result);
		return result;
	}

	private List<Msg> page(List<Msg> all, int page) {
		int from = Math.min(page * PAGE_SIZE, all.size());
		return all.subList(from, Math.min(from + PAGE_SIZE, all.size()));
	}

	private JSONObject toJson(Msg m) throws JSONException {
		JSONArray categories = new JSONArray();
		for (Map.Entry<Integer, Long> c : m.categories.entrySet())
			categories.put(new JSONObject()
					.put("id", c.getKey())
					.put("create_time", String.valueOf(c.getValue()))
					.put("page", inCategory(c.getKey()).indexOf(m) / PAGE_SIZE));
		return counts(m).put("id", m.id).put("text", m.text).put("categories", categories);
	}

	private JSONObject counts(Msg m) throws JSONException {
		return new JSONObject().put("cnt_like", m.likes).put("cnt_dislike", m.dislikes).put("cnt_share", m.shares);
	}

	/** GET content: application_id, category_id, page (from 0), type; hot and trend sort by likes + shares. */
	private String list(Map<String, String> p) throws JSONException {
		List<Msg> all = inCategory(intParam(p, "category_id", 0));
		String type = p.get("type");
		if ("hot".equals(type) || "trend".equals(type))
			all.sort((a, b) -> (b.likes + b.shares) - (a.likes + a.shares));
		JSONArray content = new JSONArray();
		for (Msg m : page(all, intParam(p, "page", 0)))
			content.put(toJson(m));
		int pages = (all.size() + PAGE_SIZE - 1) / PAGE_SIZE;
		return new JSONObject().put("content", content).put("last_page", pages).toString();
	}

	/** POST content: serial, device_id, application_id, text; or moderation with id (see the top). */
	private String send(Map<String, String> p) throws JSONException {
		String text = p.get("text");
		if (p.containsKey("id")) {
			int id = Integer.parseInt(p.get("id"));
			Msg m = messages.get(id);
			if (m == null)
				return status(false, "no such message");
			if (text == null) {
				messages.remove(id);
				changed.remove(id);
				deleted.add(id);
			} else {
				m.text = text;
				changed.add(id);
			}
			return status(true, "ok");
		}
		if (text == null || text.trim().isEmpty())
			return status(false, "empty text");
		if (text.length() > TEXT_LIMIT)
			return status(false, "text too long");
		Msg m = new Msg();
		m.id = ++lastId;
		m.text = text;
		m.categories.put(intParam(p, "category_id", 1), System.currentTimeMillis() / 1000);
		messages.put(m.id, m);
		return status(true, "ok");
	}

	/** GET activity: application_id, category_id, page; the counts of that page's messages by id. */
	private String counts(Map<String, String> p) throws JSONException {
		JSONObject result = new JSONObject();
		for (Msg m : page(inCategory(intParam(p, "category_id", 0)), intParam(p, "page", 0)))
			result.put(String.valueOf(m.id), counts(m));
		return result.toString();
	}

	/** POST activity: liked, unliked, disliked, undisliked (arrays of ids), shared (id to app). */
	private String activity(Map<String, String> p) throws JSONException {
		JSONArray liked = new JSONArray(p.getOrDefault("liked", "[]"));
		JSONArray unliked = new JSONArray(p.getOrDefault("unliked", "[]"));
		JSONArray disliked = new JSONArray(p.getOrDefault("disliked", "[]"));
		JSONArray undisliked = new JSONArray(p.getOrDefault("undisliked", "[]"));
		JSONObject shared = new JSONObject(p.getOrDefault("shared", "{}"));
		for (int i = 0; i < liked.length(); i++)
			find(liked.getInt(i)).likes++;
		for (int i = 0; i < unliked.length(); i++)
			find(unliked.getInt(i)).likes--;
		for (int i = 0; i < disliked.length(); i++)
			find(disliked.getInt(i)).dislikes++;
		for (int i = 0; i < undisliked.length(); i++)
			find(undisliked.getInt(i)).dislikes--;
		for (java.util.Iterator<String> ids = shared.keys(); ids.hasNext(); )
			find(Integer.parseInt(ids.next())).shares++;
		return status(true, "ok");
	}

	/** A message unknown here (deleted meanwhile) takes the change on a throwaway copy. */
	private Msg find(int id) {
		Msg m = messages.get(id);
		return m != null ? m : new Msg();
	}

	/** GET changed: application_id; deleted ids and edited messages since the last call. */
	private String changes() throws JSONException {
		JSONArray changedMessages = new JSONArray();
		for (int id : changed)
			changedMessages.put(toJson(messages.get(id)));
		String body = new JSONObject().put("deleted", new JSONArray(deleted)).put("changed", changedMessages).toString();
		deleted.clear();
		changed.clear();
		return body;
	}

	private static int intParam(Map<String, String> p, String name, int otherwise) {
		String value = p.get(name);
		return value == null || value.isEmpty() ? otherwise : Integer.parseInt(value);
	}

	private static String status(boolean ok, String message) {
		try {
			return new JSONObject().put("status", ok).put("message", message).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}

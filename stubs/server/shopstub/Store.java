// Part of the stand-in for the shop's server (see ShopServer), which can't be had.
package shopstub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** The server's data: every *.json file of the seed folder merged into one object, then changed by the calls. */
public final class Store {
    public final JSONObject data = new JSONObject();
    private final Map<String, JSONObject> tokens = new HashMap<>();
    /** The last text message sent to each telephone number; no SMS gateway is rebuilt. */
    public final Map<String, String> smsOutbox = new HashMap<>();
    /** The last mail sent to each email address; no mail server is rebuilt. */
    public final Map<String, String> mailOutbox = new HashMap<>();

    Store(String seedDir) throws IOException {
        File[] files = new File(seedDir).listFiles((dir, name) -> name.endsWith(".json"));
        if (files == null) {
            throw new IOException("No seed folder at " + seedDir);
        }
        Arrays.sort(files);
        try {
            for (File file : files) {
                JSONObject part = new JSONObject(Files.readString(file.toPath()));
                for (Iterator<String> keys = part.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    data.put(key, part.get(key));
                }
            }
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        }
    }

    /** The named list of the seed data (an empty one if the seed has none). */
    public JSONArray list(String name) {
        JSONArray list = data.optJSONArray(name);
        if (list == null) {
            list = new JSONArray();
            try {
                data.put(name, list);
            } catch (org.json.JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return list;
    }

    /** The first item of a list whose field equals the value, or null. */
    public JSONObject find(String list, String field, String value) {
        return find(list(list), field, value);
    }

    public static JSONObject find(JSONArray items, String field, String value) {
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item != null && value.equals(item.optString(field))) {
                return item;
            }
        }
        return null;
    }

    /** The items of a list that belong to the member with this email, in the list's order. */
    public static List<JSONObject> mine(JSONArray items, String email) {
        List<JSONObject> mine = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item != null && email.equals(item.optString("email"))) {
                mine.add(item);
            }
        }
        return mine;
    }

    /** One more than the highest number in the field over the named list: the id of a new item. */
    public String nextId(String list, String field) {
        int id = 0;
        JSONArray items = list(list);
        for (int i = 0; i < items.length(); i++) {
            id = Math.max(id, items.optJSONObject(i).optInt(field));
        }
        return String.valueOf(id + 1);
    }

    /** Opens a session for the account: a new token, tied to it until the account logs out. */
    public String newToken(JSONObject account) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, account);
        return token;
    }

    public JSONObject accountByToken(String token) {
        return tokens.get(token);
    }

    public void dropToken(String token) {
        tokens.remove(token);
    }

    public void sms(String telephone, String text) {
        smsOutbox.put(telephone, text);
        System.out.println("[shop server] SMS to " + telephone + ": " + text);
    }

    public void mail(String email, String text) {
        mailOutbox.put(email, text);
        System.out.println("[shop server] Mail to " + email + ": " + text);
    }
}

// Part of the stand-in for the shop's server (see ShopServer), which can't be had.
package shopstub;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The member's inbox: their messages, each opening either a page this server serves itself (a
 * message with a "body") or an in-app link (a message with a "link").
 */
final class InboxRoutes {
    private InboxRoutes() {
    }

    static void register(ShopServer server, Store store) {
        server.route("inbox/list", call -> {
            JSONObject account = call.account();
            if (account == null) {
                return ShopServer.fail("Please log in to see your inbox.");
            }
            JSONArray messages = new JSONArray();
            for (JSONObject message : Store.mine(store.list("inbox"), account.getString("email"))) {
                String page = server.address() + "/index.php?route=app/inbox/message&message_id=" + message.getString("message_id");
                messages.put(new JSONObject().put("title", message.getString("title"))
                        .put("url", message.optString("link", page)));
            }
            return ShopServer.ok().put("messages", messages);
        });
        server.route("inbox/message", call -> {
            JSONObject message = store.find("inbox", "message_id", call.param("message_id"));
            return message == null || !message.has("body") ? ShopServer.page("Inbox", "<p>This message is no longer available.</p>")
                    : ShopServer.page(message.getString("title"), message.getString("body"));
        });
    }
}

// Part of the stand-in for the shop's server (see ShopServer), which can't be had.
package shopstub;

import org.json.JSONObject;

import java.util.Map;

/** One request: its form values, the visitor's session and the server's data. */
public final class Call {
    public final Map<String, String> params;
    public final Session session;
    public final Store store;

    Call(Map<String, String> params, Session session, Store store) {
        this.params = params;
        this.session = session;
        this.store = store;
    }

    /** A form value, "" when absent. */
    public String param(String name) {
        return params.getOrDefault(name, "");
    }

    /** The "page" value: a page number from 1, else 1. */
    public int page() {
        return param("page").matches("[1-9]\\d{0,5}") ? Integer.parseInt(param("page")) : 1;
    }

    /** The signed-in account: by the "token" value when sent, else by the session's login. */
    public JSONObject account() {
        String token = param("token");
        return token.isEmpty() ? session.account : store.accountByToken(token);
    }
}

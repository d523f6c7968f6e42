// Part of the stand-in for the shop's server (see ShopServer), which can't be had.
package shopstub;

import org.json.JSONObject;

/** The signed-in member's account: its details and member card, changes to them, and a new mobile number. */
final class ProfileRoutes {
    private static final String[] NAMES = {"firstname", "lastname"};
    private static final String[] CHOICES = {"sms", "newsletter"};

    private ProfileRoutes() {
    }

    static void register(ShopServer server, Store store) {
        server.route("account/info", call -> {
            JSONObject account = call.account();
            return account == null ? ShopServer.fail("Please log in again.") : ShopServer.ok().put("account", view(store, account));
        });
        // Changes the names and newsletter choices sent, and answers with the changed account.
        server.route("account/edit", call -> {
            JSONObject account = call.account();
            if (account == null) {
                return ShopServer.fail("Please log in again.");
            }
            for (String name : NAMES) {
                if (call.params.containsKey(name) && call.param(name).trim().isEmpty()) {
                    return ShopServer.fail("Please fill in your " + name + ".");
                }
            }
            for (String field : new String[]{NAMES[0], NAMES[1], CHOICES[0], CHOICES[1]}) {
                if (call.params.containsKey(field)) {
                    account.put(field, call.param(field).trim());
                }
            }
            return ShopServer.ok().put("account", view(store, account));
        });
        // A new mobile number: the sign-up OTP's code, and once it checks, the number is the member's.
        server.route("account/edit_otp", call -> {
            JSONObject account = call.account();
            if (account == null) {
                return ShopServer.fail("Please log in again.");
            }
            JSONObject answer = AccountRoutes.otp(call);
            if (call.param("telephone").isEmpty() && answer.getBoolean("success")) {
                account.put("telephone", call.session.otpTelephone);
            }
            return answer;
        });
    }

    /** The account as the app shows it, with the member card its card number holds. */
    private static JSONObject view(Store store, JSONObject account) throws Exception {
        String card = account.optString("card_number");
        JSONObject membership = store.find("memberships", "email", account.getString("email"));
        if (membership == null) {
            membership = new JSONObject();
        }
        return new JSONObject().put("firstname", account.optString("firstname")).put("lastname", account.optString("lastname"))
                .put("email", account.getString("email")).put("telephone", account.optString("telephone"))
                .put("card_number", card).put("barcode", card)
                .put("sms", "1".equals(account.optString("sms"))).put("newsletter", "1".equals(account.optString("newsletter")))
                .put("card_image", card.isEmpty() ? "" : "https://shop.example/image/catalog/card_" + membership.optString("tier", "regular") + ".png")
                .put("points", card.isEmpty() ? "" : String.format("%,d points", membership.optInt("points")))
                .put("member_text", card.isEmpty() ? store.data.getString("no_member_text") : "");
    }
}

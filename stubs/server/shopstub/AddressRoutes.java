// Part of the stand-in for the shop's server (see ShopServer), which can't be had.
package shopstub;

import org.json.JSONArray;
import org.json.JSONObject;

/** The zones an address can be in, and the signed-in member's addresses. */
final class AddressRoutes {
    private static final String[] FIELDS = {"firstname", "lastname", "company", "address_1", "address_2", "city", "postcode", "zone_id"};
    private static final String[] REQUIRED = {"firstname", "lastname", "address_1", "city", "postcode"};

    private AddressRoutes() {
    }

    static void register(ShopServer server, Store store) {
        server.route("general/zones", call -> ShopServer.ok().put("zones", store.list("zones")));
        server.route("address/list", call -> {
            JSONObject account = call.account();
            if (account == null) {
                return ShopServer.fail("Please log in again.");
            }
            JSONArray list = new JSONArray();
            for (JSONObject address : Store.mine(store.list("addresses"), account.getString("email"))) {
                list.put(view(store, address));
            }
            return ShopServer.ok().put("addresses", list);
        });
        server.route("address/info", call -> {
            JSONObject address = owned(call);
            return address == null ? ShopServer.fail("This address was not found.") : ShopServer.ok().put("address", view(store, address));
        });
        server.route("address/add", call -> {
            JSONObject account = call.account();
            if (account == null) {
                return ShopServer.fail("Please log in again.");
            }
            JSONObject address = new JSONObject().put("address_id", store.nextId("addresses", "address_id"))
                    .put("email", account.getString("email"));
            JSONObject answer = save(call, address);
            if (answer.getBoolean("success")) {
                store.list("addresses").put(address);
            }
            return answer;
        });
        server.route("address/update", call -> {
            JSONObject address = owned(call);
            return address == null ? ShopServer.fail("This address was not found.") : save(call, address);
        });
        server.route("address/delete", call -> {
            JSONObject address = owned(call);
            if (address == null) {
                return ShopServer.fail("This address was not found.");
            }
            JSONArray addresses = store.list("addresses");
            for (int i = 0; i < addresses.length(); i++) {
                if (addresses.get(i) == address) {
                    addresses.remove(i);
                    break;
                }
            }
            return ShopServer.ok();
        });
    }

    /** The address the call names by address_id, if it is the signed-in member's. */
    private static JSONObject owned(Call call) throws Exception {
        JSONObject account = call.account();
        JSONObject address = call.store.find("addresses", "address_id", call.param("address_id"));
        return account == null || address == null || !address.getString("email").equals(account.getString("email")) ? null : address;
    }

    /** Checks the form, then writes it to the address; a default address makes the member's others not. */
    private static JSONObject save(Call call, JSONObject address) throws Exception {
        for (String field : REQUIRED) {
            if (call.param(field).trim().isEmpty()) {
                return ShopServer.fail("Please fill in the " + field.replace('_', ' ') + ".");
            }
        }
        if (call.store.find("zones", "zone_id", call.param("zone_id")) == null) {
            return ShopServer.fail("Please choose a state.");
        }
        for (String field : FIELDS) {
            address.put(field, call.param(field).trim());
        }
        boolean isDefault = "1".equals(call.param("default"));
        if (isDefault) {
            for (JSONObject other : Store.mine(call.store.list("addresses"), address.getString("email"))) {
                other.put("default", false);
            }
        }
        address.put("default", isDefault);
        return ShopServer.ok();
    }

    /** The address as the app lists and edits it, with its one-line name. */
    private static JSONObject view(Store store, JSONObject address) throws Exception {
        StringBuilder name = new StringBuilder(address.getString("firstname") + " " + address.getString("lastname"));
        for (String part : new String[]{address.getString("company"), address.getString("address_1"), address.getString("address_2"),
                address.getString("postcode") + " " + address.getString("city"),
                store.find("zones", "zone_id", address.getString("zone_id")).getString("name")}) {
            if (!part.isEmpty()) {
                name.append(", ").append(part);
            }
        }
        JSONObject view = new JSONObject(address.toString()).put("name", name + (address.getBoolean("default") ? " (Default)" : ""));
        view.remove("email");
        return view;
    }
}

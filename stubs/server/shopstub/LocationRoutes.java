// Part of the stand-in for the shop's server (see ShopServer), which can't be had.
package shopstub;

/** The stores, each with its address, telephone, opening hours and map position. */
final class LocationRoutes {
    private LocationRoutes() {
    }

    static void register(ShopServer server, Store store) {
        server.route("location/stores", call -> ShopServer.ok().put("stores", store.list("stores")));
    }
}

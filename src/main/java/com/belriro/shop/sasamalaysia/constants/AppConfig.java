package com.belriro.shop.sasamalaysia.constants;

import java.util.HashMap;
import java.util.Map;

/**
 * The server routes each screen appends to "index.php?route=app/". StartupHelper fills them once
 * per process.
 */
public final class AppConfig {
    public static final AppConfig settings = new AppConfig();

    private final Map<String, String> routes = new HashMap<>();
    /** The address book's routes: their keys "info" and "add" mean other things in the main table. */
    private final Map<String, String> addressRoutes = new HashMap<>();
    /** The wishlist's routes: its key "products" means the product list in the main table. */
    private final Map<String, String> actionRoutes = new HashMap<>();
    /** The cart's routes, which some screens read "add" from; the main table has it too. */
    private final Map<String, String> cartRoutes = new HashMap<>();

    public boolean isInitialized() {
        return !routes.isEmpty();
    }

    public Map<String, String> getRoutes() {
        return routes;
    }

    public Map<String, String> getAddressRoutes() {
        return addressRoutes;
    }

    public Map<String, String> actionRoutes() {
        return actionRoutes;
    }

    public Map<String, String> cartRoutes() {
        return cartRoutes;
    }
}

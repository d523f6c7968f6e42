package com.belriro.shop.sasamalaysia.network.api.orders;

import com.belriro.shop.sasamalaysia.data.session.UserSession;

import java.util.ArrayList;

/**
 * Gets the parsed orders, an empty list on failure, plus the server's message.
 */
public interface OrderListListener {
    void onOrderListResult(ArrayList<UserSession.Order> orders, Object message, boolean success);
}

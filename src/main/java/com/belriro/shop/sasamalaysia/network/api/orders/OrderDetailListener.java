/*
 * Receives an order's detail, the server's message and whether the request succeeded.
 */
package com.belriro.shop.sasamalaysia.network.api.orders;

import com.belriro.shop.sasamalaysia.data.session.UserSession;

public interface OrderDetailListener {
    void onOrderDetailResult(UserSession.Order orderDetail, Object message, boolean success);
}

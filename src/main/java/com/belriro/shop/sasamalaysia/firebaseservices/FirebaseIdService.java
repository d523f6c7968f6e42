/*
 * Subclasses Firebase's instance ID service without overriding anything, so only inherited
 * behavior runs.
 */
package com.belriro.shop.sasamalaysia.firebaseservices;

import com.google.firebase.iid.FirebaseInstanceIdService;

public final class FirebaseIdService extends FirebaseInstanceIdService{
}

// Part of the stand-in for the shop's server (see ShopServer), which can't be had.
package shopstub;

import org.json.JSONObject;

/** What the server remembers of one visitor between requests. */
public final class Session {
    public final String id;
    /** The signed-in account, or null. */
    public JSONObject account;
    /** The sign-up form checked in step 1, waiting for the phone to be verified. */
    public JSONObject registration;
    public String otpTelephone;
    public String otpCode;
    public boolean otpVerified;
    /** The order confirmed for payment, recorded when the payment page's confirm link is followed. */
    public JSONObject checkout;

    Session(String id) {
        this.id = id;
    }
}

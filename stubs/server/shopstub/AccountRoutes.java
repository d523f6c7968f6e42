// Part of the stand-in for the shop's server (see ShopServer), which can't be had.
package shopstub;

import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.UUID;

/** Settings, sign-up (card lookup, form check, OTP, account creation), login, re-verification, logout and password reset. */
final class AccountRoutes {
    private static final SecureRandom random = new SecureRandom();
    private static final String[] FORM = {"firstname", "lastname", "email", "telephone", "dob", "password"};

    private AccountRoutes() {
    }

    static void register(ShopServer server, Store store) {
        server.route("general", call -> {
            JSONObject answer = new JSONObject(store.data.getJSONObject("settings").toString());
            return answer.put("success", true).put("message", "");
        });
        server.route("account/member", call -> {
            JSONObject member = store.find("members", "card_number", call.param("card_number"));
            return member == null ? ShopServer.fail("This member card is not on file.") : ShopServer.ok().put("member", member);
        });
        server.route("account/otp", AccountRoutes::otp);
        server.route("account/register", AccountRoutes::registerAccount);
        server.route("account/login", call -> {
            JSONObject account = store.find("accounts", "email", call.param("email"));
            if (account == null || !account.getString("password").equals(call.param("password"))) {
                return ShopServer.fail("Incorrect email or password.");
            }
            account.put("app_code", UUID.randomUUID().toString());
            return signIn(call, account);
        });
        server.route("account/verify", call -> {
            JSONObject account = store.find("accounts", "email", call.param("email"));
            if (account == null || !call.param("app_code").equals(account.optString("app_code"))) {
                return ShopServer.fail("Please log in again.");
            }
            return signIn(call, account);
        });
        server.route("account/logout", call -> {
            if (call.account() == null) {
                return ShopServer.fail("Please log in again.");
            }
            store.dropToken(call.param("token"));
            call.session.account = null;
            return ShopServer.ok();
        });
        // A known email is mailed a reset link; the app reads "failed" as an email not on file.
        server.route("account/forgotten", call -> {
            JSONObject account = store.find("accounts", "email", call.param("email"));
            if (account == null) {
                return ShopServer.ok().put("message", "failed");
            }
            account.put("reset_code", UUID.randomUUID().toString());
            store.mail(account.getString("email"), "Reset your password: https://shop.example/index.php?route=account/reset&code="
                    + account.getString("reset_code"));
            return ShopServer.ok();
        });
    }

    private static JSONObject signIn(Call call, JSONObject account) throws Exception {
        call.session.account = account;
        return ShopServer.ok().put("app_code", account.getString("app_code"))
                .put("token", call.store.newToken(account));
    }

    /** With a telephone: texts a new code to it. Without one: checks the otp against the code sent. */
    static JSONObject otp(Call call) throws Exception {
        Session session = call.session;
        String telephone = call.param("telephone");
        if (telephone.isEmpty()) {
            if (session.otpCode == null || !session.otpCode.equals(call.param("otp"))) {
                return ShopServer.fail("The one-time password is not correct.");
            }
            session.otpVerified = true;
            return ShopServer.ok();
        }
        session.otpTelephone = telephone;
        session.otpCode = String.format("%06d", random.nextInt(1000000));
        session.otpVerified = false;
        call.store.sms(telephone, "Your one-time password is " + session.otpCode);
        return ShopServer.ok().put("message", "A one-time password was sent to " + telephone + ".")
                .put("countdown", 30);
    }

    /** Step 1 checks the form; step 2, once the form's phone is verified, creates the account. */
    private static JSONObject registerAccount(Call call) throws Exception {
        for (String field : FORM) {
            if (call.param(field).trim().isEmpty()) {
                return ShopServer.fail("Please fill in your " + field + ".");
            }
        }
        if (!call.param("password").equals(call.param("confirm"))) {
            return ShopServer.fail("The passwords do not match.");
        }
        if (call.store.find("accounts", "email", call.param("email")) != null) {
            return ShopServer.fail("This email is already registered.");
        }
        Session session = call.session;
        JSONObject form = new JSONObject(call.params);
        form.remove("route");
        form.remove("step");
        if ("1".equals(call.param("step"))) {
            session.registration = form;
            return ShopServer.ok();
        }
        if (session.registration == null || !sameForm(session.registration, form)) {
            return ShopServer.fail("Please start the registration again.");
        }
        if (!session.otpVerified || !call.param("telephone").equals(session.otpTelephone)) {
            return ShopServer.fail("Please verify your mobile number first.");
        }
        call.store.list("accounts").put(form);
        session.registration = null;
        return ShopServer.ok();
    }

    static boolean sameForm(JSONObject checked, JSONObject sent) {
        for (java.util.Iterator<String> keys = checked.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (!checked.optString(key).equals(sent.optString(key))) {
                return false;
            }
        }
        return true;
    }
}

package com.belriro.shop.sasamalaysia.data.session

/**
 * The signed-in member for this run of the app: the session token ("" when nobody is signed in),
 * the member's profile as the server last sent it, and the sign-up form kept between the
 * registration and OTP pages.
 */
object UserSession {
    var token: String = ""
    var profile: UserProfile? = null
    var profileUpdate: ProfileUpdate? = null

    class UserProfile(
        var firstName: String? = null,
        var lastName: String? = null,
        var email: String? = null,
        var telephone: String? = null,
        var cardNumber: String? = null,
        var newsletterSms: String? = null,
        var newsletterEmail: String? = null
    )

    class ProfileUpdate(
        val firstName: String,
        val lastName: String,
        val email: String,
        val telephone: String,
        val dob: String,
        val password: String,
        val confirm: String,
        val sms: String,
        val newsletter: String,
        val cardNumber: String
    )
}

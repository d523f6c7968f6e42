package com.belriro.shop.sasamalaysia.data.account

/** The member's addresses as the server last listed them, and the one opened for editing. */
object AddressBook {
    val entries = ArrayList<AddressEntry>()
    var current: AddressEntry? = null

    /** name: the address as one line to show. */
    class AddressEntry(
        val id: String?,
        val name: String?,
        val firstName: String?,
        val lastName: String?,
        val company: String?,
        val address1: String?,
        val address2: String?,
        val city: String?,
        val postcode: String?,
        val zoneId: String?,
        val isDefault: Boolean?
    )
}

package com.belriro.shop.sasamalaysia.model.zone

/** The zones (states) an address can be in, as the server lists them. */
object ZoneStore {
    val zones = ArrayList<Zone>()

    class Zone(val id: String?, val name: String?)
}

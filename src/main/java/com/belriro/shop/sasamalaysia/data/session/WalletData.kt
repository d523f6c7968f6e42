package com.belriro.shop.sasamalaysia.data.session

/** The member's wallet: the balance, and the history pages loaded so far of pageCount. */
object WalletData {
    val wallet = ArrayList<WalletEntry>()
    var balance: String = ""
    var pageCount = 0

    class WalletEntry(val dateAdded: String, val amount: String, val description: String)
}

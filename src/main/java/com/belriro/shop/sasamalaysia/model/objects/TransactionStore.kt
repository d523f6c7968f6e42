package com.belriro.shop.sasamalaysia.model.objects

/** The member's points transactions, and the items of the receipt last opened. */
object TransactionStore {
    val transactions = ArrayList<Transaction>()
    val transactionInfo = ArrayList<TransactionItem>()

    class Transaction(val receiptNumber: String, val date: String, val store: String, val points: String)

    class TransactionItem(val product: String?, val sku: String?, val quantity: String?)
}

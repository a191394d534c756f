package com.quavara.zereqa.domain.model

import com.google.firebase.firestore.PropertyName

/**
 * Direction is held in isCredit, separate from amount. externalId and adminId stay null unless
 * set.
 */
data class Transaction(
    val id: String = "",
    val userId: String = "",
    val title: String = "",
    val type: String = "",
    val amount: Double = 0.0,
    val currency: String = "ZRQ",
    // Getter and setter are mapped explicitly so Firestore reads and writes it under the
    // `isCredit` key, as AdMobConfig does for isProduction.
    @get:PropertyName("isCredit")
    @set:PropertyName("isCredit")
    var isCredit: Boolean = true,
    val timestamp: Long = 0L,
    val reference: String = "",
    val externalId: String? = null,
    val status: String = "Completed",
    val adminId: String? = null
)

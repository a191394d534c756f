package com.quavara.zereqa.domain.model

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
    val isCredit: Boolean = true,
    val timestamp: Long = 0L,
    val reference: String = "",
    val externalId: String? = null,
    val status: String = "Completed",
    val adminId: String? = null
)

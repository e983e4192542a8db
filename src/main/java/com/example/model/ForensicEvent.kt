/*
 * Immutable record of one logged event; isHighPriority is false unless set.
 */
package com.example.model

data class ForensicEvent(
    val id: String,
    val timestamp: String,
    val category: String,
    val title: String,
    val details: String,
    val cryptoHash: String,
    val isHighPriority: Boolean = false
)

/*
 * Holds one radio message's sender, channel, text and timestamp as plain strings; unless given,
 * isClassified and isBiometricallyAuthorized are true and priority is FLASH_TACTICAL.
 */
package com.example.model

data class TacticalCommsMessage(
    val messageId: String,
    val senderId: String,
    val senderName: String,
    val radioChannel: String,
    val messageText: String,
    val timestamp: String,
    val isClassified: Boolean = true,
    val isBiometricallyAuthorized: Boolean = true,
    val priority: String = "FLASH_TACTICAL"
)

package com.example.data

/**
 * Result of a PIN typed on the VIP shield pad: the disarm PIN, the duress PIN (which looks like a
 * disarm to whoever watches the screen) or neither.
 */
enum class PinVerificationResult {
    DISARMED_NORMAL,
    DURESS_COVERT_TRIGGERED,
    INVALID_PIN
}

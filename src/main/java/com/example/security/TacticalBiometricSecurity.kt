package com.example.security

import androidx.biometric.BiometricManager
import androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_STRONG
import androidx.biometric.BiometricManager.Authenticators.DEVICE_CREDENTIAL
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

/**
 * TacticalBiometricSecurity - identity checks through androidx.biometric's BiometricPrompt.
 *
 * Each prompt asks for a strong biometric (fingerprint or equivalent), or for the device's own PIN
 * when DEVICE_CREDENTIAL is passed, and calls back on the main thread: onSuccess once the operator
 * is recognised, onError with the reason when the prompt is cancelled, locked out or biometrics
 * can't be used on the device. A single unrecognised try keeps
 * the prompt open for another attempt.
 */
object TacticalBiometricSecurity {

    fun promptIdentityVerification(
        activity: FragmentActivity,
        title: String,
        subtitle: String,
        onSuccess: () -> Unit,
        onError: (String) -> Unit,
        authenticators: Int = BIOMETRIC_STRONG
    ) {
        val availability = BiometricManager.from(activity).canAuthenticate(authenticators)
        if (availability != BiometricManager.BIOMETRIC_SUCCESS) {
            onError(if (authenticators == DEVICE_CREDENTIAL) "El dispositivo no tiene PIN de bloqueo configurado" else unavailableReason(availability))
            return
        }

        val prompt = BiometricPrompt(
            activity,
            ContextCompat.getMainExecutor(activity),
            object : BiometricPrompt.AuthenticationCallback() {
                override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                    onSuccess()
                }

                override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                    onError(errString.toString())
                }
            }
        )
        val promptInfo = BiometricPrompt.PromptInfo.Builder()
            .setTitle(title)
            .setSubtitle(subtitle)
            .setAllowedAuthenticators(authenticators)
            // The device's PIN screen brings its own way out; a biometric prompt needs a cancel button.
            .apply { if (authenticators != DEVICE_CREDENTIAL) setNegativeButtonText("Cancelar") }
            .build()
        prompt.authenticate(promptInfo)
    }

    fun authenticateTacticalCommunications(
        activity: FragmentActivity,
        onSuccess: () -> Unit,
        onError: (String) -> Unit
    ) {
        promptIdentityVerification(
            activity,
            "Canal Táctico Cifrado",
            "Verifique identidad para desbloquear las comunicaciones tácticas",
            onSuccess,
            onError
        )
    }

    fun authenticateSensitiveEntryLogs(
        activity: FragmentActivity,
        onSuccess: () -> Unit,
        onError: (String) -> Unit
    ) {
        promptIdentityVerification(
            activity,
            "Registros de Acceso Sensibles",
            "Verifique identidad para ver los registros de ingreso",
            onSuccess,
            onError
        )
    }

    private fun unavailableReason(availability: Int): String = when (availability) {
        BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED -> "No hay huellas registradas en el dispositivo"
        BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE,
        BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE -> "Sensor biométrico no disponible"
        else -> "Biometría no disponible en este dispositivo"
    }
}

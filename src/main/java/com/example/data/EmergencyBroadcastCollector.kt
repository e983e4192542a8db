/*
 * Publishes the first signal with an active status into the repository and marks the emergency as
 * active.
 */
package com.example.data

import com.example.model.EmergencyBroadcastSignal
import kotlinx.coroutines.flow.FlowCollector

class EmergencyBroadcastCollector(
    private val repository: TacticalSecurityRepository
) : FlowCollector<List<EmergencyBroadcastSignal>> {
    override suspend fun emit(value: List<EmergencyBroadcastSignal>) {
        val activeBroadcast = value.firstOrNull {
            it.status == "BROADCASTING" || it.status == "ACKNOWLEDGED_BY_SOC" || it.status == "QRF_DISPATCHED"
        }
        // With no active signal nothing changes, so the flag is never reset here.
        if (activeBroadcast != null) {
            repository._activeEmergencyBroadcast.value = activeBroadcast
            repository._isEmergencyActive.value = true
        }
    }
}

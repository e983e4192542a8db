/*
 * Holds one immutable set of on/off switches, a radio channel code and three whole-number limits
 * as a single value that can be compared and copied.
 */
package com.example.model

/**
 * Every parameter has a default, so TacticalFeatureFlags() turns every switch on except
 * isPriorityChannelForced. Change one value with copy, as in copy(isPanicButtonEnabled = false),
 * which keeps the rest. The Int settings accept any value, zero or negative included, since
 * nothing here checks them.
 */
data class TacticalFeatureFlags(
    val isCameraHardwareEnabled: Boolean = true,
    val isGpsTrackingEnabled: Boolean = true,
    val isPanicButtonEnabled: Boolean = true,
    
    val isBodycamModuleEnabled: Boolean = true,
    val isBodycamStreamingEnabled: Boolean = true,
    val isHighRes1080pRecording: Boolean = true,
    val isBodycamAudioCaptureEnabled: Boolean = true,
    val isTacticalVestModeAllowed: Boolean = true,
    
    val isPttVoiceRadioActive: Boolean = true,
    val isPriorityChannelForced: Boolean = false,
    val forcedRadioChannelCode: String = "VHF-TAC-04",
    
    val isVipCustodyModuleActive: Boolean = true,
    val isSilentDuressPinActive: Boolean = true,
    
    val isGpsHighFrequencyTelemetry: Boolean = true,
    val isOfflineEvidenceAutoSync: Boolean = true,
    val isMandatoryPhotoOnIncidents: Boolean = true,
    val isMotorcyclePatrolModuleActive: Boolean = true,
    
    val maxConvoyTetherThresholdMeters: Int = 35,
    val deadManHeartbeatSeconds: Int = 60,
    val gpsReportingIntervalSeconds: Int = 10            // GPS reporting interval
)

package com.example.service

import com.example.model.TacticalFeatureFlags
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * ConfigurationManager - Singleton holding the feature flags that supervision sets on the device.
 *
 * The flags live in memory for the whole process and start at the model defaults; both view models
 * read and change the same instance.
 */
class ConfigurationManager private constructor() {

    companion object {
        @Volatile
        private var INSTANCE: ConfigurationManager? = null

        fun getInstance(): ConfigurationManager {
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: ConfigurationManager().also { INSTANCE = it }
            }
        }
    }

    private val _featureFlags = MutableStateFlow(TacticalFeatureFlags())
    val featureFlags: StateFlow<TacticalFeatureFlags> = _featureFlags.asStateFlow()

    /**
     * Applies transform to the current flags atomically, so two quick toggles of different fields
     * both survive.
     */
    fun updateFeatureFlags(transform: (TacticalFeatureFlags) -> TacticalFeatureFlags) {
        _featureFlags.update(transform)
    }
}

/*
 * Collects GPS fixes from a flow and copies latitude and longitude into the view model's
 * repository, but only for fixes that are locked and not flagged as mock; any other fix leaves the
 * stored position unchanged.
 */
package com.example.ui.viewmodel

import com.example.service.GpsLocationData
import kotlinx.coroutines.flow.FlowCollector

internal class LocationCollector(
        private val viewModel: TacticalSecurityViewModel
    ) : FlowCollector<GpsLocationData> {
        override suspend fun emit(value: GpsLocationData) {
            if (value.isGpsLocked && !value.isMock) {
                viewModel.repository.ultimaLat = value.latitude
                viewModel.repository.ultimaLng = value.longitude
            }
        }
    }

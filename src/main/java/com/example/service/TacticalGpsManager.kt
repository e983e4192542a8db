/*
 * Keeps one app-wide record of the device's latest position and publishes it as a StateFlow. On
 * construction it checks location permission, seeds the flow from a cached last-known fix, then
 * subscribes one listener to GPS, or to the network provider when GPS is off. Each Location the
 * listener receives goes through updateFromLocation, which drops (0,0) readings, fills defaults
 * for missing fields and replaces the flow value. stopLocationUpdates detaches that same listener,
 * and requestLocationUpdates can be called again later, for example once permission has been
 * granted.
 */
package com.example.service

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.util.Log
import androidx.core.content.ContextCompat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * The private constructor means instances come only from getInstance.
 */
class TacticalGpsManager private constructor(private val context: Context) {
    private val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager
    /**
     * Times are formatted in UTC, and each caller appends the " UTC" suffix itself.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).apply {
        timeZone = TimeZone.getTimeZone("UTC")
    }

    // Until the first real fix arrives this placeholder stands, marked unlocked so that no reader
    // takes it for the unit's position.
    private val _currentLocation = MutableStateFlow(
        GpsLocationData(
            latitude = -26.831042,
            longitude = -65.205088,
            altitudeMeters = 482.4,
            accuracyMeters = 2.4f,
            speedKmh = 0.0f,
            isGpsLocked = false,
            providerName = "GPS_SATELLITE",
            timestampString = dateFormat.format(Date()) + " UTC"
        )
    )
    /**
     * This is a read-only view, and new collectors get the current value at once.
     */
    val currentLocation: StateFlow<GpsLocationData> = _currentLocation.asStateFlow()

    /**
     * Only onLocationChanged acts, so a provider turning off leaves the last fix in place with
     * isGpsLocked still true.
     */
    private val locationListener = object : LocationListener {
        override fun onLocationChanged(location: Location) {
            updateFromLocation(location)
        }

        override fun onProviderEnabled(provider: String) {}
        override fun onProviderDisabled(provider: String) {}
        @Deprecated("Deprecated in Java")
        override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}
    }

    /**
     * This runs after the property initializers above, so the listener and flow already exist when
     * requestLocationUpdates uses them.
     */
    init {
        // Iniciar recepción de información GNSS al tiempo que se construye el gestor
        requestLocationUpdates()
    }

    fun requestLocationUpdates() {
        // Either fine or coarse permission is enough; with neither, nothing is seeded or
        // registered.
        if (!hasLocationPermission()) return
        try {
            val manager = locationManager ?: return
            
            // Obtener última posición conocida en caché
            val lastGps = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
            val lastNet = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
            // A cached GPS fix is preferred over a network one whatever its age or accuracy.
            val best = lastGps ?: lastNet
            if (best != null) {
                updateFromLocation(best)
            }

            // Solicitar actualizaciones activas de alta frecuencia (2 segundos)
            if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                // Updates are throttled to at least 2000 ms and 1 m apart and arrive on the main
                // thread; if neither provider is enabled, no listener is registered.
                manager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER,
                    2000L,
                    1.0f,
                    locationListener,
                    Looper.getMainLooper()
                )
            } else if (manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                manager.requestLocationUpdates(
                    LocationManager.NETWORK_PROVIDER,
                    2000L,
                    1.0f,
                    locationListener,
                    Looper.getMainLooper()
                )
            }
        } catch (e: Exception) {
            // Se ignoran los fallos, p. ej. un permiso revocado
        }
    }

    fun stopLocationUpdates() {
        try {
            // The same listener object goes to both possible registrations, so this removes it
            // whichever provider was chosen.
            locationManager?.removeUpdates(locationListener)
        } catch (e: Exception) {
        }
    }

    private fun updateFromLocation(location: Location) {
        // Descartar coordenadas nulas (0,0)
        if (location.latitude == 0.0 && location.longitude == 0.0) {
            Log.w("TacticalGPS", "Advertencia: Se reciben coordenadas nulas (0,0). Verifique antena GPS de patrulla/convoy.")
            return
        }

        // Missing fields fall back to 0 altitude, 9999 accuracy, 0 speed and 0 bearing; a speed of
        // 10 m/s becomes 36 km/h.
        val updatedData = GpsLocationData(
            latitude = location.latitude,
            longitude = location.longitude,
            altitudeMeters = if (location.hasAltitude()) location.altitude else 0.0,
            accuracyMeters = if (location.hasAccuracy()) location.accuracy else 9999.0f,
            speedKmh = if (location.hasSpeed()) location.speed * 3.6f else 0.0f, // Conversión m/s a km/h
            bearing = if (location.hasBearing()) location.bearing else 0.0f,
            isGpsLocked = true,
            providerName = location.provider ?: "GPS_SATELLITE",
            timestampString = dateFormat.format(Date(location.time)) + " UTC",
            fixTimeMs = location.time,
            isMock = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // API 31 and later expose isMock, and older versions fall back to the deprecated
                // flag.
                location.isMock
            } else {
                @Suppress("DEPRECATION")
                location.isFromMockProvider
            }
        )
        _currentLocation.value = updatedData
    }

    fun hasLocationPermission(): Boolean {
        val fine = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
        val coarse = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
        return fine || coarse
    }

    companion object {
        @Volatile
        private var instance: TacticalGpsManager? = null

        fun getInstance(context: Context): TacticalGpsManager {
            return instance ?: synchronized(this) {
                instance ?: TacticalGpsManager(context.applicationContext).also { instance = it }
            }
        }
    }
}

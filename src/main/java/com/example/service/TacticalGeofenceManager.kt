/*
 * Holds one app-wide geofence monitor that tracks an asset's position against a circular safe zone
 * and reacts only when the asset crosses the boundary. Position, zone and radius changes all feed
 * checkGeofenceBounds, which measures the distance to the zone centre and compares it with the
 * stored breached flag. On an inside-to-outside transition it builds a breach event, adds it to
 * the history, posts an alarm notification and syncs the event in the background. On the way back
 * in it marks the event resolved and clears the notification; acknowledge and dismiss work on the
 * same shared state.
 */
package com.example.service

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.location.Location
import android.util.Log
import androidx.core.app.NotificationCompat
import com.example.MainActivity
import com.example.data.sync.PanelTacticalSyncRepository
import com.example.model.GeofenceBreachEvent
import com.example.model.GeofenceSafeZone
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class TacticalGeofenceManager private constructor(private val context: Context) {

    companion object {
        @Volatile
        private var instance: TacticalGeofenceManager? = null

        /**
         * Double-checked locking: the volatile read skips the lock once the instance exists, and
         * the second null check inside synchronized stops two racing callers from each building
         * one. The application context is stored so the singleton does not keep an Activity alive.
         */
        fun getInstance(context: Context): TacticalGeofenceManager {
            return instance ?: synchronized(this) {
                instance ?: TacticalGeofenceManager(context.applicationContext).also { instance = it }
            }
        }

        /**
         * A single fixed ID means each new breach notification replaces the previous one, and
         * cancel always targets that same notification.
         */
        private const val NOTIFICATION_ID_GEOFENCE = 8802
    }

    /**
     * Work launched here runs off the caller's thread. Each sync gets its own coroutine, so two
     * syncs launched close together have no guaranteed order between them.
     */
    private val scope = CoroutineScope(Dispatchers.IO)
    private val cloudSync = PanelTacticalSyncRepository()
    private val notificationManager =
        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    /**
     * Timestamps come out in UTC with a literal Z, for example 2000-01-01T12:00:00Z, whatever the
     * device time zone is.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).apply {
        timeZone = TimeZone.getTimeZone("UTC")
    }

    // Zonas Seguras Predefinidas
    val predefinedSafeZones = listOf(
        GeofenceSafeZone(
            id = "ZONE-COUNTRY-SAN-JORGE",
            name = "Country Club San Jorge - Lotes & Perímetro",
            description = "Perímetro residencial cerrado con garitas Norte/Sur y boyero eléctrico",
            centerLat = -26.8241,
            centerLng = -65.2226,
            radiusMeters = 350f,
            zoneType = "COUNTRY_CLUB"
        ),
        GeofenceSafeZone(
            id = "ZONE-BARRIO-LA-COLINA",
            name = "Barrio Privado La Colina - Zona Segura",
            description = "Área de 120 lotes con control de accesos automatizado y patrulla móvil",
            centerLat = -26.8310,
            centerLng = -65.2050,
            radiusMeters = 500f,
            zoneType = "BARRIO_PRIVADO"
        ),
        GeofenceSafeZone(
            id = "ZONE-VIP-ALPHA-RESIDENCE",
            name = "Residencia VIP Alpha - Safe House",
            description = "Perímetro inmediato de máxima seguridad con blindaje y sensores perimetrales",
            centerLat = -26.8265,
            centerLng = -65.2210,
            radiusMeters = 200f,
            zoneType = "VIP_RESIDENCE"
        ),
        GeofenceSafeZone(
            id = "ZONE-CORREDOR-RUTA-9",
            name = "Corredor Táctico Ruta 9 - Tránsito Seguro",
            description = "Ruta vigilada para convoy VIP y enlace con autopista principal",
            centerLat = -26.8280,
            centerLng = -65.2150,
            radiusMeters = 800f,
            zoneType = "CORREDOR_SEGURO"
        )
    )

    // Estado de la geocerca y seguimiento de activo
    private val _activeSafeZone = MutableStateFlow(predefinedSafeZones[0])
    /**
     * The initial state places the asset exactly on the first zone's centre, with distance 0 and
     * the breached flag false. The first check therefore starts from "inside".
     */
    val activeSafeZone: StateFlow<GeofenceSafeZone> = _activeSafeZone.asStateFlow()

    private val _trackedAssetName = MutableStateFlow("VIP Principal (Dr. Ejemplo)")
    val trackedAssetName: StateFlow<String> = _trackedAssetName.asStateFlow()

    private val _currentAssetLat = MutableStateFlow(predefinedSafeZones[0].centerLat)
    val currentAssetLat: StateFlow<Double> = _currentAssetLat.asStateFlow()

    private val _currentAssetLng = MutableStateFlow(predefinedSafeZones[0].centerLng)
    val currentAssetLng: StateFlow<Double> = _currentAssetLng.asStateFlow()

    private val _currentDistanceToCenterMeters = MutableStateFlow(0f)
    val currentDistanceToCenterMeters: StateFlow<Float> = _currentDistanceToCenterMeters.asStateFlow()

    private val _isGeofenceBreached = MutableStateFlow(false)
    val isGeofenceBreached: StateFlow<Boolean> = _isGeofenceBreached.asStateFlow()

    private val _activeBreachEvent = MutableStateFlow<GeofenceBreachEvent?>(null)
    val activeBreachEvent: StateFlow<GeofenceBreachEvent?> = _activeBreachEvent.asStateFlow()

    private val _breachHistory = MutableStateFlow<List<GeofenceBreachEvent>>(emptyList())
    val breachHistory: StateFlow<List<GeofenceBreachEvent>> = _breachHistory.asStateFlow()

    // Cambiar zona segura dinámicamente
    fun selectSafeZone(zone: GeofenceSafeZone) {
        _activeSafeZone.value = zone
        // The zone is re-evaluated at once against the last known position, so switching to a
        // smaller or distant zone can raise a breach without the asset moving.
        checkGeofenceBounds(_currentAssetLat.value, _currentAssetLng.value)
    }

    fun setTrackedAsset(assetName: String) {
        _trackedAssetName.value = assetName
    }

    fun updateSafeZoneRadius(radiusMeters: Float) {
        val current = _activeSafeZone.value
        // copy replaces the zone value instead of changing it in place, so StateFlow collectors
        // see a new object. The bounds re-check that follows can start or resolve a breach.
        _activeSafeZone.value = current.copy(radiusMeters = radiusMeters)
        checkGeofenceBounds(_currentAssetLat.value, _currentAssetLng.value)
    }

    // Actualizar ubicación del activo
    fun updateAssetLocation(lat: Double, lng: Double): Boolean {
        _currentAssetLat.value = lat
        _currentAssetLng.value = lng
        // The returned value is the current inside/outside state, not whether a transition
        // happened.
        return checkGeofenceBounds(lat, lng)
    }

    private fun checkGeofenceBounds(lat: Double, lng: Double): Boolean {
        val zone = _activeSafeZone.value
        
        // Calcular distancia al centro en metros
        val results = FloatArray(1)
        // distanceBetween writes the ellipsoidal distance in metres into results[0].
        Location.distanceBetween(zone.centerLat, zone.centerLng, lat, lng, results)
        val distanceMeters = results[0]

        _currentDistanceToCenterMeters.value = distanceMeters

        // A strict comparison means a point exactly on the radius still counts as inside.
        val isOutside = distanceMeters > zone.radiusMeters
        val previouslyBreached = _isGeofenceBreached.value

        _isGeofenceBreached.value = isOutside

        // Only edge transitions act. Repeated updates while the asset stays outside produce no new
        // events or notifications until it has come back inside first.
        if (isOutside && !previouslyBreached) {
            // Transición a GEOCERCA VIOLADA (Breach!)
            val breachM = distanceMeters - zone.radiusMeters
            val timestamp = dateFormat.format(Date())
            // millis % 90000 is in 0..89999, so adding 10000 keeps the suffix at five digits, from
            // 10000 to 99999.
            val breachId = "BREACH-${System.currentTimeMillis() % 90000 + 10000}"

            val breachEvent = GeofenceBreachEvent(
                breachId = breachId,
                safeZoneId = zone.id,
                safeZoneName = zone.name,
                assetName = _trackedAssetName.value,
                currentLat = lat,
                currentLng = lng,
                safeCenterLat = zone.centerLat,
                safeCenterLng = zone.centerLng,
                safeRadiusMeters = zone.radiusMeters,
                distanceFromCenterMeters = distanceMeters,
                breachMeters = breachM,
                timestamp = timestamp,
                operatorId = "NAD-G-9021",
                status = "ACTIVE_BREACH"
            )

            _activeBreachEvent.value = breachEvent
            // The new event is prepended, so the history list is ordered newest first.
            _breachHistory.value = listOf(breachEvent) + _breachHistory.value

            // Generar alerta nativa de geocerca
            postGeofenceBreachNotification(breachEvent)

            // Sincronizar proactivamente en Firestore SOC
            scope.launch {
                cloudSync.syncGeofenceBreachToCloud(breachEvent)
                Log.d("GeofenceManager", "Breach synced to Firestore: $breachId (${zone.name})")
            }

        } else if (!isOutside && previouslyBreached) {
            // Transición a EN ZONA NUEVAMENTE
            val resolvedEvent = _activeBreachEvent.value?.copy(status = "RESOLVED")
            // With no active event only the notification is cleared. An event that was already
            // acknowledged is still copied to RESOLVED here.
            if (resolvedEvent != null) {
                _activeBreachEvent.value = resolvedEvent
                scope.launch {
                    cloudSync.syncGeofenceBreachToCloud(resolvedEvent)
                }
            }
            notificationManager.cancel(NOTIFICATION_ID_GEOFENCE)
        }

        return isOutside
    }

    private fun postGeofenceBreachNotification(breach: GeofenceBreachEvent) {
        val intent = Intent(context, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        }
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent that reopens
        // MainActivity. FLAG_IMMUTABLE is mandatory on Android 12 and later.
        val pendingIntent = PendingIntent.getActivity(
            context,
            0,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // The channel ID is passed as a string. The notification only shows if a channel with this
        // ID exists on Android 8 and later.
        val notification = NotificationCompat.Builder(context, "nad_geofence_emergency_channel")
            .setSmallIcon(android.R.drawable.ic_dialog_alert)
            .setContentTitle("🚨 ¡ALERTA DE GEOCERCA! ZONA SEGURA VIOLADA")
            .setContentText("${breach.assetName} abandonó ${breach.safeZoneName} (+${breach.breachMeters.toInt()}m fuera de límite)")
            .setStyle(NotificationCompat.BigTextStyle().bigText(
                "⚠️ ALERTA DE COBERTURA Y PERÍMETRO\n" +
                "Activo protegido: ${breach.assetName}\n" +
                "Zona Segura: ${breach.safeZoneName}\n" +
                "Límite Radio: ${breach.safeRadiusMeters.toInt()}m | Distancia Actual: ${breach.distanceFromCenterMeters.toInt()}m\n" +
                "Desviación: +${breach.breachMeters.toInt()}m fuera del área segura autorizada.\n" +
                "Coordenadas: (${String.format(Locale.US, "%.5f", breach.currentLat)}, ${String.format(Locale.US, "%.5f", breach.currentLng)})\n" +
                "Transmisión en vivo activada en SOC Central."
            ))
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setCategory(NotificationCompat.CATEGORY_ALARM)
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)
            .setVibrate(longArrayOf(0, 500, 200, 500, 200, 500))
            .build()

        notificationManager.notify(NOTIFICATION_ID_GEOFENCE, notification)
    }

    // Simular alejamiento progresivo fuera de zona segura
    fun simulateDriftOutside(distanceDriftMeters: Float = 420f) {
        val zone = _activeSafeZone.value
        // Desplazamos en Latitud/Longitud para que quede afuera
        val latDrift = (zone.radiusMeters + distanceDriftMeters) / 111320.0
        // 111320 is roughly the number of metres in one degree of latitude. Example: radius 350 +
        // drift 420 = 770 m, which is about 0.00692° north plus 0.00346° east. The northward part
        // alone is about 770 m, so the new point lands past the radius.
        val lngDrift = latDrift * 0.5
        
        val newLat = zone.centerLat + latDrift
        val newLng = zone.centerLng + lngDrift
        // This goes through the normal update path, so the breach event, notification and sync all
        // fire as they would for a real position.
        updateAssetLocation(newLat, newLng)
    }

    // Volver al centro de la zona segura
    fun returnToSafeZoneCenter() {
        val zone = _activeSafeZone.value
        // A distance of 0 is always inside, so this triggers the resolve path whenever a breach is
        // active.
        updateAssetLocation(zone.centerLat, zone.centerLng)
    }

    fun acknowledgeBreach() {
        val breach = _activeBreachEvent.value
        if (breach != null) {
            // Acknowledging changes only the event status. The breached flag stays true, so no new
            // breach can fire until the asset re-enters the zone.
            val ackEvent = breach.copy(status = "ACKNOWLEDGED_BY_SOC")
            _activeBreachEvent.value = ackEvent
            scope.launch {
                cloudSync.syncGeofenceBreachToCloud(ackEvent)
            }
        }
        // The notification is cancelled even when there is no active event.
        notificationManager.cancel(NOTIFICATION_ID_GEOFENCE)
    }

    fun dismissBreach() {
        // Moving the asset back to the centre resolves the active breach through
        // checkGeofenceBounds, which also cancels the notification. Dismissing therefore changes
        // the reported position rather than just hiding the alert.
        returnToSafeZoneCenter()
        notificationManager.cancel(NOTIFICATION_ID_GEOFENCE)
    }
}

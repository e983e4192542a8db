/*
 * Keeps the app running as a foreground service with one ongoing notification while a procedure is
 * recorded. onCreate posts the first notification and starts GPS updates. For each location
 * emitted, it rewrites the notification with the elapsed time and coordinates, but only while the
 * bodycam manager reports an active procedure. Intents from start, stop or the notification
 * buttons reach onStartCommand, which updates the text, ends the procedure and the service, or
 * flips the vest lock screen. A companion StateFlow is set in onCreate and cleared in onDestroy.
 */
package com.example.service

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import android.util.Log
import androidx.core.app.NotificationCompat
import com.example.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class TacticalForegroundService : Service() {

    companion object {
        /**
         * The same id goes to startForeground and to notify, so each update replaces the one
         * notification instead of posting another.
         */
        const val NOTIFICATION_ID = 9025
        const val TAG = "TacticalFgs"
        
        const val ACTION_UPDATE_STATUS = "com.example.service.ACTION_UPDATE_STATUS"
        const val ACTION_STOP_RECORDING = "com.example.service.ACTION_STOP_RECORDING"
        const val ACTION_TOGGLE_PROTECTED_MODE = "com.example.service.ACTION_TOGGLE_PROTECTED_MODE"
        
        const val EXTRA_TITLE = "extra_title"
        const val EXTRA_TEXT = "extra_text"

        /**
         * Kept in the companion so any component can observe it without binding; it is true from
         * onCreate until onDestroy.
         */
        private val _isServiceRunning = MutableStateFlow(false)
        val isServiceRunning: StateFlow<Boolean> = _isServiceRunning.asStateFlow()

        /**
         * On Android 8+, startForegroundService requires the service to call startForeground
         * promptly, which onCreate does. The title and detail given here then replace the onCreate
         * text when onStartCommand runs.
         */
        fun start(context: Context, title: String = "🔴 PROCEDIMIENTO ACTIVO", detail: String = "Grabando evidencia forense") {
            val intent = Intent(context, TacticalForegroundService::class.java).apply {
                action = ACTION_UPDATE_STATUS
                putExtra(EXTRA_TITLE, title)
                putExtra(EXTRA_TEXT, detail)
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent)
            } else {
                context.startService(intent)
            }
        }

        /**
         * Uses startService and is handled in onStartCommand. If the service is not running,
         * Android creates it first, so onCreate still runs before the stop.
         */
        fun stop(context: Context) {
            val intent = Intent(context, TacticalForegroundService::class.java).apply {
                action = ACTION_STOP_RECORDING
            }
            context.startService(intent)
        }
    }

    /**
     * Runs on the main dispatcher, so lastGpsCoordinates and the notification are touched from one
     * thread. Cancelling this scope in onDestroy ends the location collector.
     */
    private val serviceJob = Job()
    private val serviceScope = CoroutineScope(Dispatchers.Main + serviceJob)
    /**
     * Holds the placeholder text until the first location arrives. It is also embedded in
     * onStartCommand's fallback text.
     */
    private var lastGpsCoordinates: String = "GPS: Enlazando satélites..."

    override fun onCreate() {
        super.onCreate()
        _isServiceRunning.value = true
        Log.i(TAG, "TacticalForegroundService inicializado. Bloqueando suspensión del sistema operativo.")

        // Arrancamos el Foreground Service con su notificación
        startForegroundServiceNotification(
            "🔴 PROCEDIMIENTO FORENSE ACTIVO",
            "Grabando 1080p FHD | Telemetría GPS satelital activa en segundo plano"
        )

        // Iniciamos la telemetría GPS y la escuchamos mientras viva el servicio
        val gpsManager = TacticalGpsManager.getInstance(applicationContext)
        gpsManager.requestLocationUpdates()

        serviceScope.launch {
            // collect suspends for as long as the flow emits, so this loop lives until
            // serviceScope is cancelled.
            gpsManager.currentLocation.collect { location ->
                // Construir datos del GPS para mostrarlos en vivo
                lastGpsCoordinates = String.format(
                    "GPS: %.4f, %.4f (±%.1fm) • %.0f km/h",
                    location.latitude,
                    location.longitude,
                    location.accuracyMeters,
                    location.speedKmh
                )

                // Revisar si el procedimiento sigue activo para actualizar las métricas en la notificación
                val manager = TacticalBodycamManager.getInstance(applicationContext)
                // Reads a snapshot of the state, and only when a location arrives, so the REC
                // timer advances only as often as GPS emits.
                val state = manager.bodycamState.value
                if (state.isProcedureActive) {
                    // For example, 125 s gives "02:05". Minutes are not wrapped into hours, so
                    // 3700 s gives "61:40".
                    val timeStr = String.format("%02d:%02d", state.durationSeconds / 60, state.durationSeconds % 60)
                    updateNotification(
                        "🔴 REC [$timeStr] - ${state.procedureTitle}",
                        "$lastGpsCoordinates • Almacenamiento Seguro Activo"
                    )
                }
            }
        }
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        intent?.let {
            when (it.action) {
                // Missing extras fall back to defaults. The default text captures
                // lastGpsCoordinates as it stands at this moment.
                ACTION_UPDATE_STATUS -> {
                    val title = it.getStringExtra(EXTRA_TITLE) ?: "🔴 GRABACIÓN TÁCTICA ACTIVA"
                    val text = it.getStringExtra(EXTRA_TEXT) ?: "Telemetría y video protegidos: $lastGpsCoordinates"
                    updateNotification(title, text)
                }
                ACTION_STOP_RECORDING -> {
                    Log.i(TAG, "Detención solicitada desde notificación interactiva o sistema.")
                    // Indicamos detener el procedimiento a través del manager
                    val manager = TacticalBodycamManager.getInstance(applicationContext)
                    // The procedure is stopped before stopSelf. stopSelf then leads to onDestroy,
                    // which clears the running flag and cancels the collector.
                    manager.stopProcedure()
                    stopSelf()
                }
                ACTION_TOGGLE_PROTECTED_MODE -> {
                    val manager = TacticalBodycamManager.getInstance(applicationContext)
                    val state = manager.bodycamState.value
                    // Passes the inverse of the current flag, so each tap of the notification
                    // button flips the mode.
                    manager.toggleVestLockScreen(!state.isVestLockScreenActive)
                }
            }
        }
        // With START_STICKY the system may recreate the service after killing it and deliver a
        // null intent, which the let skips. onCreate still re-posts the notification.
        return START_STICKY
    }

    private fun startForegroundServiceNotification(title: String, message: String) {
        startForeground(NOTIFICATION_ID, buildNotification(title, message))
    }

    fun updateNotification(title: String, message: String) {
        // The safe cast means a missing manager just skips the update without throwing.
        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as? NotificationManager
        val notification = buildNotification(title, message)
        notificationManager?.notify(NOTIFICATION_ID, notification)
    }

    private fun buildNotification(title: String, message: String): Notification {
        // PendingIntent para volver a la app
        val openAppIntent = Intent(this, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        }
        // Request codes 0, 1 and 2 keep the three PendingIntents distinct. FLAG_UPDATE_CURRENT
        // reuses each one across rebuilds, and FLAG_IMMUTABLE is required from Android 12.
        val openAppPendingIntent = PendingIntent.getActivity(
            this, 0, openAppIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // PendingIntent para detener grabación directamente desde la cortina de notificaciones
        val stopIntent = Intent(this, TacticalForegroundService::class.java).apply {
            action = ACTION_STOP_RECORDING
        }
        val stopPendingIntent = PendingIntent.getService(
            this, 1, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // PendingIntent para activar o desactivar el Protected Mode
        val protectIntent = Intent(this, TacticalForegroundService::class.java).apply {
            action = ACTION_TOGGLE_PROTECTED_MODE
        }
        val protectPendingIntent = PendingIntent.getService(
            this, 2, protectIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // On Android 8+ the notification appears only if a channel with this id has been created.
        return NotificationCompat.Builder(this, "nad_bodycam_procedural_channel")
            .setContentTitle(title)
            .setContentText(message)
            .setSmallIcon(android.R.drawable.ic_menu_camera)
            .setContentIntent(openAppPendingIntent)
            .setOngoing(true)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setCategory(NotificationCompat.CATEGORY_SERVICE)
            .addAction(android.R.drawable.ic_menu_view, "CONSOLA", openAppPendingIntent)
            .addAction(android.R.drawable.ic_lock_lock, "MODO SEGURO", protectPendingIntent)
            .addAction(android.R.drawable.ic_menu_close_clear_cancel, "DETENER", stopPendingIntent)
            .setStyle(NotificationCompat.BigTextStyle().bigText(message))
            .build()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The flag is cleared and the scope cancelled so observers and the collector both stop
        // with the service.
        _isServiceRunning.value = false
        serviceScope.cancel()
        Log.i(TAG, "TacticalForegroundService destruido.")
    }
}

package com.example

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import com.example.data.local.TacticalSecurityDatabase
import com.example.data.sync.LicenciaCountry

class NadSecurityApplication : Application() {

    // Base de datos Room de la app; TacticalSecurityViewModel la toma de acá.
    val database: TacticalSecurityDatabase by lazy { TacticalSecurityDatabase.getInstance(this) }

    override fun onCreate() {
        super.onCreate()
        LicenciaCountry.init(this)
        // Canales a los que publican el servicio de procedimiento y el geocerco.
        getSystemService(NotificationManager::class.java)?.createNotificationChannels(
            listOf(
                NotificationChannel("nad_bodycam_procedural_channel", "Procedimiento bodycam", NotificationManager.IMPORTANCE_LOW),
                NotificationChannel("nad_geofence_emergency_channel", "Alertas de geocerca", NotificationManager.IMPORTANCE_HIGH)
            )
        )
    }
}

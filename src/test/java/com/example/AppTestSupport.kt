package com.example

import android.Manifest
import android.app.Application
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.example.data.CampoConfig
import com.example.data.local.TacticalSecurityDatabase
import com.example.service.CentralService
import com.example.service.ConfigurationManager
import com.example.service.TacticalBodycamManager
import com.example.service.TacticalFieldControlManager
import com.example.service.TacticalFleetGpsManager
import com.example.service.TacticalGeofenceManager
import com.example.service.TacticalGpsManager
import com.example.service.TacticalVhfRadioManager
import java.io.File
import java.net.HttpURLConnection
import java.net.Socket
import java.net.URL
import org.json.JSONArray
import org.json.JSONObject
import org.robolectric.Shadows.shadowOf

/**
 * Robolectric gives each test a new Application, but the app's singletons outlive it: a test that
 * goes through them first drops them, so they are built again on this test's app (and database).
 */
fun resetAppSingletons() {
    // The old database is left open (ViewModels of earlier tests may still be reading it) and its
    // file is deleted, so this test starts with empty tables.
    ApplicationProvider.getApplicationContext<Application>().deleteDatabase("nad_tactical_security.db")
    listOf(
        TacticalSecurityDatabase::class.java to "INSTANCE",
        CampoConfig::class.java to "INSTANCE", CentralService::class.java to "INSTANCE",
        ConfigurationManager::class.java to "INSTANCE", TacticalBodycamManager::class.java to "INSTANCE",
        TacticalFieldControlManager::class.java to "INSTANCE", TacticalFleetGpsManager::class.java to "INSTANCE",
        TacticalVhfRadioManager::class.java to "INSTANCE", TacticalGeofenceManager::class.java to "instance",
        TacticalGpsManager::class.java to "instance",
    ).forEach { (cls, name) -> cls.getDeclaredField(name).apply { isAccessible = true }.set(null, null) }
}

/** Points the app's panel setting (read by PanelClient and LicenciaCountry) at [url]. */
fun pointPanelAt(url: String) {
    ApplicationProvider.getApplicationContext<Application>().getSharedPreferences("nad_country_licencia", Context.MODE_PRIVATE)
        .edit().putString("panel_url", url).commit()
}

/** A GPS fix from Robolectric's LocationManager, as the device would give it (permission granted). */
fun gpsFix(lat: Double, lng: Double, accuracy: Float = 5f, ageMs: Long = 0, mock: Boolean = false) {
    val app = ApplicationProvider.getApplicationContext<Application>()
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
    val lm = app.getSystemService(LocationManager::class.java)
    shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
    TacticalGpsManager.getInstance(app).requestLocationUpdates()
    shadowOf(lm).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
        latitude = lat
        longitude = lng
        this.accuracy = accuracy
        time = System.currentTimeMillis() - ageMs
        isMock = mock
    })
    shadowOf(Looper.getMainLooper()).idle()
}

/** Starts stubs/panel/PanelStub.java on [port] and waits until it answers. */
fun startPanelStub(port: Int): Process {
    val panel = ProcessBuilder("java", "stubs/panel/PanelStub.java", "$port")
        .directory(File(System.getProperty("user.dir")))
        .redirectErrorStream(true)
        .redirectOutput(ProcessBuilder.Redirect.DISCARD)
        .start()
    eventually({ runCatching { Socket("localhost", port).close() }.isSuccess }) { it }
    return panel
}

/** What the panel stand-in on [port] holds under /api/<kind>, by id. */
fun heldByPanel(port: Int, kind: String): Map<String, JSONObject> {
    val conn = URL("http://localhost:$port/api/$kind").openConnection() as HttpURLConnection
    val list = JSONArray(conn.inputStream.bufferedReader().readText())
    return (0 until list.length()).map { list.getJSONObject(it) }.associateBy { it.getString("id") }
}

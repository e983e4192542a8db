package com.example.data.sync

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import android.util.Log
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

/*
 * Cliente HTTP del Panel N.A.D. Cada envío es un POST JSON con la identidad del
 * equipo (LicenciaCountry.agregarIdentidad); devuelve true solo cuando el panel
 * aceptó el registro ({"ok":true}). La red corre en Dispatchers.IO, así que se
 * puede llamar desde el hilo principal.
 */
object PanelClient {
    private const val TAG = "PanelClient"

    private val http = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(10, TimeUnit.SECONDS)
        .build()

    /** Novedad del libro de guardia (ronda, pánico, comunicación, incidente, zona, supervisión). */
    suspend fun novedad(
        id: String,
        bucket: String,
        title: String,
        body: String,
        sender: String,
        priority: String = "NORMAL",
        lat: Double? = null,
        lng: Double? = null,
        attachments: List<JSONObject> = emptyList(),
    ): Boolean = enviar(
        "/api/novedad",
        JSONObject()
            .put("id", id)
            .put("bucket", bucket)
            .put("title", title)
            .put("body", body)
            .put("sender", sender)
            .put("priority", priority)
            .put("lat", lat ?: JSONObject.NULL)
            .put("lng", lng ?: JSONObject.NULL)
            .put("attachments", JSONArray(attachments)),
    )

    /** Visita de portería; se reenvía con el mismo id al registrar la salida. */
    suspend fun visitante(json: JSONObject): Boolean = enviar("/api/visitante", JSONObject(json.toString()))

    /** Posición en vivo de una sesión de seguimiento GPS. */
    suspend fun posicionEnVivo(
        sessionId: String,
        operatorName: String,
        unitLabel: String,
        estado: String,
        latitud: Double,
        longitud: Double,
        ultimoPingMillis: Long,
    ): Boolean = enviar(
        "/api/posicion",
        JSONObject()
            .put("id", sessionId)
            .put("operatorName", operatorName)
            .put("unitLabel", unitLabel)
            .put("estado", estado)
            .put("latitud", latitud)
            .put("longitud", longitud)
            .put("ultimoPingMillis", ultimoPingMillis),
    )

    /**
     * Miniatura JPEG (lado mayor 320 px, en base64) de la foto guardada en [uri], una ruta de
     * archivo. null cuando no hay foto o el archivo no se puede leer.
     */
    suspend fun miniaturaDeArchivo(uri: String): JSONObject? = withContext(Dispatchers.IO) {
        val file = File(uri.removePrefix("file://"))
        if (uri.isBlank() || !file.isFile) return@withContext null
        val original = BitmapFactory.decodeFile(file.path) ?: return@withContext null
        val escala = 320f / maxOf(original.width, original.height, 320)
        val mini = Bitmap.createScaledBitmap(
            original,
            maxOf(1, (original.width * escala).toInt()),
            maxOf(1, (original.height * escala).toInt()),
            true,
        )
        val bytes = ByteArrayOutputStream().also { mini.compress(Bitmap.CompressFormat.JPEG, 70, it) }.toByteArray()
        JSONObject()
            .put("nombre", file.name)
            .put("tipo", "image/jpeg")
            .put("base64", Base64.encodeToString(bytes, Base64.NO_WRAP))
    }

    private suspend fun enviar(ruta: String, json: JSONObject): Boolean = withContext(Dispatchers.IO) {
        try {
            LicenciaCountry.agregarIdentidad(json)
            val req = Request.Builder()
                .url(LicenciaCountry.panelUrl + ruta)
                .post(json.toString().toRequestBody("application/json; charset=utf-8".toMediaType()))
                .build()
            http.newCall(req).execute().use { resp ->
                val raw = resp.body?.string().orEmpty()
                resp.isSuccessful && runCatching { JSONObject(raw).optBoolean("ok", false) }.getOrDefault(false)
            }
        } catch (e: Exception) {
            Log.w(TAG, "envío a $ruta falló: ${e.message}")
            false
        }
    }
}

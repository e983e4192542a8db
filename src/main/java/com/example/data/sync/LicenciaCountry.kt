package com.example.data.sync

import android.content.Context
import android.content.SharedPreferences
import android.util.Log

import java.util.UUID
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withContext

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONException
import org.json.JSONObject

/*
 * Licencia / suspensión remota de nadCountry.
 * El celu consulta /api/license/check; si el servidor devuelve licensed:false
 * la app queda suspendida con el mensaje del panel.
 * Activación: el guardia ingresa un código de 6 números (NADACT:######) y la
 * app trae licenseKey/objetivo/guardia solos.
 */

object LicenciaCountry {
    private const val TAG = "LicenciaCountry"
    private const val PREFS = "nad_country_licencia"

    /** Prefs de nadCountry con el objetivo y el nombre del guardia. */
    private const val CAMPO = "nad_country_campo"

    private var prefs: SharedPreferences? = null
    private var campo: SharedPreferences? = null

    // OkHttpClient compartido para todas las llamadas de licencia.
    private val http = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(10, TimeUnit.SECONDS)
        .build()

    // Estado reactivo de la licencia.
    private val _estado = MutableStateFlow(EstadoLicencia())
    val estado: StateFlow<EstadoLicencia> = _estado.asStateFlow()

    // true cuando hay que mostrar la pantalla de activación.
    private val _mostrarActivacion = MutableStateFlow(false)
    val mostrarActivacion: StateFlow<Boolean> = _mostrarActivacion.asStateFlow()
    fun abrirActivacion() { _mostrarActivacion.value = true }
    fun posponerActivacion() { _mostrarActivacion.value = false }

    fun init(context: Context) {
        // A repeat call for the same application (the same prefs file) changes nothing.
        // applicationContext avoids holding an Activity.
        val p = context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        if (prefs === p) return
        prefs = p
        campo = context.applicationContext.getSharedPreferences(CAMPO, Context.MODE_PRIVATE)
        _estado.value = leer()
        // Sin licencia grabada -> mostrar la pantalla de activación.
        _mostrarActivacion.value = (clave.isBlank())
    }

    // Activación por código (NADACT:######): la app lo manda al panel, que
    // devuelve licenseKey, objetivo y guardia.
    // Devuelve null si salió bien, o un mensaje de error para mostrar al guardia.
    suspend fun activar(codigoIngresado: String): String? = withContext(Dispatchers.IO) {
        // Normalizes input, for example "NADACT:123456" or "12 34 56" both become "123456".
        // Anything other than exactly six digits is rejected before any network call.
        val codigo = codigoIngresado.trim()
            .removePrefix("NADACT:")
            .filter { it.isDigit() }
        if (codigo.length != 6) return@withContext "El código tiene 6 números."
        try {
            val body = JSONObject()
                .put("codigo", codigo)
                .put("deviceId", deviceId)
                .put("app", "nadCountry")
                .put("versionName", "1.4")
            val req = Request.Builder()
                .url("$panelUrl/api/activar")
                .post(body.toString().toRequestBody("application/json; charset=utf-8".toMediaType()))
                .build()
            http.newCall(req).execute().use { resp ->
                val raw = resp.body?.string().orEmpty()
                val json = runCatching { JSONObject(raw) }.getOrNull()
                if (resp.isSuccessful && json != null && json.optBoolean("ok", false)) {
                    val key = json.optString("licenseKey")
                    if (key.isNotBlank()) {
                        guardarClave(json.optString("licenseKey"))
                        val c = campo?.edit()
                        if (json.optString("objetivo").isNotBlank()) c?.putString("objetivo", json.optString("objetivo"))
                        // The server's guard name is written only when none is stored yet, so a
                        // name already saved on the device wins.
                        if (json.optString("guardia").isNotBlank() && guardia.isBlank()) {
                            c?.putString("nombre_guardia", json.optString("guardia"))
                        }
                        c?.apply()
                        // Runs after the key is saved so the emitted state reflects the server's
                        // verdict on the new key.
                        verificar() // actualiza el estado con la clave nueva
                        return@withContext null
                    }
                }
                // Also reached when the reply says ok but has no licenseKey. The server's error
                // text is preferred over the generic message.
                json?.optString("error")?.takeIf { it.isNotBlank() }
                    ?: "Código inválido o vencido."
            }
        } catch (e: Exception) {
            Log.w(TAG, "activar falló: ${e.message}")
            "Sin conexión con el panel. Revisá datos o WiFi e intentá de nuevo."
        }
    }

    /**
     * Dirección del panel N.A.D., ajuste "panel_url" de estas prefs; sin ajuste, el panel central.
     * PanelClient también la usa.
     */
    val panelUrl: String
        get() = prefs?.getString("panel_url", "")?.takeIf { it.isNotBlank() }?.trimEnd('/') ?: "https://panel.example"

    /**
     * Empty until init has run.
     */
    val clave: String get() = prefs?.getString("clave", "") ?: ""

    // Identificador estable de este device; se genera la primera vez.
    val deviceId: String
        get() {
            // Before init this returns "" and generates nothing.
            val p = prefs ?: return ""
            val existing = p.getString("device_id", "") ?: ""
            if (existing.isNotBlank()) return existing
            val fresh = UUID.randomUUID().toString()
            p.edit().putString("device_id", fresh).apply()
            return fresh
        }

    /**
     * Trimmed and capped at 80 characters before it is sent.
     */
    val objetivo: String get() = (campo?.getString("objetivo", "") ?: "").trim().take(80)
    val guardia: String get() = campo?.getString("nombre_guardia", "") ?: ""

    // Agrega la identidad al body si todavía no la trae.
    @Throws(JSONException::class)
    fun agregarIdentidad(json: JSONObject) {
        // Values the caller already put in the body are kept, not overwritten.
        if (!json.has("licenseKey")) json.put("licenseKey", clave)
        if (!json.has("objetivo")) json.put("objetivo", objetivo)
        if (!json.has("deviceId")) json.put("deviceId", deviceId)
        if (!json.has("appId")) json.put("appId", "nadCountry")
    }

    /**
     * Reads the last emitted state, not the preferences directly.
     */
    val suspendida: Boolean get() = _estado.value.suspendida

    private fun leer(): EstadoLicencia {
        val p = prefs ?: return EstadoLicencia()
        val clave = p.getString("clave", "") ?: ""
        // Sin clave grabada => no hay nada que suspender en este device.
        val suspendida = clave.isNotBlank() && p.getBoolean("suspendida", false)
        return EstadoLicencia(suspendida, p.getString("mensaje", "") ?: "")
    }

    fun guardarClave(nueva: String) {
        val p = prefs ?: return
        p.edit().putString("clave", nueva.trim()).apply()
        // Sin clave => no hay nada que suspender: limpiamos el estado y la traba.
        if (nueva.isBlank()) p.edit().putBoolean("suspendida", false).putString("mensaje", "").apply()
        _estado.value = leer()
    }

    // Consulta el servidor (best-effort: si no llega, se queda con el último resultado
    // y NO bloquea por error). La verificación NUNCA destraba por un fallo de red.
    suspend fun verificar() {
        withContext(Dispatchers.IO) {
            val p = prefs ?: return@withContext
            val key = clave
            // Manda siempre la identidad, con clave y sin clave.
            val body = JSONObject()
                .put("licenseKey", key)
                .put("app", "nadCountry")
                .put("deviceId", deviceId)
                .put("objetivo", objetivo)
                .put("guardia", guardia)
                .put("versionName", "1.4")
            // Sin clave: avisa al servidor pero NO suspende nada.
            if (key.isBlank()) {
                // The notice without a key is fire-and-forget: its failure is swallowed, and
                // suspension is cleared regardless of the reply.
                runCatching {
                    http.newCall(
                        Request.Builder()
                            .url("$panelUrl/api/license/check")
                            .post(body.toString().toRequestBody("application/json; charset=utf-8".toMediaType()))
                            .build()
                    ).execute().close()
                }
                p.edit().putBoolean("suspendida", false).putString("mensaje", "").apply()
                _estado.value = leer()
                return@withContext
            }
            try {
                val resp = http.newCall(
                    Request.Builder()
                        .url("$panelUrl/api/license/check")
                        .post(body.toString().toRequestBody("application/json; charset=utf-8".toMediaType()))
                        .build()
                ).execute()
                resp.use {
                    val raw = it.body?.string()
                    // Only responses below 500 with a body are read, so a 4xx that carries
                    // "licensed" can suspend, while a 5xx keeps the last stored result. A non-JSON
                    // body throws in JSONObject and falls to the catch, keeping the last result
                    // too.
                    if (raw != null && it.code < 500) {
                        val json = JSONObject(raw)
                        // State changes only when the reply has "licensed". Any other reply leaves
                        // the stored suspension untouched.
                        if (json.has("licensed")) {
                            val licensed = json.optBoolean("licensed", false)
                            p.edit()
                                .putBoolean("suspendida", !licensed)
                                .putString("mensaje", if (!licensed) json.optString("mensaje", "Licencia no válida.") else "")
                                .putLong("verificadaEn", System.currentTimeMillis())
                                .apply()
                        }
                    }
                }
            } catch (e: Exception) {
                Log.w(TAG, "verificar falló (se mantiene el último resultado): ${e.message}")
            }
            // Re-emits persisted state even after a failed request, so observers always get the
            // last known result.
            _estado.value = leer()
        }
    }
}

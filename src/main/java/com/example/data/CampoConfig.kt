package com.example.data

import android.content.Context
import android.content.SharedPreferences
import android.location.Location
import com.example.model.TacticalCheckpoint
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.json.JSONArray
import org.json.JSONObject

/*
 * Datos del guardia en este equipo: identidad (nombre, legajo, objetivo), PIN de desarme y de
 * coacción, y los puntos de control que cargó. Todo queda en las prefs "nad_country_campo", las
 * mismas de las que LicenciaCountry lee "objetivo" y "nombre_guardia".
 */
class CampoConfig private constructor(private val prefs: SharedPreferences) {

    companion object {
        private const val PREFS = "nad_country_campo"

        @Volatile
        private var INSTANCE: CampoConfig? = null

        fun getInstance(context: Context): CampoConfig {
            // One instance per preferences file, so every screen sees the same points.
            val prefs = context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            return INSTANCE?.takeIf { it.prefs === prefs } ?: synchronized(this) {
                INSTANCE?.takeIf { it.prefs === prefs } ?: CampoConfig(prefs).also { INSTANCE = it }
            }
        }

        /** Distancia en metros entre dos coordenadas. */
        fun distanciaMetros(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Float {
            val resultado = FloatArray(1)
            Location.distanceBetween(lat1, lng1, lat2, lng2, resultado)
            return resultado[0]
        }
    }

    var nombreGuardia: String
        get() = prefs.getString("nombre_guardia", "") ?: ""
        set(value) = prefs.edit().putString("nombre_guardia", value.trim()).apply()

    var legajo: String
        get() = prefs.getString("legajo", "") ?: ""
        set(value) = prefs.edit().putString("legajo", value.trim()).apply()

    var objetivo: String
        get() = prefs.getString("objetivo", "") ?: ""
        set(value) = prefs.edit().putString("objetivo", value.trim()).apply()

    /** Nombre con el que el guardia figura ante la central. */
    val responsable: String
        get() = nombreGuardia.ifBlank { legajo.takeIf { it.isNotBlank() }?.let { "Legajo $it" } ?: "Guardia sin identificar" }

    var pinDesarme: String
        get() = prefs.getString("pin_desarme", "") ?: ""
        set(value) = prefs.edit().putString("pin_desarme", value).apply()

    var pinCoaccion: String
        get() = prefs.getString("pin_coaccion", "") ?: ""
        set(value) = prefs.edit().putString("pin_coaccion", value).apply()

    /** Los dos PIN los carga el guardia; no vienen de fábrica. */
    val pinesConfigurados: Boolean
        get() = pinDesarme.isNotBlank() && pinCoaccion.isNotBlank()

    private val _puntos = MutableStateFlow(leerPuntos())
    val puntos: StateFlow<List<TacticalCheckpoint>> = _puntos.asStateFlow()

    /** Guarda un punto nuevo en la posición dada y lo devuelve. */
    fun agregarPunto(nombre: String, sector: String, lat: Double, lng: Double): TacticalCheckpoint {
        val punto = TacticalCheckpoint(
            code = "CP-" + System.currentTimeMillis().toString(36).uppercase(),
            name = nombre.trim(),
            sector = sector.trim(),
            lat = lat,
            lng = lng
        )
        guardarPuntos(_puntos.value + punto)
        return punto
    }

    fun eliminarPunto(codigo: String) {
        guardarPuntos(_puntos.value.filterNot { it.code == codigo })
    }

    private fun guardarPuntos(lista: List<TacticalCheckpoint>) {
        val json = JSONArray()
        lista.forEach {
            json.put(JSONObject().put("code", it.code).put("name", it.name).put("sector", it.sector).put("lat", it.lat).put("lng", it.lng))
        }
        prefs.edit().putString("puntos", json.toString()).apply()
        _puntos.value = lista
    }

    private fun leerPuntos(): List<TacticalCheckpoint> {
        val json = JSONArray(prefs.getString("puntos", "[]") ?: "[]")
        return (0 until json.length()).map { i ->
            val o = json.getJSONObject(i)
            TacticalCheckpoint(o.getString("code"), o.getString("name"), o.getString("sector"), o.getDouble("lat"), o.getDouble("lng"))
        }
    }
}

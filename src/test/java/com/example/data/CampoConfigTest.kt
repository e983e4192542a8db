/*
 * Checks CampoConfig's guard identity, PINs and checkpoint list. It also checks that the values
 * set on CampoConfig show through LicenciaCountry, and that a second getInstance sees the same
 * points.
 */
package com.example.data

import androidx.test.core.app.ApplicationProvider
import com.example.NadSecurityApplication
import com.example.data.sync.LicenciaCountry
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CampoConfigTest {

    @Test
    fun keepsTheGuardIdentityPinsAndPointsWhereTheLicenceReadsThem() {
        val app = ApplicationProvider.getApplicationContext<NadSecurityApplication>()
        val campo = CampoConfig.getInstance(app)
        // Before any name is set, responsable falls back to a fixed placeholder and
        // pinesConfigurados is false.
        assertEquals("Guardia sin identificar", campo.responsable)
        assertFalse(campo.pinesConfigurados)
        campo.nombreGuardia = "Luis Sosa"
        campo.legajo = "L-77"
        campo.objetivo = "Barrio Los Pinos"
        campo.pinDesarme = "1234"
        campo.pinCoaccion = "5678"
        val punto = campo.agregarPunto("Portón Norte", "Norte", -26.8241, -65.2226)
        assertEquals("Luis Sosa", campo.responsable)
        // Setting both PINs turns pinesConfigurados true.
        assertTrue(campo.pinesConfigurados)
        // LicenciaCountry reads the guard and target set on CampoConfig rather than keeping its
        // own copy.
        assertEquals("Luis Sosa", LicenciaCountry.guardia)
        assertEquals("Barrio Los Pinos", LicenciaCountry.objetivo)
        assertEquals(listOf(punto), CampoConfig.getInstance(app).puntos.value)
        // About 111 m per thousandth of a degree of latitude.
        assertEquals(111f, CampoConfig.distanciaMetros(punto.lat, punto.lng, punto.lat + 0.001, punto.lng), 1f)
        // Points are removed by code; removing the only one leaves the list empty.
        campo.eliminarPunto(punto.code)
        assertTrue(campo.puntos.value.isEmpty())
    }
}

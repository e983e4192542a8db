package com.example.ui.screens

/**
 * Callable only from a coroutine; it just delegates to LicenciaCountry.verificar().
 */
suspend fun patrolLicenseCheck1() {
    com.example.data.sync.LicenciaCountry.verificar()
}

package com.example.ui.screens

/**
 * Same single delegation as patrolLicenseCheck1, so also coroutine-only.
 */
suspend fun patrolLicenseCheck2() {
    com.example.data.sync.LicenciaCountry.verificar()
}

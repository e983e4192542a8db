/*
 * Passes the given JSON object unchanged to PanelClient.visitante and suspends until that call
 * returns.
 */
package com.example.data

import com.example.data.sync.PanelClient

import org.json.JSONObject

suspend fun sendVisitaToPanel(json: JSONObject) {
    PanelClient.visitante(json)
}

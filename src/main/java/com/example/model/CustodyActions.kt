/*
 * Declares custody action callbacks for an implementer to supply.
 */
package com.example.model

interface CustodyActions {
    fun onTriggerPanicAlert(notes: String = "PÁNICO CUSTODIA CONVOY EN RUTA")
    fun onTunePriorityRadio()
    fun onCaptureDigitalActa(notes: String)
    fun onStartGpsTracking(convoyCode: String = "CONVOY-ALFA")
    /**
     * plate may be null and defaults to null.
     */
    fun onReportNewIncident(type: String, details: String, plate: String? = null)
}

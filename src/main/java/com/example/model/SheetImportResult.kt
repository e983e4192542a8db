/*
 * Outcome of a sheet import: success flag, row count and message.
 */
package com.example.model

data class SheetImportResult(
    val success: Boolean,
    val rowsProcessed: Int,
    val message: String
)

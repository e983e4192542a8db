/*
 * Records one supervisor's inspection of a guard post and its on-duty guard: four ratings, an
 * overall score, notes and the action taken.
 */
package com.example.model

data class SupervisorInspection(
    val inspectionId: String,
    val supervisorId: String = "SUP-NAD-01",
    val supervisorName: String = "Insp. R. Molina",
    val postId: String,
    val postName: String,
    val guardOnDutyId: String,
    val guardOnDutyName: String,
    val timestamp: String,
    val uniformRating: Int = 5,
    val vigilanceRating: Int = 5,
    val equipmentRating: Int = 5,
    val postCleanlinessRating: Int = 5,
    val overallScore: Float = 5.0f,
    val observations: String = "Guardia atento y uniformado reglamentario. Equipamiento VHF probado.",
    val actionTaken: String = "CONFORME_SIN_OBSERVACIONES",
    val forensicHash: String = ""
)

package com.example.data

import com.example.data.local.ExtendedAccessEntity
import com.example.data.local.GuardHandoverEntity
import com.example.data.local.ShiftScheduleEntity
import com.example.data.local.SupervisorInspectionEntity
import com.example.model.AccessCategory
import com.example.model.AccessRecordDetails
import com.example.model.GuardShiftHandover
import com.example.model.ShiftSchedule
import com.example.model.SupervisorInspection

/**
 * Maps between database entities and domain models. The mappers are private extensions, usable
 * only inside this class. Each one copies field by field, so a field added to both a model and its
 * entity must be added to both directions. Otherwise it is silently dropped on a read-then-save
 * round trip.
 */
class TacticalSecurityRepository {

    // === Mappings (Domain <-> Entity) ===

    private fun ShiftScheduleEntity.toDomain(): ShiftSchedule {
        // Schedules are only mapped entity to domain in this class.
        return ShiftSchedule(
            scheduleId = this.scheduleId,
            guardId = this.guardId,
            guardName = this.guardName,
            postId = this.postId,
            postName = this.postName,
            date = this.date,
            shiftType = this.shiftType,
            hoursExpected = this.hoursExpected,
            attendanceStatus = this.attendanceStatus,
            clockIn = this.clockIn,
            clockOut = this.clockOut,
            notes = this.notes
        )
    }

    private fun ExtendedAccessEntity.toDomain(): AccessRecordDetails {
        // Only the category needs conversion here. Enum.valueOf is case-sensitive and throws
        // IllegalArgumentException for any name it doesn't know, so a lower-case or renamed code
        // also falls back.
        return AccessRecordDetails(
            ticketId = this.ticketId,
            // Unknown category codes fall back to an owner's visit
            category = try { AccessCategory.valueOf(this.categoryCode) } catch (e: Exception) { AccessCategory.VISITA_PROPIETARIO },
            personDni = this.personDni,
            personName = this.personName,
            targetLot = this.targetLot,
            authorizedBy = this.authorizedBy,
            company = this.company,
            vehiclePlate = this.vehiclePlate,
            vehicleType = this.vehicleType,
            hasDocRetained = this.hasDocRetained,
            toolsDeclared = this.toolsDeclared,
            entryTimestamp = this.entryTimestamp,
            exitTimestamp = this.exitTimestamp,
            status = this.status,
            guardId = this.guardId,
            gateName = this.gateName,
            qrCodePayload = this.qrCodePayload
        )
    }

    private fun GuardHandoverEntity.toDomain(): GuardShiftHandover {
        return GuardShiftHandover(
            handoverId = this.handoverId,
            postId = this.postId,
            postName = this.postName,
            outgoingGuardId = this.outgoingGuardId,
            outgoingGuardName = this.outgoingGuardName,
            incomingGuardId = this.incomingGuardId,
            incomingGuardName = this.incomingGuardName,
            timestamp = this.timestamp,
            handyVhfStatus = this.handyVhfStatus,
            keysDelivered = this.keysDelivered,
            flashlightDelivered = this.flashlightDelivered,
            armorVestDelivered = this.armorVestDelivered,
            pendingOrders = this.pendingOrders,
            cryptoSeal = this.cryptoSeal,
            status = this.status
        )
    }

    private fun SupervisorInspectionEntity.toDomain(): SupervisorInspection {
        return SupervisorInspection(
            inspectionId = this.inspectionId,
            supervisorId = this.supervisorId,
            supervisorName = this.supervisorName,
            postId = this.postId,
            postName = this.postName,
            guardOnDutyId = this.guardOnDutyId,
            guardOnDutyName = this.guardOnDutyName,
            timestamp = this.timestamp,
            uniformRating = this.uniformRating,
            vigilanceRating = this.vigilanceRating,
            equipmentRating = this.equipmentRating,
            postCleanlinessRating = this.postCleanlinessRating,
            overallScore = this.overallScore,
            observations = this.observations,
            actionTaken = this.actionTaken,
            forensicHash = this.forensicHash
        )
    }

    // Reverse Mappers
    private fun AccessRecordDetails.toEntity(): ExtendedAccessEntity {
        // The enum constant's name is the stored code, so renaming a constant changes what gets
        // written. Rows that still hold the old name would then read back as VISITA_PROPIETARIO. A
        // row read with an unknown code and saved again is overwritten with that fallback's name.
        return ExtendedAccessEntity(
            ticketId = this.ticketId,
            categoryCode = this.category.name,
            personDni = this.personDni,
            personName = this.personName,
            targetLot = this.targetLot,
            authorizedBy = this.authorizedBy,
            company = this.company,
            vehiclePlate = this.vehiclePlate,
            vehicleType = this.vehicleType,
            hasDocRetained = this.hasDocRetained,
            toolsDeclared = this.toolsDeclared,
            entryTimestamp = this.entryTimestamp,
            exitTimestamp = this.exitTimestamp,
            status = this.status,
            guardId = this.guardId,
            gateName = this.gateName,
            qrCodePayload = this.qrCodePayload
        )
    }

    /**
     * cryptoSeal is carried over unchanged in both directions, so edits to other handover fields
     * don't refresh it.
     */
    private fun GuardShiftHandover.toEntity(): GuardHandoverEntity {
        return GuardHandoverEntity(
            handoverId = this.handoverId,
            postId = this.postId,
            postName = this.postName,
            outgoingGuardId = this.outgoingGuardId,
            outgoingGuardName = this.outgoingGuardName,
            incomingGuardId = this.incomingGuardId,
            incomingGuardName = this.incomingGuardName,
            timestamp = this.timestamp,
            handyVhfStatus = this.handyVhfStatus,
            keysDelivered = this.keysDelivered,
            flashlightDelivered = this.flashlightDelivered,
            armorVestDelivered = this.armorVestDelivered,
            pendingOrders = this.pendingOrders,
            cryptoSeal = this.cryptoSeal,
            status = this.status
        )
    }

    /**
     * overallScore and forensicHash are copied as they are, not recomputed from the ratings.
     * Changing a rating before saving leaves both values as they were.
     */
    private fun SupervisorInspection.toEntity(): SupervisorInspectionEntity {
        return SupervisorInspectionEntity(
            inspectionId = this.inspectionId,
            supervisorId = this.supervisorId,
            supervisorName = this.supervisorName,
            postId = this.postId,
            postName = this.postName,
            guardOnDutyId = this.guardOnDutyId,
            guardOnDutyName = this.guardOnDutyName,
            timestamp = this.timestamp,
            uniformRating = this.uniformRating,
            vigilanceRating = this.vigilanceRating,
            equipmentRating = this.equipmentRating,
            postCleanlinessRating = this.postCleanlinessRating,
            overallScore = this.overallScore,
            observations = this.observations,
            actionTaken = this.actionTaken,
            forensicHash = this.forensicHash
        )
    }
}

/*
 * Declares the app's Room database over eleven entity tables and exposes one DAO accessor per
 * area. getInstance lazily builds a single database for the whole process and returns that same
 * object on later calls, so every DAO it hands out shares one connection pool and one invalidation
 * tracker.
 */
package com.example.data.local

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

/**
 * When the version number is raised and no migration is supplied, the builder's
 * fallbackToDestructiveMigration drops and recreates every listed table, so stored rows are lost.
 * Setting exportSchema to false means no schema file is written.
 */
@Database(
    entities = [
        SecurityGuardEntity::class,
        PatrolLogEntity::class,
        AccessRecordEntity::class,
        TelemetryHeartbeatEntity::class,
        GuardHandoverEntity::class,
        SecurityPostEntity::class,
        SupervisorInspectionEntity::class,
        ExtendedAccessEntity::class,
        ShiftScheduleEntity::class,
        IncidentReportEntity::class,
        PanicAlertEntity::class
    ],
    version = 3,
    exportSchema = false
)
abstract class TacticalSecurityDatabase : RoomDatabase() {
    abstract fun securityGuardDao(): SecurityGuardDao
    abstract fun patrolLogDao(): PatrolLogDao
    abstract fun accessRecordDao(): AccessRecordDao
    abstract fun telemetryHeartbeatDao(): TelemetryHeartbeatDao
    abstract fun guardHandoverDao(): GuardHandoverDao
    abstract fun securityPostDao(): SecurityPostDao
    abstract fun supervisorInspectionDao(): SupervisorInspectionDao
    abstract fun extendedAccessDao(): ExtendedAccessDao
    abstract fun shiftScheduleDao(): ShiftScheduleDao
    abstract fun incidentReportDao(): IncidentReportDao
    abstract fun panicStatusDao(): PanicStatusDao

    companion object {
        /**
         * Volatile makes the write of INSTANCE visible to threads that read it on the fast path
         * outside the lock, so they do not see a stale null and build a second database.
         */
        @Volatile
        private var INSTANCE: TacticalSecurityDatabase? = null

        fun getInstance(context: Context): TacticalSecurityDatabase {
            return INSTANCE ?: synchronized(this) {
                // The application context is passed so the database does not hold on to an
                // activity or service context. INSTANCE is read again under the lock, so a thread
                // that waited here takes the database the first one built.
                val instance = INSTANCE ?: Room.databaseBuilder(
                    context.applicationContext,
                    TacticalSecurityDatabase::class.java,
                    "nad_tactical_security.db"
                )
                .fallbackToDestructiveMigration()
                .build()
                // This is published only after build() returns, so a thread never sees a
                // half-built database.
                INSTANCE = instance
                instance
            }
        }
    }
}

package com.example.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface ExtendedAccessDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAccess(access: ExtendedAccessEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(accessList: List<ExtendedAccessEntity>)

    @Query("SELECT * FROM extended_access ORDER BY entryTimestamp DESC")
    fun getAllAccessRecords(): Flow<List<ExtendedAccessEntity>>

    /**
     * Sets status to PRESENT_HOME whatever it was before. An unknown ticketId changes no rows and
     * raises no error.
     */
    @Query("UPDATE extended_access SET exitTimestamp = :exitTimestamp, status = 'PRESENT_HOME' WHERE ticketId = :ticketId")
    suspend fun markExit(ticketId: String, exitTimestamp: String)
}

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

    @Query("SELECT * FROM extended_access_records ORDER BY entryTimestamp DESC")
    fun getAllAccessRecords(): Flow<List<ExtendedAccessEntity>>

    /**
     * Sets status to EGRESADO whatever it was before and clears the retained document. An unknown
     * ticketId changes no rows and raises no error.
     */
    @Query("UPDATE extended_access_records SET status = 'EGRESADO', exitTimestamp = :exitTimestamp, hasDocRetained = 0 WHERE ticketId = :ticketId")
    suspend fun markExit(ticketId: String, exitTimestamp: String)
}

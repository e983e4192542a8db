/*
 * Declares the Room operations for the access_records table: upserts of one or many records keyed
 * by ticketId, and a listing that can be observed and is ordered newest first.
 */
package com.example.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface AccessRecordDao {
    /**
     * REPLACE means a record whose ticketId already exists overwrites the stored row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAccessRecord(record: AccessRecordEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(records: List<AccessRecordEntity>)

    @Query("SELECT * FROM access_records ORDER BY entryTimestamp DESC")
    fun getAllAccessRecords(): Flow<List<AccessRecordEntity>>
}

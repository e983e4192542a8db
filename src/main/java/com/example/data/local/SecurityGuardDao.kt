/*
 * Room data-access interface for the security_guards table, with overwriting inserts, a live
 * listing ordered by fullName, and two partial updates keyed by guardId.
 */
package com.example.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface SecurityGuardDao {
    /**
     * REPLACE deletes and rewrites a row whose guardId already exists instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertGuard(guard: SecurityGuardEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(guards: List<SecurityGuardEntity>)

    @Query("SELECT * FROM security_guards ORDER BY fullName ASC")
    fun getAllGuards(): Flow<List<SecurityGuardEntity>>

    /**
     * status is always rewritten together with the post fields, so a caller that wants to keep the
     * status must pass its current value.
     */
    @Query("UPDATE security_guards SET status = :status, assignedPostId = :postId, assignedPostName = :postName WHERE guardId = :guardId")
    suspend fun updateGuardAssignment(
        guardId: String,
        status: String,
        postId: String,
        postName: String
    )

    @Query("UPDATE security_guards SET currentShift = :shift, status = :status WHERE guardId = :guardId")
    suspend fun updateGuardShift(guardId: String, shift: String, status: String)
}

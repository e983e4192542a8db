/*
 * Declares the Room access contract for the security_posts table: a live postId-ordered list of
 * all posts, inserts that replace rows with a matching key, and an update of one post's coverage
 * fields.
 */
package com.example.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface SecurityPostDao {
    @Query("SELECT * FROM security_posts ORDER BY postId ASC")
    fun getAllPosts(): Flow<List<SecurityPostEntity>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(posts: List<SecurityPostEntity>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertPost(post: SecurityPostEntity)

    /**
     * Rewrites only the guard and coverage columns; if no row has that postId, nothing changes and
     * no error is raised.
     */
    @Query("UPDATE security_posts SET assignedGuardId = :guardId, assignedGuardName = :guardName, coverageStatus = :status WHERE postId = :postId")
    suspend fun updatePostCoverage(postId: String, guardId: String, guardName: String, status: String)
}

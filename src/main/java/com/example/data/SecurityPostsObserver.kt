/*
 * Pipes every post list from the DAO flow into the repository; observe suspends while the flow
 * keeps emitting.
 */
package com.example.data

import com.example.data.local.TacticalSecurityDatabase

class SecurityPostsObserver(
    private val database: TacticalSecurityDatabase,
    private val repository: TacticalSecurityRepository
) {
    suspend fun observe() {
        database.securityPostDao()
            .getAllPosts()
            .collect(SecurityPostsCollector(repository))
    }
}

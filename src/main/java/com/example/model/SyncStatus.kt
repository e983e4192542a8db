/*
 * Three plain sync states, with no data or behavior attached.
 */
package com.example.model

enum class SyncStatus {
    SYNCED,
    LOCAL_PENDING,
    OFFLINE_BUFFERED
}

package com.example.data

import com.example.model.TacticalCommsMessage
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

class TacticalCommsCollector(
    private val repository: TacticalSecurityRepository
) : FlowCollector<List<TacticalCommsMessage>> {
    override suspend fun emit(value: List<TacticalCommsMessage>) {
        // An empty batch changes nothing. New [B, C] merged with current [A, B] gives [B, C, A].
        if (value.isNotEmpty()) {
            // New messages go first; duplicates by message id keep their first occurrence
            repository._tacticalCommsMessages.update { current ->
                (value + current).distinctBy { msg -> msg.messageId }
            }
        }
    }
}

package com.example.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.model.AccessCategory
import com.example.model.AccessRecordDetails
import com.example.model.AccessTicket
import com.example.model.BlacklistEntry
import com.example.ui.theme.tacticalGreenActive
import com.example.ui.theme.tacticalRedAlert

// State readers and writers of the access screen, and the status text of an access ticket.
private fun readTickets(tickets: State<List<AccessTicket>>): List<AccessTicket> = tickets.value

/**
 * Reading a State value during composition records the read, so a composable calling these readers
 * recomposes when the value changes.
 */
private fun readRecords(records: State<List<AccessRecordDetails>>): List<AccessRecordDetails> = records.value

private fun readStatusText(statusText: State<String>): String = statusText.value

private fun readFilterText(filterText: State<String>): String = filterText.value

private fun readPlateText(plateText: State<String>): String = plateText.value

private fun readNoteText(noteText: State<String>): String = noteText.value

private fun readBlacklistEntry(blacklistPlate: State<BlacklistEntry?>): BlacklistEntry? = blacklistPlate.value

private fun readSelectedTicket(selectedTicket: State<AccessTicket?>): AccessTicket? = selectedTicket.value

private fun readBlacklistFlag(flag: State<Boolean>): Boolean = flag.value

private fun readActiveFlag(active: State<Boolean>): Boolean = active.value

/**
 * Null clears the category selection. Each write makes composables that read this state recompose.
 */
private fun setCategory(selectedCategory: MutableState<AccessCategory?>, next: AccessCategory?) {
    selectedCategory.value = next
}

/**
 * The value is stored exactly as given, with no trimming.
 */
private fun setQuery(filterText: MutableState<String>, value: String) {
    filterText.value = value
}

private fun setPlate(plateText: MutableState<String>, value: String) {
    plateText.value = value
}

private fun setNote(noteText: MutableState<String>, value: String) {
    noteText.value = value
}

@Composable
private fun accessTicketStatusText(ticket: AccessTicket, used: Boolean) {
    // The color follows the used flag alone, not the status string, so used tickets show green and
    // all others red whatever the status says.
    Text(
        text = ticket.status,
        color = if (used) tacticalGreenActive else tacticalRedAlert,
        fontSize = 10.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = FontFamily.Monospace,
        modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp)
    )
}

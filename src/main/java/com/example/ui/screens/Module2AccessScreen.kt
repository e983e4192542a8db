package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.example.model.AccessCategory
import com.example.model.AccessRecordDetails
import com.example.model.AccessTicket
import com.example.ui.components.TacticalCard
import com.example.ui.viewmodel.TacticalSecurityViewModel

@Composable
fun Module2AccessScreen(
    viewModel: TacticalSecurityViewModel,
    modifier: Modifier = Modifier
) {
    // The context is read here because the list builder runs in LazyListScope, which cannot read
    // composition locals.
    val context = androidx.compose.ui.platform.LocalContext.current

    // Collected view model state
    val ledger = viewModel.accessLedger.collectAsState()
    val extRecords = viewModel.extendedAccessRecords.collectAsState()
    val dni = viewModel.dniInput.collectAsState()
    val name = viewModel.nameInput.collectAsState()
    val lot = viewModel.lotInput.collectAsState()
    val plate = viewModel.plateInput.collectAsState()
    val blacklisted = viewModel.blacklistWarning.collectAsState()
    val lastAuthTicket = viewModel.lastAuthorizedTicket.collectAsState()

    // Remembered form selections
    val selectedCategory = remember { mutableStateOf(AccessCategory.VISITA_PROPIETARIO) }
    val authHours = remember { mutableStateOf("") }
    val providerName = remember { mutableStateOf("") }
    val showQrScanModal = remember { mutableStateOf(false) }
    val userRole = remember { mutableStateOf("Propietario / Residente") }
    val showGateOperatorPanel = remember { mutableStateOf(false) }
    // Items are spaced 14dp apart. The 8dp top and 24dp bottom content padding scroll with the
    // list instead of clipping it.
    androidx.compose.foundation.lazy.LazyColumn(
        modifier = modifier
            .fillMaxSize()
            .padding(horizontal = 16.dp, vertical = 0.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
        contentPadding = PaddingValues(top = 8.dp, bottom = 24.dp)
    ) {
        // State holders, not their values, are passed down, so each value is read inside the item
        // that shows it.
        accessListContent(
            viewModel = viewModel,
            context = context,
            dniState = dni,
            nameState = name,
            lotState = lot,
            plateState = plate,
            blacklistState = blacklisted,
            categoryState = selectedCategory,
            textState1 = authHours,
            textState2 = providerName,
            flagState1 = showQrScanModal,
            roleState = userRole,
            flagState2 = showGateOperatorPanel,
            lastAuthorizedState = lastAuthTicket,
            extendedRecordsState = extRecords,
            accessLedgerState = ledger
        )
    }
}

// Accessors for the remembered screen state
private fun categoryValue(state: MutableState<AccessCategory>): AccessCategory = state.value
private fun textValue1(state: MutableState<String>): String = state.value
private fun textValue2(state: MutableState<String>): String = state.value
private fun flagValue1(state: MutableState<Boolean>): Boolean = state.value
private fun setFlagValue1(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun roleValue(state: MutableState<String>): String = state.value
private fun flagValue2(state: MutableState<Boolean>): Boolean = state.value
private fun setFlagValue2(state: MutableState<Boolean>, value: Boolean) { state.value = value }

// Builds the items of the access screen list
private fun androidx.compose.foundation.lazy.LazyListScope.accessListContent(
    viewModel: TacticalSecurityViewModel,
    context: android.content.Context,
    dniState: State<String>,
    nameState: State<String>,
    lotState: State<String>,
    plateState: State<String>,
    blacklistState: State<Boolean>,
    categoryState: MutableState<AccessCategory>,
    textState1: MutableState<String>,
    textState2: MutableState<String>,
    flagState1: MutableState<Boolean>,
    roleState: MutableState<String>,
    flagState2: MutableState<Boolean>,
    lastAuthorizedState: State<AccessTicket?>,
    extendedRecordsState: State<List<AccessRecordDetails>>,
    accessLedgerState: State<List<AccessTicket>>
) {
    item {
        introHeader()
    }

    // Access control card
    item {
        TacticalCard(
            title = "Control de Acceso Multicategoría (Country / Barrio Privado)"
        ) {
            accessControlCardContent(
                model = viewModel,
                context = context,
                dniState = dniState,
                nameState = nameState,
                lotState = lotState,
                plateState = plateState,
                blacklistState = blacklistState,
                categoryState = categoryState,
                textState1 = textState1,
                textState2 = textState2,
                flagState1 = flagState1,
                roleState = roleState,
                flagState2 = flagState2
            )
        }
    }

    // Last authorized ticket, shown only when approved
    if (lastAuthorized(lastAuthorizedState) != null) {
        // The ticket is read again after the null check and compared to "APPROVED" exactly, so a
        // ticket with any other status, including a different letter case, adds no item.
        val generatedTicket = lastAuthorized(lastAuthorizedState)
        if (generatedTicket?.status == "APPROVED") {
            item {
                approvedTicketItem(lastAuthorizedState, viewModel, context)
            }
        }
    }

    item {
        ticketListItem(viewModel, context)
    }

    // Extended access records
    if (extendedRecords(extendedRecordsState).isNotEmpty()) {
        // The history header is emitted only together with a non-empty record list, so it never
        // appears without rows under it.
        item {
            historyHeader()
        }
        val list = extendedRecords(extendedRecordsState)
        // With a null key, rows are keyed by position, so inserting or removing a record shifts
        // any row-held state onto its neighbour.
        items(
            count = list.size,
            key = null,
            contentType = historyContentType(historyItemKey, list),
            itemContent = historyItemContent(list, viewModel, context)
        )
    }

    // Access ledger
    val tickList = ledgerTickets(accessLedgerState)
    // Ledger rows are also keyed by position. This call is always made, and an empty ledger simply
    // adds no rows.
    items(
        count = tickList.size,
        key = null,
        contentType = ledgerContentType(ledgerItemKey, tickList),
        itemContent = ledgerItemContent(tickList, viewModel)
    )
}

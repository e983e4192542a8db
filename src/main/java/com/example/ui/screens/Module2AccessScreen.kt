/*
 * Builds the gate's access-control screen as one lazy list, fed by the view model's flows and by
 * form state kept in this composition. DNI, name, lot and plate go to the view model as they are
 * typed and come back through its flows, while category, company, tools and document retention
 * stay in remembered holders here. Every holder is passed down as a State object rather than a
 * value, so each item reads the current value when it composes. Authorizing goes through a
 * biometric prompt when the context is a FragmentActivity, then registers the entry and asks the
 * view model to authorize the visitor, whose approved ticket then appears as a shareable pass. The
 * ledger rows at the end mask name, DNI and lot until the entry-log lock card sets the view
 * model's unlocked flag.
 */
package com.example.ui.screens

import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Badge
import androidx.compose.material.icons.filled.Block
import androidx.compose.material.icons.filled.Fingerprint
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.LockOpen
import androidx.compose.material.icons.filled.Logout
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.FragmentActivity
import com.example.model.AccessCategory
import com.example.model.AccessRecordDetails
import com.example.model.AccessTicket
import com.example.model.BlacklistEntry
import com.example.security.TacticalBiometricSecurity
import com.example.ui.components.TacticalCard
import com.example.ui.components.borderStroke
import com.example.ui.theme.TacticalAmberWarning
import com.example.ui.theme.TacticalBlueDark
import com.example.ui.theme.TacticalCardElevated
import com.example.ui.theme.TacticalCyanAccent
import com.example.ui.theme.TacticalDarkRed
import com.example.ui.theme.TacticalGreenActive
import com.example.ui.theme.TacticalPanelBorder
import com.example.ui.theme.TacticalRedAlert
import com.example.ui.theme.TacticalSurfaceElevated
import com.example.ui.theme.TacticalTextMuted
import com.example.ui.theme.TacticalTextSecondary
import com.example.ui.theme.tacticalAmberWarning
import com.example.ui.theme.tacticalBlueDark
import com.example.ui.theme.tacticalBluePrimary
import com.example.ui.theme.tacticalCardBorder
import com.example.ui.theme.tacticalCardElevated
import com.example.ui.theme.tacticalCardSurface
import com.example.ui.theme.tacticalCyanAccent
import com.example.ui.theme.tacticalDarkRed
import com.example.ui.theme.tacticalGreenActive
import com.example.ui.theme.tacticalRedAlert
import com.example.ui.theme.tacticalTextMuted
import com.example.ui.theme.tacticalTextPrimary
import com.example.ui.theme.tacticalTextSecondary
import com.example.ui.viewmodel.TacticalSecurityViewModel

/**
 * Root composable of the screen. It turns the view model's flows into State holders, creates the
 * form holders with remember, and hands all of them to accessListContent inside a single
 * LazyColumn. The remembered values last only as long as this composition, since remember and not
 * rememberSaveable is used.
 */
@Composable
fun Module2AccessScreen(
    viewModel: TacticalSecurityViewModel,
    modifier: Modifier = Modifier
) {
    // The same context is used for toasts, for the share chooser and, after a cast, as the host
    // activity of the biometric prompts.
    val context = androidx.compose.ui.platform.LocalContext.current

    // Collected view model state
    val ledger = viewModel.accessLedger.collectAsState()
    // Feeds the entry and exit history; while this list is empty neither its header nor its rows
    // are emitted.
    val extRecords = viewModel.extendedAccessRecords.collectAsState()
    val dni = viewModel.dniInput.collectAsState()
    val name = viewModel.nameInput.collectAsState()
    val lot = viewModel.lotInput.collectAsState()
    val plate = viewModel.plateInput.collectAsState()
    val blacklisted = viewModel.blacklistWarning.collectAsState()
    // Feeds the pass card, which appears only when this ticket exists and its status is exactly
    // "APPROVED".
    val lastAuthTicket = viewModel.lastAuthorizedTicket.collectAsState()

    // Remembered form selections
    val selectedCategory = remember { mutableStateOf(AccessCategory.VISITA_PROPIETARIO) }
    // Company, tools, retention and authorizer live only in this composition, while DNI, name, lot
    // and plate are read from and written to the view model.
    val company = remember { mutableStateOf("") }
    val toolsDeclared = remember { mutableStateOf("") }
    val documentRetained = remember { mutableStateOf(false) }
    val authorizedBy = remember { mutableStateOf("Propietario / Residente") }
    // Set to true by onAuthorizeClick once the visitor comes back approved.
    val showCreatedTicket = remember { mutableStateOf(false) }
    // Items are spaced 14dp apart, with 8dp of padding above the first item and 24dp below the
    // last.
    androidx.compose.foundation.lazy.LazyColumn(
        modifier = modifier
            .fillMaxSize()
            .padding(horizontal = 16.dp, vertical = 0.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
        contentPadding = PaddingValues(top = 8.dp, bottom = 24.dp)
    ) {
        // accessListContent is a LazyListScope extension, so it declares items rather than drawing
        // anything; each item's body composes later and reads the holders it was given.
        accessListContent(
            viewModel = viewModel,
            context = context,
            dniState = dni,
            nameState = name,
            lotState = lot,
            plateState = plate,
            blacklistState = blacklisted,
            categoryState = selectedCategory,
            companyState = company,
            toolsState = toolsDeclared,
            documentRetainedState = documentRetained,
            authorizedByState = authorizedBy,
            showCreatedTicketState = showCreatedTicket,
            lastAuthorizedState = lastAuthTicket,
            extendedRecordsState = extRecords,
            accessLedgerState = ledger
        )
    }
}

// Accessors for the remembered screen state
private fun selectedCategory(state: MutableState<AccessCategory>): AccessCategory = state.value
/**
 * Each of these helpers reads or writes exactly one holder's value, which keeps the call sites
 * short.
 */
private fun companyValue(state: MutableState<String>): String = state.value
private fun toolsValue(state: MutableState<String>): String = state.value
/**
 * Writing here recomposes both the retention checkbox section and the surrounding box, whose fill
 * and border depend on the same flag.
 */
private fun setRetained(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun authorizedByValue(state: MutableState<String>): String = state.value
private fun isRetained(state: MutableState<Boolean>): Boolean = state.value
/**
 * Writes the flag that onAuthorizeClick sets after an approved authorization.
 */
private fun setShowCreatedTicket(state: MutableState<Boolean>, value: Boolean) { state.value = value }

// Builds the items of the access screen list
private fun androidx.compose.foundation.lazy.LazyListScope.accessListContent(
    viewModel: TacticalSecurityViewModel,
    context: android.content.Context,
    dniState: State<String>,
    nameState: State<String>,
    lotState: State<String>,
    plateState: State<String>,
    blacklistState: State<BlacklistEntry?>,
    categoryState: MutableState<AccessCategory>,
    companyState: MutableState<String>,
    toolsState: MutableState<String>,
    documentRetainedState: MutableState<Boolean>,
    authorizedByState: MutableState<String>,
    showCreatedTicketState: MutableState<Boolean>,
    lastAuthorizedState: State<AccessTicket?>,
    extendedRecordsState: State<List<AccessRecordDetails>>,
    accessLedgerState: State<List<AccessTicket>>
) {
    // The plain title is always the first row.
    item {
        introHeader()
    }

    // Access control card
    item {
        // The card's content lambda runs in a ColumnScope, which accessControlCardContent needs as
        // its receiver.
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
                companyState = companyState,
                toolsState = toolsState,
                documentRetainedState = documentRetainedState,
                authorizedByState = authorizedByState,
                showCreatedTicketState = showCreatedTicketState
            )
        }
    }

    // Last authorized ticket, shown only when approved
    if (lastAuthorized(lastAuthorizedState) != null) {
        // Read again through the same holder; the pass card is emitted only for status "APPROVED",
        // so a ticket with any other status leaves no card at all.
        val generatedTicket = lastAuthorized(lastAuthorizedState)
        if (generatedTicket?.status == "APPROVED") {
            item {
                // The card gets the holder rather than the ticket, and its body reads the value
                // once more when it composes.
                approvedTicketItem(lastAuthorizedState, viewModel, context)
            }
        }
    }

    item {
        // The lock card is always emitted, whether or not there are ledger rows below it.
        ticketListItem(viewModel, context)
    }

    // Extended access records
    if (extendedRecords(extendedRecordsState).isNotEmpty()) {
        item {
            // The header is emitted only together with at least one record.
            historyHeader()
        }
        // The list is read once and shared by the count and the row content, so every index stays
        // inside the same snapshot.
        val list = extendedRecords(extendedRecordsState)
        // With key null, rows are identified by position, so removing one record moves the rows
        // after it up. The content-type lookup returns null for every index.
        items(
            count = list.size,
            key = null,
            contentType = Module2AccessContentTypeLookup(Module2AccessDefaultContentType, list),
            itemContent = { index -> Module2AccessDetailContent(list, viewModel, context).invoke(this, index) }
        )
    }

    // Access ledger
    val tickList = ledgerTickets(accessLedgerState)
    // The ledger rows are always emitted without a header; an empty ledger simply adds no rows.
    items(
        count = tickList.size,
        key = null,
        contentType = Module2AccessContentTypeLookup(Module2AccessDefaultContentType, tickList),
        itemContent = { index -> Module2AccessTicketContent(tickList, viewModel).invoke(this, index) }
    )
}

// Screen title
@Composable
private fun introHeader() {
    // Fixed white monospace title.
    Text(
        text = "MÓDULO 2: CONTROL DE ACCESOS Y VISITAS",
        color = Color.White,
        fontSize = 14.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = FontFamily.Monospace
    )
}

// Title of the entry and exit records
@Composable
private fun historyHeader() {
    // Same monospace style as the screen title, but smaller and in the secondary color.
    Text(
        text = "INGRESOS Y EGRESOS REGISTRADOS",
        color = tacticalTextSecondary,
        fontSize = 11.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = FontFamily.Monospace
    )
}

// Card of the entry logs: their biometric lock state and the button that unlocks or locks them.
// The ledger rows at the end of the list read the same state to unmask their data.
@Composable
private fun ticketListItem(viewModel: TacticalSecurityViewModel, context: Context) {
    // Collected here for the status row and the toggle button; each ledger row collects the same
    // flow itself.
    val unlocked = viewModel.isEntryLogsBiometricallyUnlocked.collectAsState()
    TacticalCard(title = "Bitácora de Accesos") {
        // Shows the lock state; the button below changes it.
        BiometricStatusRow(unlocked)
        // The safe cast gives null when the context is not a FragmentActivity, and the section
        // then answers a tap with a toast instead of a prompt.
        AccessLogsSection(unlocked, context as? FragmentActivity, viewModel, context)
    }
}

/**
 * Replaces the selected category; the chips, the construction notice, and the company and tools
 * fields all read this holder and recompose.
 */
fun categoryClickLocal(cat: AccessCategory, state: MutableState<AccessCategory>) {
    setCategory(state, cat)
}

// Label of a category chip; the selected category is shown in bold.
@Composable
fun CategoryChipLabel(category: AccessCategory, isSelected: Boolean) {
    // Only the weight changes with selection; colors come from the chip's own color settings.
    Text(
        text = category.title,
        fontSize = 11.sp,
        fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal
    )
}

/**
 * Forwards the typed text; the field's value then comes back from dniInput, so the text shown is
 * whatever the view model stores.
 */
fun onDniChangedLocal(model: TacticalSecurityViewModel, text: String) {
    model.onDniChanged(text)
}

/**
 * Forwards the typed name; the field reads its value back from nameInput.
 */
fun onNameChangedLocal(model: TacticalSecurityViewModel, text: String) {
    model.onNameChanged(text)
}

/**
 * Forwards the typed lot; the field reads its value back from lotInput.
 */
fun onLotChangedLocal(model: TacticalSecurityViewModel, text: String) {
    model.onLotChanged(text)
}

/**
 * Forwards the typed plate; onAuthorizeClick later sends a blank plate as null.
 */
fun onPlateChangedLocal(model: TacticalSecurityViewModel, text: String) {
    model.onPlateChanged(text)
}

/**
 * The company text is kept only in the screen's remembered holder, not in the view model.
 */
fun onCompanyChangedLocal(state: MutableState<String>, text: String) {
    setCompany(state, text)
}

/**
 * The tools text is likewise kept only in the screen's remembered holder.
 */
fun onToolsChangedLocal(state: MutableState<String>, text: String) {
    setToolsDeclared(state, text)
}

// Toggle for keeping the visitor's ID document at the gate, with a return warning while active.
@Composable
fun DocumentRetentionSection(state: MutableState<Boolean>) {
    // Both the title color and the warning follow the same holder, so they switch together with
    // the checkbox.
    Column(modifier = Modifier.padding(10.dp)) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Weight 1 gives the text all the width the checkbox does not take, keeping the
            // checkbox at the end.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = "Retenci\u00f3n de Documento en Garita",
                    color = if (isRetained(state)) tacticalAmberWarning else Color.White,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold
                )
                Text(
                    text = "DNI o c\u00e9dula f\u00edsica queda en custodia en garita",
                    color = tacticalTextMuted,
                    fontSize = 10.sp
                )
            }
            // Remembered without keys, so the lambda keeps the first holder it saw; the screen
            // passes the same remembered holder on every recomposition.
            val onRetentionCheckedLambda = remember { { checked: Boolean -> retentionCheckedLocal(state, checked) } }
            Checkbox(
                checked = isRetained(state),
                onCheckedChange = onRetentionCheckedLambda,
                colors = CheckboxDefaults.colors(checkedColor = tacticalAmberWarning)
            )
        }
        // The return warning is shown only while retention is checked.
        if (isRetained(state)) {
            Spacer(Modifier.height(4.dp))
            Text(
                text = "\u26a0\ufe0f ADVERTENCIA: La documentaci\u00f3n retenida DEBE SER DEVUELTA obligatoriamente al registrar el egreso del predio.",
                color = tacticalAmberWarning,
                fontSize = 10.sp,
                fontWeight = FontWeight.SemiBold
            )
        }
    }
}

/**
 * Called by the checkbox; the new value drives the warning and the box colors.
 */
fun retentionCheckedLocal(state: MutableState<Boolean>, checked: Boolean) {
    setRetained(state, checked)
}

/**
 * ALERTA DE LISTA NEGRA
 */
@Composable
private fun redAlertContent(rejectionEntry: State<BlacklistEntry?>) {
    // Shown only when blacklistState holds an entry.
    Row(
        modifier = Modifier.padding(10.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Decorative icon, so no content description is given.
        Icon(
            imageVector = Icons.Default.Warning,
            contentDescription = null,
            tint = tacticalRedAlert
        )
        Column {
            // Each field is read through blacklistEntry separately. With a null entry
            // this line and the issuer line print "null", while the reason falls back to an empty
            // string.
            Text(
                text = "ALERTA LISTA NEGRA: ${blacklistEntry(rejectionEntry)?.threatLevel}",
                color = tacticalRedAlert,
                fontSize = 12.sp,
                fontWeight = FontWeight.Black,
                fontFamily = FontFamily.Monospace
            )
            Text(
                text = blacklistEntry(rejectionEntry)?.reason ?: "",
                color = Color.White,
                fontSize = 11.sp
            )
            Text(
                text = "Emisor: ${blacklistEntry(rejectionEntry)?.flagIssuer}",
                color = tacticalTextMuted,
                fontSize = 10.sp
            )
        }
    }
}

/**
 * BOTÓN DE AUTORIZACIÓN BIOMÉTRICA
 */
@Composable
private fun RowScope.authorizeButtonLabel(rejectionEntry: androidx.compose.runtime.State<com.example.model.BlacklistEntry?>) {
    // Only whether an entry exists matters; its threat level and reason do not change the label.
    val isRejected = blacklistEntry(rejectionEntry) != null
    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(
            imageVector = if (isRejected) Icons.Default.Block else Icons.Default.Fingerprint,
            contentDescription = null
        )
        Text(
            text = if (isRejected) "REGISTRAR RECHAZO EN SOC" else "AUTORIZAR INGRESO (BIOMÉTRICO)",
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
            letterSpacing = 0.5.sp
        )
    }
}

/**
 * TARJETA DE PASE DE ACCESO GENERADO EN VIVO
 */
@Composable
private fun LazyItemScope.approvedTicketItem(activeCreatedTicketId: State<AccessTicket?>, viewModel: TacticalSecurityViewModel, context: Context) {
    // The badge text and green accent are fixed; the body supplies the ticket data.
    TacticalCard(
        title = "Pase Táctico Generado",
        badgeText = "VÁLIDO 15 MIN",
        accentColor = tacticalGreenActive
    ) {
        // The card's ColumnScope is passed as a plain argument, and the body brings it back into
        // scope with with.
        approvedTicketBody(activeCreatedTicketId, viewModel, context, this)
    }
}

/**
 * CUERPO DEL PASE GENERADO: datos del ticket y envío del pase como texto
 */
@Composable
private fun approvedTicketBody(activeCreatedTicketId: State<AccessTicket?>, viewModel: TacticalSecurityViewModel, context: Context, cardScope: ColumnScope) = with(cardScope) {
    // If the holder has become null, the card keeps its frame and badge but shows no body.
    val ticket = lastAuthorized(activeCreatedTicketId)
    if (ticket != null) {
        Text(ticket.ticketId, color = tacticalGreenActive, fontSize = 16.sp, fontWeight = FontWeight.Black, fontFamily = FontFamily.Monospace)
        Text("Visitante: ${ticket.visitorName} (DNI ${ticket.visitorDni})", color = Color.White, fontSize = 12.sp)
        // A null plate is shown as "Peatonal".
        Text("Destino: ${ticket.targetLot} • Vehículo: ${ticket.vehiclePlate ?: "Peatonal"}", color = tacticalTextSecondary, fontSize = 11.sp)
        Text("Sello: ${ticket.qrCodePayload}", color = tacticalTextMuted, fontSize = 10.sp, fontFamily = FontFamily.Monospace)
        // The pass goes out as the view model's WhatsApp text through the system share sheet.
        Button(
            onClick = {
                val intent = Intent().apply {
                    // The view model builds the message, and the system chooser lets the guard
                    // pick the app; type text/plain is what offers messaging apps.
                    action = Intent.ACTION_SEND
                    putExtra(Intent.EXTRA_TEXT, viewModel.generateWhatsAppGatePassText(ticket))
                    type = "text/plain"
                }
                context.startActivity(Intent.createChooser(intent, "Compartir Pase de Acceso"))
            },
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(8.dp),
            colors = ButtonDefaults.buttonColors(containerColor = tacticalGreenActive)
        ) {
            // Black text on the green button.
            Text("COMPARTIR PASE (WHATSAPP)", color = Color.Black, fontSize = 12.sp, fontWeight = FontWeight.Bold)
        }
    }
}

/**
 * FUNCIONES LÓGICAS DE INGRESO
 */
private fun onAuthorizeClick(
    activity: FragmentActivity?,
    viewModel: TacticalSecurityViewModel,
    context: android.content.Context,
    selectedCat: MutableState<AccessCategory>,
    dniVal: androidx.compose.runtime.State<String>,
    nameVal: androidx.compose.runtime.State<String>,
    lotVal: androidx.compose.runtime.State<String>,
    authorizedByVal: MutableState<String>,
    companyVal: MutableState<String>,
    plateVal: androidx.compose.runtime.State<String>,
    documentRetainedVal: MutableState<Boolean>,
    toolsVal: MutableState<String>,
    showCreatedTicket: MutableState<Boolean>,
    rejectionEntry: androidx.compose.runtime.State<BlacklistEntry?>
) {
    // The form values are read when this lambda runs, which is after a successful prompt when one
    // is shown, not when the button was tapped. Blank plate text becomes a null plate; vehicle
    // type and gate name are fixed strings.
    val onConfirmAuth = {
        val cat = selectedCategory(selectedCat)
        val dni = dniValue(dniVal)
        val name = nameValue(nameVal)
        val lot = lotValue(lotVal)
        val authorizedBy = authorizedByValue(authorizedByVal)
        val company = companyValue(companyVal)
        val plate = plateValue(plateVal)

        val regRes = viewModel.registerExtendedAccess(
            category = cat,
            personDni = dni,
            personName = name,
            targetLot = lot,
            authorizedBy = authorizedBy,
            company = company,
            vehiclePlate = if (plate.isNotBlank()) plate else null,
            vehicleType = "Automóvil",
            hasDocRetained = documentRetainedValue(documentRetainedVal),
            toolsDeclared = toolsValue(toolsVal),
            gateName = "Portería Principal"
        )

        if (regRes.isSuccess) {
            // Reached only after registerExtendedAccess succeeds; the pass flag is set only when
            // the returned ticket is non-null and exactly "APPROVED".
            val authedTicket = viewModel.authorizeCurrentVisitor()
            if (authedTicket != null && authedTicket.status == "APPROVED") {
                setShowCreatedTicket(showCreatedTicket, true)
            }
            // The success toast shows the selected category's title, read again from its holder.
            android.widget.Toast.makeText(context, "Ingreso registrado: ${selectedCategory(selectedCat).title}", android.widget.Toast.LENGTH_SHORT).show()
        } else {
            // A failure with no message shows "Atención: null".
            val err = regRes.exceptionOrNull()
            android.widget.Toast.makeText(context, "Atención: ${err?.message}", android.widget.Toast.LENGTH_LONG).show()
        }
    }

    // With no FragmentActivity, the registration runs directly, with no prompt.
    if (activity != null) {
        // The title names a blacklist rejection when an entry is present, otherwise the category.
        // On success the registration runs before the confirmation toast, and on error only a
        // toast is shown and nothing is registered.
        com.example.security.TacticalBiometricSecurity.promptIdentityVerification(
            activity = activity,
            title = if (blacklistEntry(rejectionEntry) != null) "Confirmar Rechazo en Lista Negra" else "Autorizar Acceso (${selectedCategory(selectedCat).title})",
            subtitle = "Identificación biométrica requerida para módulo de accesos",
            onSuccess = {
                onConfirmAuth()
                android.widget.Toast.makeText(context, "Operador autenticado biométricamente", android.widget.Toast.LENGTH_SHORT).show()
            },
            onError = { errMsg ->
                android.widget.Toast.makeText(context, "Autenticación biométrica no completada: $errMsg", android.widget.Toast.LENGTH_SHORT).show()
            }
        )
    } else {
        // Same registration path as a successful prompt, but without the "authenticated" toast.
        onConfirmAuth()
    }
}

/**
 * Icon, text and color all follow the same flag: green and open when unlocked, amber and closed
 * when protected.
 */
@Composable
fun BiometricStatusRow(state: State<Boolean>) {
    Row(
        modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        Icon(
            imageVector = if (isLogsUnlocked(state)) Icons.Filled.LockOpen else Icons.Filled.Lock,
            contentDescription = null,
            modifier = Modifier.size(12.dp),
            tint = if (isLogsUnlocked(state)) tacticalGreenActive else tacticalAmberWarning
        )
        Text(
            text = if (isLogsUnlocked(state)) "BIOMETRÍA: DESBLOQUEADO" else "BIOMETRÍA: PROTEGIDO",
            color = if (isLogsUnlocked(state)) tacticalGreenActive else tacticalAmberWarning,
            fontSize = 9.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = FontFamily.Monospace
        )
    }
}

/**
 * Explains what the lock hides and holds the button that toggles it. Unlocking needs a successful
 * biometric prompt, while locking again needs none.
 */
@Composable
fun AccessLogsSection(
    state: State<Boolean>,
    activity: FragmentActivity?,
    model: TacticalSecurityViewModel,
    context: Context
) {
    // The texts take the remaining width and the button sits at the end.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(10.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(modifier = Modifier.weight(1f)) {
            // The two texts swap between the masked and the revealed wording with the same flag.
            Text(
                text = if (isLogsUnlocked(state)) "Datos sensibles revelados para auditoría" else "DNI, identidad y blacklist enmascarados",
                color = Color.White,
                fontSize = 11.sp,
                fontWeight = FontWeight.SemiBold
            )
            Text(
                text = if (isLogsUnlocked(state)) "Sesión de visualización táctica activa" else "Autentique con huella dactilar o rostro para ver padrón completo",
                color = tacticalTextSecondary,
                fontSize = 10.sp
            )
        }

        // One button does both jobs; which one depends on the flag's value at the moment of the
        // tap.
        Button(
            onClick = {
                if (!isLogsUnlocked(state)) {
                    // The view model's flag is set only inside onSuccess, so a failed or cancelled
                    // prompt leaves the logs masked.
                    if (activity != null) {
                        TacticalBiometricSecurity.authenticateSensitiveEntryLogs(
                            activity = activity,
                            onSuccess = {
                                model.setEntryLogsBiometricallyUnlocked(true)
                                Toast.makeText(context, "Registros de acceso desbloqueados con biometría", Toast.LENGTH_SHORT).show()
                            },
                            onError = { err ->
                                Toast.makeText(context, "Error biométrico: $err", Toast.LENGTH_SHORT).show()
                            }
                        )
                    } else {
                        // Without a host activity no biometric prompt can be shown
                        Toast.makeText(context, "Autenticación biométrica no disponible", Toast.LENGTH_SHORT).show()
                    }
                } else {
                    // Locking takes effect at once and every ledger row switches back to masked
                    // data.
                    model.setEntryLogsBiometricallyUnlocked(false)
                    Toast.makeText(context, "Registros de acceso bloqueados nuevamente", Toast.LENGTH_SHORT).show()
                }
            },
            modifier = Modifier.testTag("toggle_biometric_logs_btn"),
            shape = RoundedCornerShape(8.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = if (isLogsUnlocked(state)) tacticalCardElevated else tacticalCyanAccent
            )
        ) {
            // The content gets the unlocked flag and picks the icon and label from it.
            LockToggleContent(state)
        }
    }
}

// Body of one access record row: the identity and status line, the detail lines, and the
// optional retained-document note and action button.
@Composable
fun ExtendedAccessRecordItemContent(
    details: AccessRecordDetails,
    showActions: Boolean,
    onClick: () -> Unit
) {
    // The header row, the detail line, the optional lines and the optional action are stacked in
    // that order.
    Column(modifier = Modifier.padding(12.dp)) {
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                // Category badge on a dark blue surface, followed by the person's name.
                Surface(shape = RoundedCornerShape(4.dp), color = TacticalBlueDark, content = { AccessRecordCategory(details = details) })
                Text(details.personName, color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.Bold)
            }
            
            // Two known statuses get their own tint, and any other value, unknown ones included,
            // gets the dark red tint.
            val statusColor = when (details.status) {
                "ADMITIDO_EN_PREDIO" -> TacticalGreenActive.copy(alpha = 0.2f)
                "EGRESADO" -> TacticalTextMuted.copy(alpha = 0.2f)
                else -> TacticalDarkRed.copy(alpha = 0.3f)
            }
            // The badge text and its color come from AccessRecordStatus, which maps the same
            // status strings.
            Surface(shape = RoundedCornerShape(4.dp), color = statusColor, content = { AccessRecordStatus(details = details) })
        }
        
        Spacer(modifier = Modifier.height(4.dp))
        // The DNI is always shown in full here; these records are not masked by the log lock.
        Text(
            text = "DNI: ${details.personDni} • Destino: ${details.targetLot} • Puesto: ${details.gateName} • Guardia: ${details.guardId}",
            fontSize = 10.sp,
            color = TacticalTextSecondary,
            fontFamily = FontFamily.Monospace
        )
        
        // A blank company, empty or only whitespace, hides the line.
        if (details.company.isNotBlank()) {
            Text(
                text = "Empresa: ${details.company}",
                fontSize = 10.sp,
                color = TacticalCyanAccent,
                fontFamily = FontFamily.Monospace
            )
        }
        
        // Walk-in records have no plate line.
        if (details.vehiclePlate != null) {
            Text(
                text = "Vehículo: ${details.vehiclePlate}",
                fontSize = 10.sp,
                color = Color.White,
                fontFamily = FontFamily.Monospace
            )
        }
        
        // A blank tools text hides the line.
        if (details.toolsDeclared.isNotBlank()) {
            Text(
                text = "Herramientas: ${details.toolsDeclared}",
                fontSize = 10.sp,
                color = TacticalAmberWarning
            )
        }
        
        // The custody wording depends on showActions, which the caller sets from the admitted
        // status: an admitted visitor with a retained document reads "EN CUSTODIA", while an
        // exited one reads "DEVUELTO".
        if (details.hasDocRetained) {
            Spacer(modifier = Modifier.height(4.dp))
            Surface(
                shape = RoundedCornerShape(4.dp),
                color = TacticalDarkRed.copy(alpha = 0.25f),
                border = borderStroke(TacticalAmberWarning),
                content = { AccessRecordCustody(inCustody = showActions) }
            )
        }

        // The exit button appears only when showActions is true, which is only for records whose
        // status is "ADMITIDO_EN_PREDIO".
        if (showActions) {
            Spacer(modifier = Modifier.height(8.dp))
            Button(
                onClick = onClick,
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(6.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = TacticalCardElevated
                ),
                border = borderStroke(TacticalCyanAccent),
                content = { AccessRecordButton(details = details) }
            )
        }
    }
}

@Composable
private fun AccessRecordCategory(details: AccessRecordDetails) {
    // The category title goes into the small badge.
    val catTitle = details.category.title
    Text(
        text = catTitle,
        color = tacticalCyanAccent,
        fontSize = 9.sp,
        fontWeight = FontWeight.Bold,
        modifier = Modifier
            .padding(horizontal = 6.dp, vertical = 2.dp)
    )
}

@Composable
private fun AccessRecordStatus(details: AccessRecordDetails) {
    // The status string is shown as stored; unknown values appear as they are, in red.
    val statusText = details.status
    val statusColor = when (details.status) {
        "ADMITIDO_EN_PREDIO" -> tacticalGreenActive
        "EGRESADO" -> tacticalTextSecondary
        else -> tacticalRedAlert
    }
    Text(
        text = statusText,
        color = statusColor,
        fontSize = 9.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = FontFamily.Monospace,
        modifier = Modifier
            .padding(horizontal = 6.dp, vertical = 2.dp)
    )
}

@Composable
private fun AccessRecordCustody(inCustody: Boolean) {
    // The badge icon and the text sit on one padded row inside the custody surface.
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        modifier = Modifier
            .padding(horizontal = 6.dp, vertical = 3.dp),
    ) {
        Icon(Icons.Default.Badge, contentDescription = null, tint = tacticalAmberWarning, modifier = Modifier.size(12.dp))
        Text(
            text = if (inCustody) "DOCUMENTO EN CUSTODIA (DEVOLVER AL EGRESO)" else "DOCUMENTO DEVUELTO AL EGRESO ✓",
            color = if (inCustody) tacticalAmberWarning else tacticalGreenActive,
            fontSize = 9.sp,
            fontWeight = FontWeight.Bold
        )
    }
}

@Composable
private fun RowScope.AccessRecordButton(details: AccessRecordDetails) {
    Icon(Icons.Default.Logout, contentDescription = null, tint = tacticalCyanAccent, modifier = Modifier.size(14.dp))
    Spacer(modifier = Modifier.width(6.dp))
    // The label mentions returning the document only for records that retained one.
    val buttonLabel = if (details.hasDocRetained) "REGISTRAR SALIDA Y DEVOLVER DOCUMENTO" else "REGISTRAR SALIDA (EGRESO)"
    Text(buttonLabel, color = tacticalCyanAccent, fontSize = 11.sp, fontWeight = FontWeight.Bold)
}

/**
 * The two-argument overload used by the ledger rows. With showFull false it masks the name, DNI
 * and lot before drawing; with true it shows them as stored.
 */
@Composable
private fun AccessTicketItem(ticket: AccessTicket, showFull: Boolean) {
    // Only the exact string "APPROVED" counts as approved; any other status, including unknown
    // ones, gets the red border, the "ANULADO" badge and the revoked line.
    val isApproved = ticket.status == "APPROVED"
    
    // Mask names: keep the first two letters of each longer word
    val maskedName = if (showFull) {
        // Unlocked logs show the stored name unchanged.
        ticket.visitorName
    } else {
        // Split on single spaces: "Juan Pérez" becomes "Ju*** Pé***", while a word of two letters
        // or fewer, such as "Al", stays whole. Runs of spaces produce empty words, which are kept.
        ticket.visitorName.split(" ").joinToString(" ") { word ->
            if (word.length > 2) word.take(2) + "***" else word
        }
    }
    
    // Mask DNI: keep the first four characters
    val maskedDni = if (showFull) {
        ticket.visitorDni
    } else {
        // "30123456" becomes "3012****"; a DNI of three characters or fewer, such as "123",
        // becomes "****".
        if (ticket.visitorDni.length >= 4) {
            // take(4) keeps the first four characters, digits or not.
            val chunk = ticket.visitorDni.take(4)
            "$chunk****"
        } else {
            "****"
        }
    }
    
    // Without the unlock, the lot is replaced by a fixed placeholder.
    val maskedTargetLot = if (showFull) ticket.targetLot else "[PROTEGIDO]"

    // An approved ticket gets the normal card border and any other status gets the red one.
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(10.dp),
        color = tacticalCardElevated,
        border = borderStroke(if (isApproved) tacticalCardBorder else tacticalRedAlert)
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(10.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // Identicon visual token
            Box(
                modifier = Modifier
                    .size(34.dp)
                    .background(
                        if (isApproved) tacticalCyanAccent.copy(alpha = 0.12f) else tacticalRedAlert.copy(alpha = 0.12f),
                        shape = RoundedCornerShape(8.dp)
                    )
                    .border(0.5.dp, if (isApproved) tacticalCyanAccent.copy(alpha = 0.3f) else tacticalRedAlert.copy(alpha = 0.3f), shape = RoundedCornerShape(8.dp)),
                contentAlignment = Alignment.Center
            ) {
                // The seed is built from the stored DNI, not the masked one, so the avatar is the
                // same whether the row is masked or not.
                val seedSet = generateRetinalAvatarBytes(ticket.visitorDni)
                RetinalAvatar(
                    seed = seedSet,
                    modifier = Modifier.size(34.dp)
                )
            }

            // The text column takes all width left between the avatar and the badge.
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    Text(
                        text = maskedName,
                        color = tacticalTextPrimary,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.ExtraBold,
                        fontFamily = FontFamily.Default
                    )
                    // Target lot on the same line
                    Text("|", color = tacticalCardBorder, fontSize = 11.sp)
                    Text(
                        text = "LOTE: $maskedTargetLot",
                        color = tacticalCyanAccent,
                        fontSize = 10.sp,
                        fontWeight = FontWeight.Bold,
                        fontFamily = FontFamily.Monospace
                    )
                }

                Text(
                    text = "DNI: $maskedDni",
                    color = tacticalTextSecondary,
                    fontSize = 10.sp,
                    fontFamily = FontFamily.Monospace
                )

                // The revoked line appears for every status other than "APPROVED".
                if (!isApproved) {
                    Text(
                        text = "PERMISO REVOCADO / EXPIRADO",
                        color = tacticalRedAlert,
                        fontSize = 9.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }

            // Badge text and color follow the same approval flag as the border.
            val statusLabel = if (isApproved) "AUTORIZADO" else "ANULADO"
            val statusBadgeColor = if (isApproved) tacticalGreenActive else tacticalRedAlert
            Text(
                text = statusLabel,
                color = statusBadgeColor,
                fontSize = 9.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier
                    .background(statusBadgeColor.copy(alpha = 0.12f), shape = RoundedCornerShape(4.dp))
                    .padding(horizontal = 6.dp, vertical = 2.dp)
            )
        }
    }
}

/**
 * Public overload that draws rawDni as given, in both the header and the info line, so any DNI
 * masking is the caller's job. The plate and blacklist reason are masked here from the ticket's
 * own fields when isUnmasked is false.
 */
@Composable
fun AccessTicketItem(
    ticket: AccessTicket,
    rawDni: String,
    rawPlate: String,
    rawReason: String? = null,
    isUnmasked: Boolean
) {
    // This is an exact, case-sensitive match. Any other status, including "DENIED", gets the red
    // border and badge.
    val isActive = ticket.status == "APPROVED"
    
    // The border is the panel color when active and dark red otherwise.
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(4.dp),
        color = TacticalSurfaceElevated,
        border = BorderStroke(1.dp, if (isActive) TacticalPanelBorder else TacticalDarkRed),
        shadowElevation = 10.dp
    ) {
        Column(
            modifier = Modifier.padding(12.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Row Top: DNI & Status badge
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Identification block
                val dniMask = rawDni
                
                Row(
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The lock icon appears only while the data is masked.
                    if (!isUnmasked) {
                        Icon(
                            imageVector = Icons.Default.Lock,
                            contentDescription = "Protegido",
                            modifier = Modifier.size(14.dp),
                            tint = TacticalAmberWarning
                        )
                    }
                    Text(
                        text = dniMask,
                        color = Color.White,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Bold
                    )
                }

                // Status badge
                val badgeColor = if (isActive) TacticalGreenActive.copy(alpha = 0.15f) else TacticalDarkRed.copy(alpha = 0.3f)
                Surface(
                    shape = RoundedCornerShape(4.dp),
                    color = badgeColor
                ) {
                    // The raw status text is shown, green when active and a light red otherwise.
                    Text(
                        text = ticket.status,
                        color = if (isActive) TacticalGreenActive else Color(0xFFFF5555),
                        fontSize = 10.sp,
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier.padding(horizontal = 8.dp, vertical = 2.dp)
                    )
                }
            }
            Spacer(modifier = Modifier.height(4.dp))
            
            // Info Row
            Text(
                text = "DNI $rawDni • Destino: ${ticket.targetLot}",
                color = TacticalTextSecondary,
                fontSize = 11.sp,
                fontFamily = FontFamily.Monospace
            )
            
            // "AB123CD" becomes "AB-***"; a one-character plate "A" becomes "A-***".
            if (ticket.vehiclePlate != null) {
                // Masked plates keep only the first two characters
                val platePlate = if (!isUnmasked) ticket.vehiclePlate.take(2) + "-***" else ticket.vehiclePlate
                Text(
                    text = "Vehículo: $platePlate",
                    color = TacticalCyanAccent,
                    fontSize = 11.sp,
                    fontFamily = FontFamily.Monospace
                )
            }
            
            if (ticket.blacklistReason != null) {
                Spacer(modifier = Modifier.height(4.dp))
                // The reason line appears only when the ticket has a reason, and it stays a fixed
                // placeholder until unlocked.
                val reason = if (isUnmasked) ticket.blacklistReason else "[MOTIVO RESTRINGIDO - REQUIERE BIOMETRÍA]"
                Text(
                    text = "MOTIVO: $reason",
                    color = TacticalRedAlert,
                    fontSize = 10.sp,
                    fontWeight = FontWeight.SemiBold
                )
            }
            
            // Small gap before the footer row with the ticket id and time.
            Spacer(modifier = Modifier.height(4.dp))
            
            // Ticket id and entry time
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                // Keeps the clock part of the timestamp: "2024-01-01 14:05:33" gives "14:05:33". A
                // string shorter than 8 characters is used whole. An empty string stays empty.
                val formattedTime = ticket.entryTimestamp.takeLast(8)
                // The ticket id and the clock part share one monospace footer line.
                Text(
                    text = "${ticket.ticketId} • $formattedTime",
                    color = TacticalTextMuted,
                    fontSize = 10.sp,
                    fontFamily = FontFamily.Monospace
                )
                
                // The verified tag shows only while unmasked.
                if (isUnmasked) {
                    Text(
                        text = "VERIFICADO",
                        color = TacticalGreenActive,
                        fontSize = 9.sp,
                        fontWeight = FontWeight.Bold,
                        fontFamily = FontFamily.Monospace
                    )
                }
            }
        }
    }
}

// Seed of a visitor's avatar: the SHA-256 digest of the DNI, so one DNI always draws the same avatar.
private fun generateRetinalAvatarBytes(dni: String): ByteArray =
    java.security.MessageDigest.getInstance("SHA-256").digest(dni.toByteArray())

// Iris-like avatar: concentric arcs whose start, sweep and hue come from the seed's bytes.
@Composable
private fun RetinalAvatar(seed: ByteArray, modifier: Modifier = Modifier) {
    // The 4dp padding shrinks the drawing area; inside a 34dp box the arcs fit a 26dp square.
    Canvas(modifier = modifier.padding(4.dp)) {
        // The first byte is masked to 0..255 and scaled to a hue: 0x80, which is 128, gives 180
        // degrees.
        val color = Color.hsv((seed[0].toInt() and 0xFF) * 360f / 256f, 0.55f, 0.95f)
        // Four rings read bytes 1 to 8, well inside the 32-byte SHA-256 digest.
        for (ring in 0 until 4) {
            // Each ring is a quarter smaller than the one before: in a 26dp square the radii are
            // 13, 9.75, 6.5 and 3.25dp.
            val radius = size.minDimension / 2f * (4 - ring) / 4f
            // The alpha steps are 1, 0.82, 0.64 and 0.46. Each start angle covers 0 to about 359
            // degrees and each sweep 60 to about 329, so no ring is ever too short to see.
            drawArc(
                color = color.copy(alpha = 1f - ring * 0.18f),
                startAngle = (seed[1 + ring * 2].toInt() and 0xFF) * 360f / 256f,
                sweepAngle = 60f + (seed[2 + ring * 2].toInt() and 0xFF) * 270f / 256f,
                useCenter = false,
                topLeft = center - Offset(radius, radius),
                size = Size(radius * 2, radius * 2),
                style = Stroke(width = 1.5.dp.toPx())
            )
        }
        // Solid center dot with a radius of one tenth of the smaller side.
        drawCircle(color = color, radius = size.minDimension / 10f)
    }
}

// State readers and writers of the access screen, and the status text of an access ticket.
private fun ledgerTickets(tickets: State<List<AccessTicket>>): List<AccessTicket> = tickets.value

/**
 * Returns the list the extended-records flow last emitted.
 */
private fun extendedRecords(records: State<List<AccessRecordDetails>>): List<AccessRecordDetails> = records.value

private fun dniValue(dni: State<String>): String = dni.value

private fun nameValue(name: State<String>): String = name.value

private fun lotValue(lot: State<String>): String = lot.value

private fun plateValue(plate: State<String>): String = plate.value

/**
 * Null means the current visitor is not blacklisted; every alert and every red styling on the form
 * keys off this.
 */
private fun blacklistEntry(entry: State<BlacklistEntry?>): BlacklistEntry? = entry.value

/**
 * The pass card and its body both read the authorized ticket through here.
 */
private fun lastAuthorized(selectedTicket: State<AccessTicket?>): AccessTicket? = selectedTicket.value

private fun documentRetainedValue(retained: State<Boolean>): Boolean = retained.value

/**
 * True means the entry logs are unlocked and ledger rows show full data.
 */
private fun isLogsUnlocked(active: State<Boolean>): Boolean = active.value

/**
 * Each write makes composables that read this state recompose.
 */
private fun setCategory(selectedCategory: MutableState<AccessCategory>, next: AccessCategory) {
    selectedCategory.value = next
}

/**
 * Called through onCompanyChangedLocal from the company field.
 */
private fun setCompany(company: MutableState<String>, value: String) {
    company.value = value
}

/**
 * Called through onToolsChangedLocal from the tools field.
 */
private fun setToolsDeclared(tools: MutableState<String>, value: String) {
    tools.value = value
}

private fun setNote(noteText: MutableState<String>, value: String) {
    noteText.value = value
}

/**
 * Shows the status text in green when used is true and in red otherwise.
 */
@Composable
private fun accessTicketStatusText(ticket: AccessTicket, used: Boolean) {
    Text(
        text = ticket.status,
        color = if (used) tacticalGreenActive else tacticalRedAlert,
        fontSize = 10.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = FontFamily.Monospace,
        modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp)
    )
}

// Card content of the access screen: category chips, visitor input fields,
// highlight and error boxes, and the authorize button.
@Composable
private fun ColumnScope.accessControlCardContent(
    model: TacticalSecurityViewModel,
    context: Context,
    dniState: State<String>,
    nameState: State<String>,
    lotState: State<String>,
    plateState: State<String>,
    blacklistState: State<BlacklistEntry?>,
    categoryState: MutableState<AccessCategory>,
    companyState: MutableState<String>,
    toolsState: MutableState<String>,
    documentRetainedState: MutableState<Boolean>,
    authorizedByState: MutableState<String>,
    showCreatedTicketState: MutableState<Boolean>,
) {
    // Label above the chip row.
    Text(
        text = "CATEGORÍA DE INGRESO:",
        fontSize = 10.sp,
        color = tacticalTextSecondary,
        fontWeight = FontWeight.Bold,
        fontFamily = FontFamily.Monospace,
    )
    Spacer(Modifier.height(4.dp))
    // Horizontal scrolling lets the chips run past the card's width instead of wrapping.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Chips appear in the enum's declaration order, with one chip per category.
        AccessCategory.values().forEach { cat ->
            val selected = selectedCategory(categoryState) == cat
            // Keyed on cat so each chip keeps the same click lambda across recompositions. Tapping
            // a chip hands the category and the shared holder to categoryClickLocal.
            val onChipClick = remember(cat) { { categoryClickLocal(cat, categoryState) } }
            // The border color comes from the selection: cyan when selected, the card border
            // otherwise.
            androidx.compose.material3.FilterChip(
                selected = selected,
                onClick = onChipClick,
                label = { CategoryChipLabel(cat, selected) },
                colors = FilterChipDefaults.filterChipColors(
                    containerColor = tacticalCardSurface,
                    labelColor = tacticalTextSecondary,
                    selectedContainerColor = tacticalBlueDark,
                    selectedLabelColor = tacticalCyanAccent,
                ),
                border = FilterChipDefaults.filterChipBorder(
                    enabled = true,
                    selected = selected,
                    borderColor = if (selected) tacticalCyanAccent else tacticalCardBorder,
                ),
            )
        }
    }

    // An amber notice box appears only for OBRA_CONSTRUCCION, with the working hours the
    // repository checks on entry.
    if (selectedCategory(categoryState) == AccessCategory.OBRA_CONSTRUCCION) {
        // The notice appears only while the construction category is selected.
        Spacer(Modifier.height(8.dp))
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(8.dp),
            color = tacticalAmberWarning.copy(alpha = 0.15f),
            border = borderStroke(tacticalAmberWarning),
        ) {
            Text(
                text = "Obras: ingreso de 07:00 a 18:00. Fuera de horario se alerta a supervisión.",
                color = tacticalAmberWarning,
                fontSize = 10.sp,
                modifier = Modifier.padding(8.dp),
            )
        }
    }

    Spacer(Modifier.height(10.dp))

    // DNI input
    val currentDni = dniValue(dniState)
    // A non-null blacklist entry turns the DNI border red whether or not the field has focus.
    val hasError = blacklistEntry(blacklistState)
    // Keyed on the model, so a new view model gets a new lambda.
    val onDniChange = remember(model) { { value: String -> onDniChangedLocal(model, value) } }
    // The Number keyboard type only chooses the on-screen keyboard; the text is still whatever the
    // view model stores.
    OutlinedTextField(
        value = currentDni,
        onValueChange = onDniChange,
        modifier = Modifier.fillMaxWidth().testTag("visitor_dni_input"),
        label = { Text("DNI del visitante") },
        keyboardOptions = androidx.compose.foundation.text.KeyboardOptions(keyboardType = androidx.compose.ui.text.input.KeyboardType.Number),
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = Color.White,
            unfocusedTextColor = Color.White,
            focusedBorderColor = if (hasError != null) tacticalRedAlert else tacticalCyanAccent,
            unfocusedBorderColor = if (hasError != null) tacticalRedAlert else tacticalCardBorder,
        ),
    )

    Spacer(Modifier.height(8.dp))

    val currentName = nameValue(nameState)
    // The name field uses the default keyboard and fixed colors.
    val onNameChange = remember(model) { { value: String -> onNameChangedLocal(model, value) } }
    OutlinedTextField(
        value = currentName,
        onValueChange = onNameChange,
        modifier = Modifier.fillMaxWidth(),
        label = { Text("Nombre y apellido") },
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = Color.White,
            unfocusedTextColor = Color.White,
            focusedBorderColor = tacticalCyanAccent,
            unfocusedBorderColor = tacticalCardBorder,
        ),
    )

    Spacer(Modifier.height(8.dp))

    // Lot and plate share one row. Equal weights split its width evenly between them.
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
        // Lot and plate values come from the view model's flows.
        val currentLot = lotValue(lotState)
        val onLotChange = remember(model) { { value: String -> onLotChangedLocal(model, value) } }
        OutlinedTextField(
            value = currentLot,
            onValueChange = onLotChange,
            modifier = Modifier.weight(1f),
            label = { Text("Lote de destino") },
            colors = OutlinedTextFieldDefaults.colors(
                focusedTextColor = Color.White,
                unfocusedTextColor = Color.White,
                focusedBorderColor = tacticalCyanAccent,
                unfocusedBorderColor = tacticalCardBorder,
            ),
        )
        val currentPlate = plateValue(plateState)
        // Keyed on the model, like the DNI and name callbacks.
        val onPlateChange = remember(model) { { value: String -> onPlateChangedLocal(model, value) } }
        OutlinedTextField(
            value = currentPlate,
            onValueChange = onPlateChange,
            modifier = Modifier.weight(1f),
            label = { Text("Patente") },
            colors = OutlinedTextFieldDefaults.colors(
                focusedTextColor = Color.White,
                unfocusedTextColor = Color.White,
                focusedBorderColor = tacticalCyanAccent,
                unfocusedBorderColor = tacticalCardBorder,
            ),
        )
    }

    // The company field shows for every category except VISITA_PROPIETARIO.
    if (selectedCategory(categoryState) != AccessCategory.VISITA_PROPIETARIO) {
        Spacer(Modifier.height(8.dp))
        // Whatever was typed stays in the holder when the category switches to VISITA_PROPIETARIO
        // and the field hides, and onAuthorizeClick still sends it.
        val currentCompany = companyValue(companyState)
        // With no keys, the lambda is built once for this call site and always writes into the
        // companyState holder captured then.
        val onCompanyChange = remember { { value: String -> onCompanyChangedLocal(companyState, value) } }
        OutlinedTextField(
            value = currentCompany,
            onValueChange = onCompanyChange,
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Empresa") },
            colors = OutlinedTextFieldDefaults.colors(
                focusedTextColor = Color.White,
                unfocusedTextColor = Color.White,
                focusedBorderColor = tacticalCyanAccent,
                unfocusedBorderColor = tacticalCardBorder,
            ),
        )
    }

    // The declared-tools field shows for only two categories: OBRA_CONSTRUCCION and
    // MANTENIMIENTO_SERVICIO.
    if (selectedCategory(categoryState) == AccessCategory.OBRA_CONSTRUCCION || selectedCategory(categoryState) == AccessCategory.MANTENIMIENTO_SERVICIO) {
        Spacer(Modifier.height(8.dp))
        // As with company, hidden tools text stays in its holder and is still sent on authorize.
        val currentTools = toolsValue(toolsState)
        // Like the company field, this lambda is built once and keeps writing into the
        // toolsState holder captured at that time.
        val onToolsChange = remember { { value: String -> onToolsChangedLocal(toolsState, value) } }
        OutlinedTextField(
            value = currentTools,
            onValueChange = onToolsChange,
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Herramientas declaradas") },
            placeholder = { Text("Ej.: amoladora, taladro, escalera") },
            colors = OutlinedTextFieldDefaults.colors(
                focusedTextColor = Color.White,
                unfocusedTextColor = Color.White,
                focusedBorderColor = tacticalCyanAccent,
                unfocusedBorderColor = tacticalCardBorder,
            ),
        )
    }

    // Document retention box
    Spacer(Modifier.height(10.dp))
    // When documentRetainedState is true, the box switches to a dark red fill at 20% alpha with an amber
    // border.
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(8.dp),
        color = if (isRetained(documentRetainedState)) tacticalDarkRed.copy(alpha = 0.2f) else tacticalCardSurface,
        border = borderStroke(if (isRetained(documentRetainedState)) tacticalAmberWarning else tacticalCardBorder),
    ) {
        // The section's checkbox writes the same holder that picks this box's fill and border.
        DocumentRetentionSection(documentRetainedState)
    }

    // Blacklist alert box
    if (blacklistEntry(blacklistState) != null) {
        // The alert box shows only while an entry is present, placed right before the authorize
        // button.
        Spacer(Modifier.height(12.dp))
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(8.dp),
            color = tacticalDarkRed.copy(alpha = 0.3f),
            border = borderStroke(tacticalRedAlert),
        ) {
            redAlertContent(blacklistState)
        }
    }

    Spacer(Modifier.height(14.dp))

    // Authorize button
    val activity = context as? FragmentActivity
    // The keys cover the input states, context and activity, so a new activity yields a fresh
    // lambda. categoryState, companyState, toolsState and the other holders are captured as
    // objects, and their values are read only when the button is tapped.
    val onAuthorize = remember(model, dniState, nameState, lotState, plateState, context, activity, blacklistState) {
        {
            onAuthorizeClick(activity, model, context, categoryState, dniState, nameState, lotState, authorizedByState, companyState, plateState, documentRetainedState, toolsState, showCreatedTicketState, blacklistState)
        }
    }
    // The button turns red while an entry is present; the click still runs the same
    // onAuthorizeClick, and the prompt title and label change.
    Button(
        onClick = onAuthorize,
        modifier = Modifier
            .fillMaxWidth()
            .height(54.dp)
            .testTag("single_tap_authorize_btn"),
        shape = RoundedCornerShape(12.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = if (blacklistEntry(blacklistState) != null) tacticalRedAlert else tacticalBluePrimary,
        ),
    ) {
        // The label switches between the rejection text and the biometric authorize text.
        authorizeButtonLabel(blacklistState)
    }
}

// Button content of the lock toggle: lock icon when locked, fingerprint otherwise.
@Composable
fun RowScope.LockToggleContent(isLocked: State<Boolean>) {
    // True shows the lock icon with "BLOQUEAR" in amber, false shows the fingerprint with
    // "DESBLOQUEAR" in black. AccessLogsSection passes its unlocked flag, so the label names the
    // action a tap will perform.
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        // The icon and the text read the same flag and switch together.
        Icon(
            imageVector = if (isLocked.value) Icons.Default.Lock else Icons.Default.Fingerprint,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = if (isLocked.value) tacticalAmberWarning else Color.Black
        )
        Text(
            text = if (isLocked.value) "BLOQUEAR" else "DESBLOQUEAR",
            fontSize = 10.sp,
            fontWeight = FontWeight.Bold,
            color = if (isLocked.value) tacticalAmberWarning else Color.Black
        )
    }
}

/**
 * Wraps one record in a card and enables the exit action only for admitted records.
 */
@Composable
fun ExtendedAccessRecordItem(details: AccessRecordDetails, onClick: () -> Unit) {
    // Records of people currently on the premises get a highlighted border
    val isAdmitted = details.status == "ADMITIDO_EN_PREDIO"
    val shape = RoundedCornerShape(10.dp)

    // A cyan border at half alpha marks admitted records; others use the plain card border.
    Surface(
        modifier = Modifier
            .fillMaxWidth(),

        shape = shape,
        color = tacticalCardElevated,
        border = borderStroke(if (isAdmitted) tacticalCyanAccent.copy(alpha = 0.5f) else tacticalCardBorder)
    ) {
        // isAdmitted is passed as showActions, so it decides both whether the exit button appears
        // and the custody wording.
        ExtendedAccessRecordItemContent(details, isAdmitted, onClick)
    }
}

// Renders one access record row; its action registers the exit at the gate.
@Suppress("UNUSED_PARAMETER")
class Module2AccessDetailContent(
    private val items: List<AccessRecordDetails>,
    private val viewModel: TacticalSecurityViewModel,
    private val context: Context,
) {
    /**
     * Called for each index the LazyColumn asks for; the count given there is this list's size, so
     * the index is always in range.
     */
    @Composable
    fun invoke(
        itemsScope: LazyItemScope,
        index: Int,
    ) {
        // The record is fetched from the captured snapshot, not from the live flow.
        val record = items[index]
        // Captures this row's ticketId; the toast shows after registerExitAccess returns, without
        // checking any outcome.
        val function: () -> Unit = {
            viewModel.registerExitAccess(record.ticketId)
            Toast.makeText(context, "Egreso registrado en garita", Toast.LENGTH_SHORT).show()
        }
        // The record card calls this lambda from its exit button, which appears only for admitted
        // records.
        ExtendedAccessRecordItem(record, function)
    }
}

// Renders one access ticket row, depending on whether entry logs are biometrically unlocked.
@Suppress("UNUSED_PARAMETER")
class Module2AccessTicketContent(
    private val items: List<AccessTicket>,
    private val viewModel: TacticalSecurityViewModel,
) {
    /**
     * Draws one ledger row, masked or not depending on the view model's unlocked flag.
     */
    @Composable
    fun invoke(
        itemsScope: LazyItemScope,
        index: Int,
    ) {
        val ticket = items[index]
        // Each row collects the flag itself, so toggling the lock recomposes every visible row.
        val biometricState = viewModel.isEntryLogsBiometricallyUnlocked.collectAsState()
        // Resolves to the private two-argument overload, which does its own masking of name, DNI
        // and lot.
        AccessTicketItem(ticket, biometricState.value)
    }
}

/**
 * Maps a list index to a key by applying key to that position's element.
 */
class Module2AccessKeyLookup(
    private val key: (Any?) -> Any,
    private val items: List<*>,
) : Function1<Int, Any> {
    /**
     * Throws for an index outside the list, like any List lookup.
     */
    override fun invoke(index: Int): Any = key(items[index])
}

/**
 * Maps a list index to a content type by applying contentType to that position's element.
 */
class Module2AccessContentTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}

/**
 * Returns null for every element, so extended records and ledger rows all share one null content
 * type.
 */
object Module2AccessDefaultContentType : Function1<Any?, Nothing?> {
    override fun invoke(index: Any?): Nothing? = null
}

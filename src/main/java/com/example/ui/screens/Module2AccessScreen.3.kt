package com.example.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Block
import androidx.compose.material.icons.filled.Fingerprint
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.FragmentActivity
import com.example.model.AccessCategory
import com.example.model.BlacklistEntry
import com.example.ui.components.TacticalCard
import com.example.ui.theme.tacticalGreenActive
import com.example.ui.theme.tacticalRedAlert
import com.example.ui.theme.tacticalTextMuted
import com.example.ui.viewmodel.TacticalSecurityViewModel

/**
 * ALERTA DE LISTA NEGRA
 */
@Composable
fun module2AccessScreenLambda89Lambda88Lambda62Lambda61Lambda52(rejectionEntry: State<BlacklistEntry?>) {
    Row(
        modifier = Modifier.padding(10.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The description is null because the headline text beside the icon carries the meaning.
        Icon(
            imageVector = Icons.Default.Warning,
            contentDescription = null,
            tint = tacticalRedAlert
        )
        Column {
            // Each field is read through module2AccessScreenLambda6 separately. With a null entry
            // this line and the issuer line print "null", while the reason falls back to an empty
            // string.
            Text(
                text = "ALERTA LISTA NEGRA: ${module2AccessScreenLambda6(rejectionEntry)?.threatLevel}",
                color = tacticalRedAlert,
                fontSize = 12.sp,
                fontWeight = FontWeight.Black,
                fontFamily = FontFamily.Monospace
            )
            Text(
                text = module2AccessScreenLambda6(rejectionEntry)?.reason ?: "",
                color = Color.White,
                fontSize = 11.sp
            )
            Text(
                text = "Emisor: ${module2AccessScreenLambda6(rejectionEntry)?.flagIssuer}",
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
fun module2AccessScreenLambda89Lambda88Lambda62Lambda61Lambda60(rejectionEntry: androidx.compose.runtime.State<com.example.model.BlacklistEntry?>, buttonScope: RowScope) = with(buttonScope) {
    // A non-null blacklist entry switches the icon and label from biometric entry to logging the
    // rejection.
    val isRejected = module2AccessScreenLambda6(rejectionEntry) != null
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
fun module2AccessScreenLambda89Lambda88Lambda68(activeCreatedTicketId: State<String>, viewModel: TacticalSecurityViewModel, context: Context, itemScope: LazyItemScope) = with(itemScope) {
    TacticalCard(
        title = "Pase Táctico Generado",
        badgeText = "VÁLIDO 15 MIN",
        accentColor = tacticalGreenActive
    ) {
        module2AccessScreenLambda89Lambda88Lambda68Lambda67(activeCreatedTicketId, viewModel, context, this)
    }
}

/**
 * FUNCIONES LÓGICAS DE INGRESO
 */
fun module2AccessScreenLambda89Lambda88Lambda62Lambda61Lambda58Lambda57(
    activity: FragmentActivity?,
    viewModel: TacticalSecurityViewModel,
    context: android.content.Context,
    selectedCat: MutableState<AccessCategory>,
    firstNameVal: androidx.compose.runtime.State<String>,
    lastNameVal: androidx.compose.runtime.State<String>,
    idCardVal: androidx.compose.runtime.State<String>,
    selectedTargetId: MutableState<String>,
    customTarget: MutableState<String>,
    plateVal: androidx.compose.runtime.State<String>,
    isNearbyVal: MutableState<Boolean>,
    observationsVal: MutableState<String>,
    showCreatedTicket: MutableState<Boolean>,
    rejectionEntry: androidx.compose.runtime.State<BlacklistEntry?>
) {
    // The registration is wrapped in a lambda so it can run from the biometric success callback.
    // The field helpers are called inside it, so they are read only when confirmation happens.
    val onConfirmAuth = {
        val cat = module2AccessScreenLambda9(selectedCat)
        val fName = module2AccessScreenLambda2(firstNameVal)
        val lName = module2AccessScreenLambda3(lastNameVal)
        val cId = module2AccessScreenLambda4(idCardVal)
        val tId = module2AccessScreenLambda21(selectedTargetId)
        val cTarget = module2AccessScreenLambda12(customTarget)
        val pVal = module2AccessScreenLambda5(plateVal)

        val regRes = viewModel.registerExtendedAccess(
            category = cat,
            firstName = fName,
            lastName = lName,
            idCard = cId,
            targetResidentId = tId,
            customTargetDescription = cTarget,
            plate = if (pVal.isNotBlank()) pVal else null,
            extraVehicleInfo = "Automóvil",
            isNearbyDestination = module2AccessScreenLambda18(isNearbyVal),
            observations = module2AccessScreenLambda15(observationsVal),
            manualGateOperator = "Portería Principal"
        )

        if (regRes.isSuccess) {
            // The visitor is authorized only after registerExtendedAccess succeeds. The generated
            // pass is shown only when the returned ticket's status is exactly "APPROVED".
            val authedTicket = viewModel.authorizeCurrentVisitor()
            if (authedTicket != null && authedTicket.status == "APPROVED") {
                module2AccessScreenLambda25(showCreatedTicket, true)
            }
            // This toast appears on every successful registration, including when no approved
            // ticket came back and no pass card is shown.
            android.widget.Toast.makeText(context, "Ingreso registrado: ${module2AccessScreenLambda9(selectedCat).title}", android.widget.Toast.LENGTH_SHORT).show()
        } else {
            // If the failure carries no exception or no message, the string template prints "null"
            // after "Atención: ".
            val err = regRes.exceptionOrNull()
            android.widget.Toast.makeText(context, "Atención: ${err?.message}", android.widget.Toast.LENGTH_LONG).show()
        }
    }

    // The prompt needs a FragmentActivity. Registration runs only from onSuccess; onError shows a
    // toast and registers nothing.
    if (activity != null) {
        // The title uses the same blacklist test as the button label, so the operator sees the
        // rejection wording both times.
        com.example.security.TacticalBiometricSecurity.promptIdentityVerification(
            activity = activity,
            title = if (module2AccessScreenLambda6(rejectionEntry) != null) "Confirmar Rechazo en Lista Negra" else "Autorizar Acceso (${module2AccessScreenLambda9(selectedCat).title})",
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
        onConfirmAuth()
    }
}

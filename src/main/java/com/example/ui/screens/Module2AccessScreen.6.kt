package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Badge
import androidx.compose.material.icons.filled.Logout
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.model.AccessRecordDetails
import com.example.model.AccessTicket
import com.example.ui.components.borderStroke
import com.example.ui.theme.tacticalAmberWarning
import com.example.ui.theme.tacticalCardBorder
import com.example.ui.theme.tacticalCardElevated
import com.example.ui.theme.tacticalCyanAccent
import com.example.ui.theme.tacticalGreenActive
import com.example.ui.theme.tacticalRedAlert
import com.example.ui.theme.tacticalTextPrimary
import com.example.ui.theme.tacticalTextSecondary

@Composable
private fun AccessRecordCategory(details: AccessRecordDetails) {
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
    val statusText = details.status
    // Matches exact status strings. Any value other than these two, including an unrecognised one,
    // is shown in red.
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
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        modifier = Modifier
            .padding(horizontal = 6.dp, vertical = 3.dp),
    ) {
        // The icon is decorative because the text beside it carries the meaning.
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
    // The label must match the custody state, so the document is handed back when the exit is
    // recorded.
    val buttonLabel = if (details.hasDocRetained) "REGISTRAR SALIDA Y DEVOLVER DOCUMENTO" else "REGISTRAR SALIDA (EGRESO)"
    Text(buttonLabel, color = tacticalCyanAccent, fontSize = 11.sp, fontWeight = FontWeight.Bold)
}

@Composable
private fun AccessTicketItem(ticket: AccessTicket, showFull: Boolean) {
    // Only the exact string "APPROVED" counts as approved; any other status, including unknown
    // ones, gets the red border, the "ANULADO" badge and no quota line.
    val isApproved = ticket.status == "APPROVED"
    
    // Mask names: keep the first two letters of each longer word
    val maskedName = if (showFull) {
        ticket.visitorName
    } else {
        // Splits on single spaces only, so double spaces give empty words that pass through
        // unchanged. Words of two letters or fewer stay whole, e.g. "Abcd de Efgh" becomes "Ab***
        // de Ef***".
        ticket.visitorName.split(" ").joinToString(" ") { word ->
            if (word.length > 2) word.take(2) + "***" else word
        }
    }
    
    // Mask DNI: keep the first four characters
    val maskedDni = if (showFull) {
        ticket.visitorDni
    } else {
        // A DNI shorter than four characters, including an empty one, shows only asterisks, so no
        // part of it appears. For example, "12345678" becomes "1234****".
        if (ticket.visitorDni.length >= 4) {
            val chunk = ticket.visitorDni.take(4)
            "$chunk****"
        } else {
            "****"
        }
    }
    
    // The lot is replaced as a whole rather than partly masked.
    val maskedTargetLot = if (showFull) ticket.targetLot else "[PROTEGIDO]"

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
                // The avatar is always seeded from the unmasked DNI, whatever the value of
                // showFull.
                val seedSet = generateRetinalAvatarBytes(ticket.visitorDni)
                RetinalAvatar(
                    seed = seedSet,
                    modifier = Modifier.size(34.dp)
                )
            }

            // weight(1f) takes the remaining width, so the status badge stays at the right edge
            // however long the name is.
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

                if (isApproved) {
                    // validUses is shown as is, with no check for zero or negative values.
                    val quotaLeft = ticket.validUses
                    Text(
                        text = "QUOTA: $quotaLeft ACCESO(S) HABILITADO(S)",
                        color = tacticalGreenActive,
                        fontSize = 9.sp,
                        fontWeight = FontWeight.Bold
                    )
                } else {
                    Text(
                        text = "PERMISO REVOCADO / EXPIRADO",
                        color = tacticalRedAlert,
                        fontSize = 9.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }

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

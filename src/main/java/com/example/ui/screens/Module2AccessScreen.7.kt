package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddCircle
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.model.AccessTicket
import com.example.ui.theme.TacticalAmberWarning
import com.example.ui.theme.TacticalBackground
import com.example.ui.theme.TacticalCyanAccent
import com.example.ui.theme.TacticalDarkBorder
import com.example.ui.theme.TacticalDarkRed
import com.example.ui.theme.TacticalGreenActive
import com.example.ui.theme.TacticalPanelBorder
import com.example.ui.theme.TacticalRedAlert
import com.example.ui.theme.TacticalSurfaceElevated
import com.example.ui.theme.TacticalTextMuted
import com.example.ui.theme.TacticalTextSecondary

/**
 * Card for one access ticket. isUnmasked switches the lock icon, the plate masking, the reason
 * text and the "VERIFICADO" tag together.
 */
@Composable
fun AccessTicketItem(
    ticket: AccessTicket,
    rawDni: String,
    rawPlate: String,
    rawReason: String? = null,
    isUnmasked: Boolean
) {
    // This is an exact, case-sensitive match. Any other status, including "active", gets the red
    // border and badge.
    val isActive = ticket.status == "ACTIVE"
    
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
                    // The lock only appears in masked mode and marks the card as protected.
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
                text = "DNI $rawDni • Destino: ${ticket.destinationSector}",
                color = TacticalTextSecondary,
                fontSize = 11.sp,
                fontFamily = FontFamily.Monospace
            )
            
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
                // The line appears whenever a reason exists, so a masked card still shows that the
                // ticket has one. Only the text itself is replaced.
                val reason = if (isUnmasked) ticket.blacklistReason else "[MOTIVO RESTRINGIDO - REQUIERE BIOMETRÍA]"
                Text(
                    text = "MOTIVO: $reason",
                    color = TacticalRedAlert,
                    fontSize = 10.sp,
                    fontWeight = FontWeight.SemiBold
                )
            }
            
            Spacer(modifier = Modifier.height(4.dp))
            
            // Ticket id and entry time
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                // Keeps the clock part of the timestamp: "2024-01-01T14:05:33Z" gives "14:05:33"
                // (takeLast(9) is "14:05:33Z", then the last character is dropped). A string
                // shorter than 9 characters is used whole, minus its last character. An empty
                // string stays empty.
                val formattedTime = ticket.entryTimestamp.takeLast(9).dropLast(1)
                Text(
                    text = "${ticket.ticketId} • $formattedTime",
                    color = TacticalTextMuted,
                    fontSize = 10.sp,
                    fontFamily = FontFamily.Monospace
                )
                
                // The tag appears only in unmasked mode, next to the id and time.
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

/**
 * Compact audit row. The icon and tint come from substrings of the action, and the time from the
 * log's timestamp.
 */
@Composable
fun AuditTrailItem(
    log: com.example.data.repository.AccessAuditLog,
    isUnmasked: Boolean
) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(4.dp),
        color = TacticalBackground,
        border = BorderStroke(0.5.dp, TacticalDarkBorder)
    ) {
        Row(
            modifier = Modifier.padding(8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Status Icon
            val iconType = when {
                // The first match wins, so the order matters. "ADMITTED" gets the arrow, and an
                // action containing both "ADMIT" and "DENIED" also gets the arrow.
                log.action.contains("ADMIT") -> Icons.Default.KeyboardArrowRight
                log.action.contains("DENIED") -> Icons.Default.Clear
                log.action.contains("TICKET_CREATED") -> Icons.Default.AddCircle
                log.action.contains("REVOKED") -> Icons.Default.Lock
                else -> Icons.Default.Info
            }
            val iconColor = when {
                // This matches any "CREATED", not only "TICKET_CREATED". So an action such as
                // "USER_CREATED" gets the Info icon with a green tint.
                log.action.contains("ADMIT") || log.action.contains("CREATED") -> TacticalGreenActive
                log.action.contains("DENIED") || log.action.contains("REVOKED") -> TacticalRedAlert
                else -> TacticalCyanAccent
            }
            
            Icon(
                imageVector = iconType,
                contentDescription = log.action,
                tint = iconColor,
                modifier = Modifier.size(14.dp)
            )
            
            val timeOnly = log.timestamp.takeLast(9).dropLast(1)
            // weight(1f) gives this column the leftover width, so the time stays at the right
            // edge.
            Column(modifier = Modifier.weight(1f)) {
                val logReason = log.reason
                // Ids shorter than 8 characters are shown whole.
                val shortTicket = log.ticketId.takeLast(8)
                
                val actionStr = log.action
                val entityStr = "ENTITY"
                Text(
                    text = "$actionStr • $entityStr $shortTicket",
                    color = Color.White,
                    fontSize = 10.sp,
                    fontWeight = FontWeight.Bold
                )
                // One line keeps every row the same height. Longer reasons are cut off.
                Text(
                    text = logReason,
                    color = TacticalTextSecondary,
                    fontSize = 9.sp,
                    maxLines = 1
                )
            }
            
            Text(
                text = timeOnly,
                color = TacticalTextMuted,
                fontSize = 8.sp,
                fontFamily = FontFamily.Monospace
            )
        }
    }
}

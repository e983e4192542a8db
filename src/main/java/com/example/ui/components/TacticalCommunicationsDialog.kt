/*
 * Renders a dialog listing tactical radio messages from the view model, where classified message
 * text and the compose controls are hidden until a biometric check succeeds. The dialog collects
 * the unlock flag and message list from view model flows, so any change there recomposes it.
 * Pressing the unlock button finds the hosting FragmentActivity by walking the context wrapper
 * chain and hands it to TacticalBiometricSecurity. A successful check calls
 * setTacticalCommsUnlocked(true) on the view model, and the new value comes back through
 * isTacticalCommsUnlocked. The dialog passes that flag to every CommsMessageItem, which decides
 * per message whether to show or mask its text.
 */
package com.example.ui.components

import android.content.Context
import android.content.ContextWrapper
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Fingerprint
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Radio
import androidx.compose.material.icons.filled.Send
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.SuggestionChip
import androidx.compose.material3.SuggestionChipDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.FragmentActivity
import com.example.model.TacticalCommsMessage
import com.example.security.TacticalBiometricSecurity
import com.example.ui.theme.tacticalAmberWarning
import com.example.ui.theme.tacticalCardBorder
import com.example.ui.theme.tacticalCardElevated
import com.example.ui.theme.tacticalCyanAccent
import com.example.ui.theme.tacticalDarkBackground
import com.example.ui.theme.tacticalDarkRed
import com.example.ui.theme.tacticalGreenActive
import com.example.ui.theme.tacticalRedAlert
import com.example.ui.theme.tacticalTextMuted
import com.example.ui.theme.tacticalTextSecondary
import com.example.ui.viewmodel.TacticalSecurityViewModel

/**
 * The unlock state is never held locally. Both the biometric success path and the lock chip only
 * write it through the view model, and the UI reacts when the collected flow emits, so closing and
 * reopening the dialog keeps whatever state the view model holds.
 */
@Composable
fun TacticalCommunicationsDialog(
    viewModel: TacticalSecurityViewModel,
    onDismiss: () -> Unit
) {
    val context = LocalContext.current
    // Resolved again on each recomposition from the composition's context. It is null when no
    // FragmentActivity is found in the wrapper chain, and then the unlock button can only show a
    // toast.
    val activity = context.findFragmentActivity()
    // collectAsState subscribes while the dialog is composed. Each emitted value swaps the auth
    // card for the compose area, or back, and re-masks or reveals classified messages.
    val isUnlocked by viewModel.isTacticalCommsUnlocked.collectAsState()
    val messages by viewModel.tacticalCommsMessages.collectAsState()
    val operator by viewModel.operator.collectAsState()

    // remember keeps the draft across recompositions but not after the dialog leaves composition.
    // It is overwritten by the shortcut chips and reset to empty after each send.
    var newMessage by remember { mutableStateOf("") }
    // This channel label is sent with every outgoing message. Nothing in this file reassigns it,
    // so each send from one dialog instance uses this starting value.
    var activeChannel by remember { mutableStateOf("VHF-TAC-04 (156.800 MHz)") }

    // Both tapping outside and the confirm button call onDismiss. Closing does not change the
    // unlock flag, which stays as the view model holds it.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onDismiss) { Text("CERRAR CANAL") }
        },
        title = {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Icon(Icons.Default.Radio, contentDescription = null, tint = tacticalCyanAccent, modifier = Modifier.size(22.dp))
                    Text("COMUNICACIONES TÁCTICAS", color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace)
                }
                // The encryption badge in the title row appears only while the view model reports
                // the channel as unlocked.
                if (isUnlocked) {
                    Surface(
                        shape = RoundedCornerShape(6.dp),
                        color = tacticalGreenActive.copy(alpha = 0.2f),
                        border = borderStroke(tacticalGreenActive)
                    ) {
                        Row(modifier = Modifier.padding(horizontal = 6.dp, vertical = 3.dp), horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.CenterVertically) {
                            Icon(Icons.Default.Lock, contentDescription = null, tint = tacticalGreenActive, modifier = Modifier.size(10.dp))
                            Text("CIFRADO ACTIVO", color = tacticalGreenActive, fontSize = 8.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace)
                        }
                    }
                }
            }
        },
        text = {
            Column(
                modifier = Modifier.fillMaxWidth().heightIn(max = 480.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // The biometric card appears only while locked. Once the view model flag becomes
                // true, the next recomposition removes it and shows the compose area instead.
                if (!isUnlocked) {
                    Surface(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(10.dp),
                        color = tacticalCardElevated,
                        border = borderStroke(tacticalAmberWarning)
                    ) {
                        Column(
                            modifier = Modifier.padding(12.dp),
                            horizontalAlignment = Alignment.CenterHorizontally,
                            verticalArrangement = Arrangement.spacedBy(8.dp)
                        ) {
                            Icon(Icons.Default.Fingerprint, contentDescription = null, tint = tacticalAmberWarning, modifier = Modifier.size(36.dp))
                            Text("CANAL CIFRADO RESTRINGIDO", color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace)
                            Text(
                                text = "Las transmisiones operativas y mensajes de despacho están protegidos bajo política de biometría Android BiometricPrompt.",
                                color = tacticalTextSecondary,
                                fontSize = 11.sp
                            )
                            Button(
                                onClick = {
                                    if (activity != null) {
                                        // The view model flag is set only in the success callback.
                                        // On error the flag is left untouched and the err value is
                                        // interpolated into a short toast, so the user can retry
                                        // with the same button.
                                        TacticalBiometricSecurity.authenticateTacticalCommunications(
                                            activity = activity,
                                            onSuccess = {
                                                viewModel.setTacticalCommsUnlocked(true)
                                                Toast.makeText(context, "Canal táctico desbloqueado con biometría autorizada", Toast.LENGTH_SHORT).show()
                                            },
                                            onError = { err ->
                                                Toast.makeText(context, "Error biométrico: $err", Toast.LENGTH_SHORT).show()
                                            }
                                        )
                                    } else {
                                        // This branch is reached when findFragmentActivity
                                        // returned null. No authentication is attempted and the
                                        // state stays locked.
                                        Toast.makeText(context, "Autenticación biométrica no disponible", Toast.LENGTH_SHORT).show()
                                    }
                                },
                                modifier = Modifier.fillMaxWidth().testTag("authenticate_tactical_comms_btn"),
                                shape = RoundedCornerShape(8.dp),
                                colors = ButtonDefaults.buttonColors(containerColor = tacticalCyanAccent)
                            ) {
                                Text("AUTENTICAR INGRESO BIOMÉTRICO", fontSize = 11.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace, color = tacticalDarkBackground)
                            }
                        }
                    }
                }

                // Comms History
                LazyColumn(
                    modifier = Modifier.weight(1f).fillMaxWidth(),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // Items are identified by position, because no key is given. The LazyColumn
                    // takes weight(1f) inside a column capped at 480dp, so the history scrolls
                    // within the remaining space while the auth card or compose row stays visible.
                    items(messages) { msg ->
                        CommsMessageItem(message = msg, isUnlocked = isUnlocked)
                    }
                }

                // The divider, input field, send button and shortcut chips exist only while
                // unlocked, so no message can be sent from this dialog in the locked state.
                if (isUnlocked) {
                    Divider(thickness = 0.5.dp, color = tacticalCardBorder)
                    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(6.dp),
                            verticalAlignment = Alignment.Top
                        ) {
                            // singleLine keeps the draft on one line. Every keystroke writes
                            // straight into newMessage, which the send button and chips share.
                            OutlinedTextField(
                                value = newMessage,
                                onValueChange = { newMessage = it },
                                modifier = Modifier.weight(1f).testTag("tactical_comms_input"),
                                singleLine = true,
                                placeholder = { Text("Transmitir parte de novedad al N.A.D...", fontSize = 11.sp, color = tacticalTextSecondary) },
                                colors = OutlinedTextFieldDefaults.colors(
                                    focusedTextColor = Color.White,
                                    unfocusedTextColor = Color.White,
                                    focusedBorderColor = tacticalCyanAccent,
                                    unfocusedBorderColor = tacticalCardBorder
                                )
                            )
                            IconButton(
                                onClick = {
                                    if (newMessage.isNotBlank()) {
                                        // The trimmed text and the current channel label go to the
                                        // view model. That call is expected to update
                                        // tacticalCommsMessages, which is how a sent message would
                                        // appear in the list above.
                                        viewModel.sendTacticalCommsMessage(newMessage.trim(), activeChannel)
                                        // The draft is cleared only after the send call returns,
                                        // followed by a confirmation toast.
                                        newMessage = ""
                                        Toast.makeText(context, "Mensaje enviado al panel N.A.D.", Toast.LENGTH_SHORT).show()
                                    }
                                },
                                modifier = Modifier.size(50.dp).background(tacticalCyanAccent, RoundedCornerShape(8.dp)).testTag("tactical_comms_send_btn")
                            ) {
                                Icon(Icons.Default.Send, contentDescription = null, tint = tacticalDarkBackground)
                            }
                        }

                        // Tactical Codes shortcuts
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(4.dp),
                            verticalAlignment = Alignment.Top
                        ) {
                            // Each shortcut replaces the whole draft rather than appending to it.
                            // The user must still press send, and that press goes through the same
                            // blank check and trim.
                            SuggestionChip(onClick = { newMessage = "🚨 REFUERZO SOLICITADO EN SECTOR NORTE" }, label = { Text("Reforzar Panel", fontSize = 8.sp) }, colors = SuggestionChipDefaults.suggestionChipColors(labelColor = tacticalRedAlert))
                            SuggestionChip(onClick = { newMessage = "Ronda de verificación completada sin novedades." }, label = { Text("Reporte Ronda", fontSize = 8.sp) }, colors = SuggestionChipDefaults.suggestionChipColors(labelColor = tacticalGreenActive))
                            // Writes false to the view model, which hides the compose area, shows
                            // the biometric card again and re-masks classified messages on the
                            // next recomposition. The current draft stays in memory but is no
                            // longer shown.
                            SuggestionChip(onClick = { viewModel.setTacticalCommsUnlocked(false) }, label = { Text("Bloquear Canal", fontSize = 8.sp) }, colors = SuggestionChipDefaults.suggestionChipColors(labelColor = tacticalAmberWarning))
                        }
                    }
                }
            }
        },
        shape = RoundedCornerShape(14.dp),
        containerColor = tacticalDarkBackground
    )
}

/**
 * Walks the chain of wrapped contexts until it reaches a FragmentActivity. For example, a theme
 * wrapper around the activity resolves in one step through baseContext. It returns null when a
 * context in the chain is not a ContextWrapper or its baseContext is null.
 */
private fun Context.findFragmentActivity(): FragmentActivity? {
    var current: Context? = this
    while (current != null) {
        if (current is FragmentActivity) return current
        // The safe cast ends the loop on a plain Context. current becomes null, and the while
        // condition then exits to the null return.
        current = (current as? ContextWrapper)?.baseContext
    }
    return null
}

@Composable
internal fun CommsMessageItem(message: TacticalCommsMessage, isUnlocked: Boolean) {
    // Priority is matched as an exact string. Only "FLASH_TACTICAL" gets the red border, dark red
    // badge and red badge text. Any other value, including a different letter case, gets the
    // default card styling.
    val borderColor = if (message.priority == "FLASH_TACTICAL") tacticalRedAlert else tacticalCardBorder
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(8.dp),
        color = tacticalCardElevated,
        border = borderStroke(borderColor)
    ) {
        Column(modifier = Modifier.padding(10.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text(text = message.senderName, color = tacticalCyanAccent, fontSize = 11.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace)
                    // The sender id is shown in parentheses next to the name. For example, an id
                    // of 12 renders as "(12)".
                    Text(text = "(${message.senderId})", color = tacticalTextMuted, fontSize = 9.sp, fontFamily = FontFamily.Monospace)
                }
                Surface(
                    shape = RoundedCornerShape(4.dp),
                    color = if (message.priority == "FLASH_TACTICAL") tacticalDarkRed else tacticalCardElevated
                ) {
                    // The raw priority string is shown as the badge label, so any value stored on
                    // the message appears unchanged.
                    Text(
                        text = message.priority,
                        modifier = Modifier.padding(horizontal = 4.dp, vertical = 1.dp),
                        color = if (message.priority == "FLASH_TACTICAL") tacticalRedAlert else tacticalTextSecondary,
                        fontSize = 8.sp,
                        fontWeight = FontWeight.Bold,
                        fontFamily = FontFamily.Monospace
                    )
                }
            }

            // Text is masked only when both conditions hold. While locked, a classified message
            // shows the placeholder and an unclassified one shows its text. While unlocked, every
            // message shows its text whatever its classification.
            if (!isUnlocked && message.isClassified) {
                Text(
                    text = "🔒 [MENSAJE CLASIFICADO - REQUIERE AUTENTICACIÓN BIOMÉTRICA]",
                    color = tacticalAmberWarning,
                    fontSize = 10.sp,
                    fontFamily = FontFamily.Monospace
                )
            } else {
                Text(
                    text = message.messageText,
                    color = Color.White,
                    fontSize = 11.sp
                )
            }

            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                // Channel and timestamp are shown exactly as stored strings, pushed to opposite
                // ends of the row, with no parsing or formatting in this file.
                Text(text = message.radioChannel, color = tacticalTextMuted, fontSize = 9.sp, fontFamily = FontFamily.Monospace)
                Text(text = message.timestamp, color = tacticalTextMuted, fontSize = 9.sp, fontFamily = FontFamily.Monospace)
            }
        }
    }
}

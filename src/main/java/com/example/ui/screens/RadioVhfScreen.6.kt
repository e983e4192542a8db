package com.example.ui.screens

import android.content.Context
import android.view.MotionEvent
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.example.ui.components.TacticalCard
import com.example.ui.theme.tacticalAmberWarning
import com.example.ui.viewmodel.TacticalSecurityViewModel

// This excerpt holds the push-to-talk touch handler and the quick-reply actions
// of the VHF radio screen, plus the supervisor control panel item.
// Members used here but declared in other parts of the file:
//   private fun selectedOperator(operatorState: State<TacticalOperator>): TacticalOperator
//   private fun selectedRole(roleState: State<UserRole>): UserRole
//   @Composable fun supervisorPanelBody(model: TacticalSecurityViewModel, operatorState: State<TacticalOperator>, roleState: State<UserRole>, context: Context, sharedState: State<*>, draftState: MutableState<*>, column: ColumnScope)

// Starts transmitting on press, stops on release or cancel; other touch actions are not consumed.
private fun onPttTouch(
    model: TacticalSecurityViewModel,
    operatorState: State<TacticalOperator>,
    roleState: State<UserRole>,
    motionEvent: MotionEvent
): Boolean {
    // Returning true on ACTION_DOWN keeps the later UP or CANCEL of the same gesture coming to
    // this handler. If the press were not consumed, the release would never reach it and the
    // transmission would not stop.
    return when (motionEvent.action) {
        MotionEvent.ACTION_DOWN -> {
            // The operator is read from its state at press time. Stop reads it again, so the two
            // calls only match if the selection is unchanged while the button is held.
            model.startPttTransmission(
                selectedOperator(operatorState).fullName,
                selectedOperator(operatorState).userId
            )
            true
        }
        // CANCEL is handled like a release, so a gesture that ends without a normal lift still
        // closes the transmission.
        MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
            model.stopPttTransmission(
                selectedOperator(operatorState).fullName,
                selectedOperator(operatorState).userId,
                selectedRole(roleState).title
            )
            true
        }
        else -> false
    }
}

/**
 * Each quick reply is a whole transmission in one call: start and stop back to back. The fixed
 * text goes to stop along with the role title.
 */
private fun sendQapReply(
    model: TacticalSecurityViewModel,
    operatorState: State<TacticalOperator>,
    roleState: State<UserRole>
) {
    // Start comes before stop, the same pairing that a press and release make.
    model.startPttTransmission(
        selectedOperator(operatorState).fullName,
        selectedOperator(operatorState).userId
    )
    model.stopPttTransmission(
        selectedOperator(operatorState).fullName,
        selectedOperator(operatorState).userId,
        selectedRole(roleState).title,
        "QAP. Operador a la escucha en sector."
    )
}

private fun send10Four(
    model: TacticalSecurityViewModel,
    operatorState: State<TacticalOperator>,
    roleState: State<UserRole>
) {
    model.startPttTransmission(
        selectedOperator(operatorState).fullName,
        selectedOperator(operatorState).userId
    )
    model.stopPttTransmission(
        selectedOperator(operatorState).fullName,
        selectedOperator(operatorState).userId,
        selectedRole(roleState).title,
        "10-4 central, recibido conforme."
    )
}

private fun sendSectorCovered(
    model: TacticalSecurityViewModel,
    operatorState: State<TacticalOperator>,
    roleState: State<UserRole>
) {
    model.startPttTransmission(
        selectedOperator(operatorState).fullName,
        selectedOperator(operatorState).userId
    )
    model.stopPttTransmission(
        selectedOperator(operatorState).fullName,
        selectedOperator(operatorState).userId,
        selectedRole(roleState).title,
        "Puesto cubierto sin novedades."
    )
}

private fun requestSupport(
    model: TacticalSecurityViewModel,
    operatorState: State<TacticalOperator>,
    roleState: State<UserRole>
) {
    model.startPttTransmission(
        selectedOperator(operatorState).fullName,
        selectedOperator(operatorState).userId
    )
    model.stopPttTransmission(
        selectedOperator(operatorState).fullName,
        selectedOperator(operatorState).userId,
        selectedRole(roleState).title,
        "\uD83D\uDEA8 SOLICITO APOYO INMEDIATO EN MI SECTOR."
    )
}

@Composable
private fun LazyItemScope.supervisorPanelItem(
    model: TacticalSecurityViewModel,
    operatorState: State<TacticalOperator>,
    roleState: State<UserRole>,
    context: Context,
    sharedState: State<*>,
    draftState: MutableState<*>
) {
    TacticalCard(
        title = "Panel de Control de Radio (Supervisor / SOC)",
        badgeText = "NIVEL ADMIN",
        accentColor = tacticalAmberWarning
    ) {
        // `this` is the card's content scope, passed on as the column the panel body lays itself
        // out in.
        supervisorPanelBody(model, operatorState, roleState, context, sharedState, draftState, this)
    }
}

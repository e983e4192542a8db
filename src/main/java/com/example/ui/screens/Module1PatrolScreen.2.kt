package com.example.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color
import com.example.ui.components.TacticalCard
import com.example.ui.viewmodel.TacticalSecurityViewModel

// This file holds one section of the Module 1 patrol screen: the lazy list content and the
// guard card it builds. The helpers below are declared in the other sections and are used here:
//   @Composable internal fun ColumnScope.guardCardBody(alertState: State<*>, dismissState: MutableState<*>, accentColor: Color, zoneState: State<*>, patrolState: State<*>, gpsState: State<GpsLocationData>, routeState: State<*>)
//   @Composable internal fun LazyItemScope.gpsStatusItem(gpsState: State<GpsLocationData>, alertState: State<*>, routeState: State<*>)
//   @Composable internal fun LazyItemScope.secondaryItem(noticeState: MutableState<*>, noticeDismissState: MutableState<*>)
//   @Composable internal fun LazyItemScope.actionItem(rosterState: State<*>, rosterSelectState: State<*>, model: TacticalSecurityViewModel)
//   @Composable internal fun LazyItemScope.logItem(logsState: State<List<PatrolLog>>)
//   @Composable internal fun LazyItemScope.patrolHeaderItem()
//   private fun patrolLogsOf(state: State<List<PatrolLog>>): List<PatrolLog>
//   private fun gpsLocationOf(state: State<GpsLocationData>): GpsLocationData
private fun setFirstToggle(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun isFirstToggle(state: MutableState<Boolean>): Boolean = state.value
private fun isSecondToggle(state: MutableState<Boolean>): Boolean = state.value
private fun setSecondToggle(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun isThirdToggle(state: MutableState<Boolean>): Boolean = state.value
private fun setThirdToggle(state: MutableState<Boolean>, value: Boolean) { state.value = value }

/**
 * Adds the patrol items to scope in a fixed order: header, guard card, GPS status (only while
 * locked), notice, actions, log item, then one card per log. None of the items has a key, so each
 * is identified by its position.
 */
internal fun addPatrolItems(
    moduleTitle: String,
    moduleAccentColor: Color,
    alertState: State<*>,
    dismissState: MutableState<*>,
    zoneState: State<*>,
    patrolState: State<*>,
    gpsState: State<GpsLocationData>,
    routeState: State<*>,
    noticeState: MutableState<*>,
    noticeDismissState: MutableState<*>,
    rosterState: State<*>,
    rosterSelectState: State<*>,
    viewModel: TacticalSecurityViewModel,
    logsState: State<List<PatrolLog>>,
    scope: LazyListScope
) {
    scope.item {
        patrolHeaderItem()
    }

    scope.item {
        TacticalCard(
            title = "Guardia y posición",
            subtitle = moduleTitle,
            accentColor = moduleAccentColor
        ) {
            // moduleAccentColor is passed to both the card and its body, so the two share one
            // accent color.
            guardCardBody(alertState, dismissState, moduleAccentColor, zoneState, patrolState, gpsState, routeState)
        }
    }

    // The GPS status item is only listed while the GPS fix is locked
    if (gpsLocationOf(gpsState).isGpsLocked) {
        // Because this item comes and goes with the GPS lock, every item after it moves by one
        // position when the lock changes.
        scope.item {
            gpsStatusItem(gpsState, alertState, routeState)
        }
    }

    scope.item {
        secondaryItem(noticeState, noticeDismissState)
    }

    scope.item {
        actionItem(rosterState, rosterSelectState, viewModel)
    }

    scope.item {
        logItem(logsState)
    }

    // Each log gets its own PatrolLogCard, placed after the log item. An empty log list adds no
    // cards.
    scope.items(patrolLogsOf(logsState)) { log ->
        PatrolLogCard(log = log)
    }
}

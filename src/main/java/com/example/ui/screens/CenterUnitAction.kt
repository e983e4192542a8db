/*
 * Click handler object that first selects one tracked unit in the view model, then shows a short
 * toast naming that unit's callsign through the captured context.
 */
package com.example.ui.screens

import android.content.Context
import android.widget.Toast

import com.example.service.TrackedUnit
import com.example.ui.viewmodel.TacticalSecurityViewModel

class CenterUnitAction(
    private val viewModel: TacticalSecurityViewModel,
    private val unit: TrackedUnit,
    private val context: Context
) : () -> Unit {
    override operator fun invoke() {
        viewModel.selectTrackedFleetUnit(unit)
        Toast.makeText(context, "Centrado en ${unit.callsign}", Toast.LENGTH_SHORT).show()
    }
}

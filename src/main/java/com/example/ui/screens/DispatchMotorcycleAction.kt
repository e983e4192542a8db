/*
 * Click handler object that asks the view model to dispatch a motorcycle, keyed by the unit's id,
 * to a fixed sector name, then confirms with a short toast.
 */
package com.example.ui.screens

import android.content.Context
import android.widget.Toast

import com.example.service.TrackedUnit
import com.example.ui.viewmodel.TacticalSecurityViewModel

class DispatchMotorcycleAction(
    private val viewModel: TacticalSecurityViewModel,
    private val unit: TrackedUnit,
    private val context: Context
) : () -> Unit {
    override operator fun invoke() {
        viewModel.dispatchMotorcycleToSector(unit.unitId, "Sector Perímetro Norte")
        Toast.makeText(context, "Móvil despachado a Sector Norte", Toast.LENGTH_SHORT).show()
    }
}

package com.example.ui.screens

import android.content.Context
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.FragmentActivity
import com.example.model.AccessCategory
import com.example.ui.components.borderStroke
import com.example.ui.theme.tacticalAmberWarning
import com.example.ui.theme.tacticalBlueDark
import com.example.ui.theme.tacticalBluePrimary
import com.example.ui.theme.tacticalCardBorder
import com.example.ui.theme.tacticalCardSurface
import com.example.ui.theme.tacticalCyanAccent
import com.example.ui.theme.tacticalDarkRed
import com.example.ui.theme.tacticalRedAlert
import com.example.ui.theme.tacticalTextSecondary
import com.example.ui.viewmodel.TacticalSecurityViewModel

// Card content of the access screen: category chips, visitor input fields,
// highlight and error boxes, and the authorize button.
@Composable
fun ColumnScope.Module2AccessScreenCardContent(
    model: TacticalSecurityViewModel,
    context: Context,
    dniState: State<String>,
    phoneState: State<String>,
    nameState: State<String>,
    emailState: State<String>,
    errorState: State<String?>,
    categoryState: MutableState<AccessCategory>,
    extraState: MutableState<String>,
    maintenanceState: MutableState<String>,
    highlightState: MutableState<Boolean>,
    resultState: MutableState<String?>,
    statusState: MutableState<String?>,
) {
    Text(
        text = "CATEGORÍA DE INGRESO:",
        fontSize = 10.sp,
        color = tacticalTextSecondary,
        fontWeight = FontWeight.Bold,
        fontFamily = FontFamily.Monospace,
    )
    Spacer(Modifier.height(4.dp))
    // Horizontal scrolling keeps every chip reachable when they are wider than the card.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Chips follow the declaration order of AccessCategory, one per constant.
        AccessCategory.values().forEach { cat ->
            val selected = selectedCategory(categoryState) == cat
            // Keyed on cat so each chip keeps the same click lambda across recompositions. Tapping
            // a chip hands the category and the shared holder to onCategorySelected.
            val hasButton = remember(cat) { { onCategorySelected(cat, categoryState) } }
            androidx.compose.material3.FilterChip(
                selected = selected,
                onClick = hasButton,
                label = { categoryChipLabel(cat, selected) },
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

    // An amber notice box appears only for OBRA_CONSTRUCCION. It draws a tinted frame with no
    // content inside.
    if (selectedCategory(categoryState) == AccessCategory.OBRA_CONSTRUCCION) {
        Spacer(Modifier.height(8.dp))
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(8.dp),
            color = tacticalAmberWarning.copy(alpha = 0.15f),
            border = borderStroke(tacticalAmberWarning),
        ) {
        }
    }

    Spacer(Modifier.height(10.dp))

    // DNI input
    val currentDni = dniValue(dniState)
    // Any non-null error turns the DNI border red whether or not the field has focus. An
    // empty-string error still counts.
    val hasError = errorMessage(errorState)
    // Keyed on model, so the handler is rebuilt only when a different view model is passed in.
    val dniHasButton = remember(model) { { value: String -> onDniChanged(model, value) } }
    // Uses a numeric keyboard. The test tag lets UI tests find this field.
    OutlinedTextField(
        value = currentDni,
        onValueChange = dniHasButton,
        modifier = Modifier.fillMaxWidth().testTag("visitor_dni_input"),
        label = { },
        keyboardOptions = androidx.compose.foundation.text.KeyboardOptions(keyboardType = androidx.compose.ui.text.input.KeyboardType.Number),
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = Color.White,
            unfocusedTextColor = Color.White,
            focusedBorderColor = if (hasError != null) tacticalRedAlert else tacticalCyanAccent,
            unfocusedBorderColor = if (hasError != null) tacticalRedAlert else tacticalCardBorder,
        ),
    )

    Spacer(Modifier.height(8.dp))

    val currentPhone = phoneValue(phoneState)
    val phoneHasButton = remember(model) { { value: String -> onPhoneChanged(model, value) } }
    OutlinedTextField(
        value = currentPhone,
        onValueChange = phoneHasButton,
        modifier = Modifier.fillMaxWidth(),
        label = { },
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = Color.White,
            unfocusedTextColor = Color.White,
            focusedBorderColor = tacticalCyanAccent,
            unfocusedBorderColor = tacticalCardBorder,
        ),
    )

    Spacer(Modifier.height(8.dp))

    // Name and email share one row. Equal weights split its width evenly between them.
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
        val currentName = nameValue(nameState)
        val nameHasButton = remember(model) { { value: String -> onNameChanged(model, value) } }
        OutlinedTextField(
            value = currentName,
            onValueChange = nameHasButton,
            modifier = Modifier.weight(1f),
            label = { },
            colors = OutlinedTextFieldDefaults.colors(
                focusedTextColor = Color.White,
                unfocusedTextColor = Color.White,
                focusedBorderColor = tacticalCyanAccent,
                unfocusedBorderColor = tacticalCardBorder,
            ),
        )
        val currentEmail = emailValue(emailState)
        val emailHasButton = remember(model) { { value: String -> onEmailChanged(model, value) } }
        OutlinedTextField(
            value = currentEmail,
            onValueChange = emailHasButton,
            modifier = Modifier.weight(1f),
            label = { },
            colors = OutlinedTextFieldDefaults.colors(
                focusedTextColor = Color.White,
                unfocusedTextColor = Color.White,
                focusedBorderColor = tacticalCyanAccent,
                unfocusedBorderColor = tacticalCardBorder,
            ),
        )
    }

    // The extra field shows for every category except VISITA_PROPIETARIO.
    if (selectedCategory(categoryState) != AccessCategory.VISITA_PROPIETARIO) {
        Spacer(Modifier.height(8.dp))
        val currentExtra = extraValue(extraState)
        // With no keys, the lambda is built once for this call site and always writes into the
        // extraState holder captured then.
        val extraHasButton = remember { { value: String -> onExtraChanged(extraState, value) } }
        OutlinedTextField(
            value = currentExtra,
            onValueChange = extraHasButton,
            modifier = Modifier.fillMaxWidth(),
            label = { },
            colors = OutlinedTextFieldDefaults.colors(
                focusedTextColor = Color.White,
                unfocusedTextColor = Color.White,
                focusedBorderColor = tacticalCyanAccent,
                unfocusedBorderColor = tacticalCardBorder,
            ),
        )
    }

    // The maintenance field shows for only two categories: OBRA_CONSTRUCCION and
    // MANTENIMIENTO_SERVICIO.
    if (selectedCategory(categoryState) == AccessCategory.OBRA_CONSTRUCCION || selectedCategory(categoryState) == AccessCategory.MANTENIMIENTO_SERVICIO) {
        Spacer(Modifier.height(8.dp))
        val currentMaintenance = maintenanceValue(maintenanceState)
        // Like the extra field, this lambda is built once and keeps writing into the
        // maintenanceState holder captured at that time.
        val maintenanceHasButton = remember { { value: String -> onMaintenanceChanged(maintenanceState, value) } }
        OutlinedTextField(
            value = currentMaintenance,
            onValueChange = maintenanceHasButton,
            modifier = Modifier.fillMaxWidth(),
            label = { },
            placeholder = { },
            colors = OutlinedTextFieldDefaults.colors(
                focusedTextColor = Color.White,
                unfocusedTextColor = Color.White,
                focusedBorderColor = tacticalCyanAccent,
                unfocusedBorderColor = tacticalCardBorder,
            ),
        )
    }

    // Highlight box
    Spacer(Modifier.height(10.dp))
    // When highlightState is true, the box switches to a dark red fill at 20% alpha with an amber
    // border.
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(8.dp),
        color = if (highlighted(highlightState)) tacticalDarkRed.copy(alpha = 0.2f) else tacticalCardSurface,
        border = borderStroke(if (highlighted(highlightState)) tacticalAmberWarning else tacticalCardBorder),
    ) {
        highlightedBoxContent(highlightState)
    }

    // Error message box
    if (errorMessage(errorState) != null) {
        // This box and its spacer appear only while an error is present, so the layout below
        // shifts down.
        Spacer(Modifier.height(12.dp))
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(8.dp),
            color = tacticalDarkRed.copy(alpha = 0.3f),
            border = borderStroke(tacticalRedAlert),
        ) {
            redAlertContent(errorState)
        }
    }

    Spacer(Modifier.height(14.dp))

    // Authorize button
    val activity = context as? FragmentActivity
    // The keys cover the input states, context and activity, so a new activity yields a fresh
    // lambda. categoryState, extraState, maintenanceState and the other holders are captured as
    // objects, and their values are read only when the button is tapped.
    val hasButton = remember(model, dniState, phoneState, nameState, emailState, context, activity, errorState) {
        {
            // activity is null when context is not a FragmentActivity. It is passed on as null
            // rather than stopping the click here.
            onAuthorizeClick(activity, model, context, categoryState, dniState, phoneState, nameState, resultState, extraState, emailState, highlightState, maintenanceState, statusState, errorState)
        }
    }
    // The button turns red while an error is shown. It stays clickable in that state.
    Button(
        onClick = hasButton,
        modifier = Modifier
            .fillMaxWidth()
            .height(54.dp)
            .testTag("single_tap_authorize_btn"),
        shape = RoundedCornerShape(12.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = if (errorMessage(errorState) != null) tacticalRedAlert else tacticalBluePrimary,
        ),
    ) {
        authorizeButtonLabel(errorState)
    }
}

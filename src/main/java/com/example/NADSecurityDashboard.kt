/*
 * Root Compose screen for the app: it collects view-model and license flows as state and picks
 * exactly one top-level view on each recomposition. Until the biometric gate reports success, only
 * that gate shows. After it, a full-screen panic alert, then the stealth blackout, then the vest
 * lock overlay each replace everything beneath, in that priority. Otherwise a scaffold shows the
 * header, the dead-man bar, the module navigation bar and a crossfaded module screen. A
 * country-license check runs once on entry and then every six hours.
 */
package com.example

import androidx.compose.animation.Crossfade
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.data.sync.LicenciaCountry
import com.example.ui.components.ActivacionCountryDialog
import com.example.ui.components.TacticalDeadManHudBar
import com.example.ui.components.TacticalHeader
import com.example.ui.components.TacticalModuleNavigationBar
import com.example.ui.components.TacticalVestLockOverlay
import com.example.ui.screens.BiometricAuthGateScreen
import com.example.ui.screens.FieldControlScreen
import com.example.ui.screens.FullScreenPanicAlertScreen
import com.example.ui.screens.Module1PatrolScreen
import com.example.ui.screens.Module2AccessScreen
import com.example.ui.screens.Module3VipShieldScreen
import com.example.ui.screens.Module4ConvoyScreen
import com.example.ui.screens.Module5IntelligenceScreen
import com.example.ui.screens.MotorcyclePatrolScreen
import com.example.ui.screens.RadioVhfScreen
import com.example.ui.screens.SecurityMatrixScreen
import com.example.ui.screens.SocCommandCenterScreen
import com.example.ui.screens.StealthBlackoutOverlay
import com.example.ui.screens.SupervisionManagementScreen
import com.example.ui.screens.TacticalCameraScreen
import com.example.ui.theme.tacticalDarkBackground
import com.example.ui.viewmodel.TacticalModule
import com.example.ui.viewmodel.TacticalSecurityViewModel
import kotlinx.coroutines.delay

/**
 * Takes the view model from viewModel() by default, so each module screen below receives the same
 * shared instance.
 */
@Composable
fun NADSecurityDashboard(model: TacticalSecurityViewModel = viewModel()) {
    // Estado local de autenticación
    var isAuthenticated by remember { mutableStateOf(false) }

    // Every flow is collected before any early return, so a change in any of them recomposes this
    // function and can switch which branch is shown.
    val currentModule by model.currentModule.collectAsState()
    val isEmergencyActive by model.isEmergencyActive.collectAsState()
    val isDuressSilentActive by model.isDuressSilentActive.collectAsState()
    val isDeadManWarning by model.isDeadManWarning.collectAsState()
    val deadManSecondsRemaining by model.deadManSecondsRemaining.collectAsState()
    val isCloudSyncOnline by model.isCloudSyncOnline.collectAsState()
    val pendingOfflineCount by model.pendingOfflineCount.collectAsState()
    val isStealthMode by model.isStealthMode.collectAsState()
    val isFullScreenPanicVisible by model.isFullScreenPanicVisible.collectAsState()
    val bodycamState by model.bodycamState.collectAsState()
    // License state comes from the LicenciaCountry object rather than the view model, so it lives
    // outside this screen's view model.
    val licencia by LicenciaCountry.estado.collectAsState()
    val mostrarActivacion by LicenciaCountry.mostrarActivacion.collectAsState()

    // Licencia por país: verificar al abrir la sesión y cada 6 horas.
    LaunchedEffect(Unit) {
        // This effect is started before the authentication gate returns, so the first check runs
        // even while the gate is still showing. Keyed on Unit, it survives recompositions and is
        // cancelled only when this composable leaves composition.
        LicenciaCountry.verificar()
        while (true) {
            // 6 * 60 * 60 * 1000 = 21,600,000 ms, which is six hours between checks.
            delay(6 * 60 * 60 * 1000L)
            LicenciaCountry.verificar()
        }
    }
    
    // Si no está autenticado, mostrar la pantalla de validación biométrica
    if (!isAuthenticated) {
        // isAuthenticated is held with remember, not remember-saveable, so if this composable
        // leaves composition and comes back, it starts at false and the gate shows again.
        BiometricAuthGateScreen(
            onAuthenticated = { isAuthenticated = true }
        )
        // Returning here skips every overlay and the scaffold below until onAuthenticated flips
        // the flag.
        return
    }

    // Estado de Pánico a pantalla completa
    if (isFullScreenPanicVisible) {
        // The overlay checks run in a fixed order. If panic and stealth are both true, only the
        // panic screen shows, and the blackout appears once onDismissPanic sets the panic flag to
        // false.
        FullScreenPanicAlertScreen(
            model = model,
            onDismissPanic = { model.setFullScreenPanicVisible(false) }
        )
        return
    }

    // Capa de oscurecimiento absoluto (Stealth Blackout Overlay)
    if (isStealthMode) {
        // Exits stealth through model.toggleStealthMode(); the header below enters it through
        // toggleStealthBlackout().
        StealthBlackoutOverlay(
            onDisableStealthMode = { model.toggleStealthMode() }
        )
        return
    }

    if (bodycamState.isVestLockScreenActive) {
        // Shutdown stops the bodycam procedure first and only then clears the lock, so the overlay
        // stays up until both calls have been made.
        TacticalVestLockOverlay(
            state = bodycamState,
            onUnlock = { model.toggleVestLock(false) },
            onShutdown = {
                model.stopBodycamProcedure()
                model.toggleVestLock(false)
            }
        )
        return
    }

    // Aviso de activación de la licencia del país. Solo se muestra cuando no está activo
    // el pánico a pantalla completa, el modo sigilo ni el bloqueo de chaleco.
    if (mostrarActivacion) {
        // No return follows, so the dialog is drawn on top of the scaffold rather than replacing
        // it.
        ActivacionCountryDialog(onCerrar = { LicenciaCountry.posponerActivacion() })
    }

    Scaffold(
        modifier = Modifier
            .fillMaxSize()
            .background(tacticalDarkBackground),
        topBar = {
            Column(modifier = Modifier.fillMaxWidth().statusBarsPadding()) {
                // Si la licencia está suspendida, se avisa; el guardia sigue viendo el panel.
                if (licencia.suspendida) {
                    // ifBlank substitutes the fallback text when the message is empty or only
                    // whitespace. The banner sits above the header inside the same column.
                    Text(
                        text = "Licencia suspendida: ${licencia.mensaje.ifBlank { "consultá con tu empresa." }} Contactá a tu empresa. El pánico, la coacción y el hombre muerto siguen llegando al panel.",
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(Color(0xFFB71C1C))
                            .padding(horizontal = 12.dp, vertical = 8.dp),
                        color = Color.White,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
                // Collected inside the topBar slot, so a change of operator recomposes only this
                // slot.
                val opName = model.operator.collectAsState().value.fullName
                // When the operator name equals the placeholder "Guardia sin identificar", the
                // label is empty; any other name is shown as "GUARDIA: name".
                TacticalHeader(
                    isEmergencyActive = isEmergencyActive,
                    isDuressSilentActive = isDuressSilentActive,
                    isDeadManWarning = isDeadManWarning,
                    isCloudSyncOnline = isCloudSyncOnline,
                    pendingOfflineCount = pendingOfflineCount,
                    onToggleStealth = { model.toggleStealthBlackout() },
                    onToggleSync = { model.toggleCloudSync() },
                    currentOperatorLabel = if (opName == "Guardia sin identificar") "" else "GUARDIA: $opName"
                )
                
                // The bar receives the remaining seconds and the warning flag collected above, and
                // confirming the heartbeat is delegated to the view model.
                TacticalDeadManHudBar(
                    deadManSecondsRemaining = deadManSecondsRemaining,
                    isDeadManWarning = isDeadManWarning,
                    onConfirmHeartbeat = { model.confirmDeadManHeartbeat() }
                )
            }
        },
        bottomBar = {
            TacticalModuleNavigationBar(
                currentModule = currentModule,
                onSelectModule = { model.selectModule(it) }
            )
        },
        containerColor = tacticalDarkBackground
    ) { innerPadding ->
        // Contenedor de navegación de las pantallas de los Módulos Tácticos
        Crossfade(
            targetState = currentModule,
            modifier = Modifier.fillMaxSize().padding(innerPadding),
            label = "module_crossfade"
        ) { targetModule ->
            when (targetModule) {
                // Crossfade animates from the old to the new screen whenever currentModule
                // changes. Each branch passes the same model, so every module reads and writes
                // shared state.
                TacticalModule.SUPERVISION -> SupervisionManagementScreen(model)
                TacticalModule.PATROL -> Module1PatrolScreen(model)
                TacticalModule.ACCESS -> Module2AccessScreen(model)
                TacticalModule.VIP_SHIELD -> Module3VipShieldScreen(model)
                TacticalModule.MOTORISTA -> MotorcyclePatrolScreen(model)
                TacticalModule.CONVOY -> Module4ConvoyScreen(model)
                TacticalModule.INTELLIGENCE -> Module5IntelligenceScreen(model)
                TacticalModule.SOC_DASHBOARD -> SocCommandCenterScreen(model)
                TacticalModule.RADIO_VHF -> RadioVhfScreen(model)
                TacticalModule.CAMERA_TACTICAL -> TacticalCameraScreen(model)
                TacticalModule.SECURITY_MATRIX -> SecurityMatrixScreen(model)
                TacticalModule.FIELD_CONTROL -> FieldControlScreen(model)
            }
        }
    }
}

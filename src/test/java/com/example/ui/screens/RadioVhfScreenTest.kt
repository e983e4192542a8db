/*
 * Exercises the VHF radio screen: tuning a channel, push-to-talk, muting and a global voice alert,
 * each checked against the ViewModel's radio state and history. The screen gets a test tag on its
 * modifier, and that node is used as the scroll container to reach tagged controls. Push-to-talk
 * is driven by raw touch down and up, so transmission state can be read while the button is held.
 */
package com.example.ui.screens

import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ApplicationProvider
import com.example.NadSecurityApplication
import com.example.resetAppSingletons
import com.example.ui.viewmodel.TacticalSecurityViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class RadioVhfScreenTest {
    @get:Rule val rule = createComposeRule()
    private val app = ApplicationProvider.getApplicationContext<NadSecurityApplication>()
    private lateinit var vm: TacticalSecurityViewModel

    @Before fun setUp() {
        resetAppSingletons()
        vm = TacticalSecurityViewModel(app)
        // The tag only works for scrolling if the screen applies this modifier to its scrollable
        // container.
        rule.setContent { RadioVhfScreen(vm, Modifier.testTag("radio")) }
    }

    /**
     * Scrolling to the tag brings a not yet composed item into the tree before it is found by tag.
     */
    private fun scrollTo(tag: String) = rule.onNodeWithTag("radio").performScrollToNode(hasTestTag(tag))

    @Test fun tunesAChannel() {
        // The first scroll composes the item; performScrollTo then brings it fully into view for
        // the click.
        scrollTo("channel_item_CH-02")
        rule.onNodeWithTag("channel_item_CH-02").performScrollTo().performClick()
        assertEquals("CH-02", vm.vhfCurrentChannel.value.id)
        // Tuning CH-02 shows its frequency, 156.300.
        rule.onNodeWithText("156.300").assertExists()
    }

    @Test fun pushToTalkLandsInTheHistory() {
        scrollTo("radio_ptt_main_button")
        // A press with no release holds the button, so transmission is on only while it is held.
        rule.onNodeWithTag("radio_ptt_main_button").performTouchInput { down(center) }
        assertTrue(vm.vhfIsTransmitting.value)
        // Releasing ends the transmission and writes exactly one history entry.
        rule.onNodeWithTag("radio_ptt_main_button").performTouchInput { up() }
        assertFalse(vm.vhfIsTransmitting.value)
        val tx = vm.vhfTransmissionHistory.value.single()
        // CH-01 is the channel tuned at start.
        assertEquals("CH-01", tx.channelId)
        assertEquals(vm.operator.value.fullName, tx.senderName)
        assertEquals(vm.currentRole.value.title, tx.senderRole)
    }

    @Test fun mutesTheTunedChannel() {
        scrollTo("btn_mute_channel")
        rule.onNodeWithTag("btn_mute_channel").performClick()
        // Muting adds the tuned channel's id to the muted set.
        assertEquals(setOf("CH-01"), vm.vhfMutedChannelIds.value)
        assertTrue(vm.vhfIsChannelMuted.value)
        assertEquals("Canal CH-01 silenciado", ShadowToast.getTextOfLatestToast())
        rule.onNodeWithText("DESILENCIAR").assertExists()
    }

    @Test fun broadcastsAVoiceAlertToAll() {
        scrollTo("btn_global_alert_broadcast")
        rule.onNodeWithTag("btn_global_alert_broadcast").performClick()
        rule.onNodeWithTag("radio_broadcast_input").performTextInput("Cierre de portones en sector norte")
        rule.onNodeWithText("ENVIAR ALERTA").performClick()
        // first() is the broadcast just sent.
        val tx = vm.vhfTransmissionHistory.value.first()
        assertEquals("ALERTA_GLOBAL", tx.priority)
        assertEquals("Cierre de portones en sector norte", tx.transcript)
        assertEquals(vm.operator.value.fullName, tx.senderName)
        // Sending closes the alert dialog.
        rule.onNodeWithTag("radio_broadcast_input").assertDoesNotExist()
    }
}

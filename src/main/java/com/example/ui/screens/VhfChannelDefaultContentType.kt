/*
 * Content type function that returns null for every item it receives.
 */
package com.example.ui.screens

import kotlin.jvm.internal.Lambda

object VhfChannelDefaultContentType : Lambda<Void?>(1), Function1<Any?, Void?> {
    override fun invoke(it: Any?): Void? {
        return null
    }
}

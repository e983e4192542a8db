package com.example.ui.screens

import kotlin.jvm.internal.Lambda

/**
 * Ignores its argument and always returns null for every item.
 */
object `SupervisionManagementScreenKt$SupervisionManagementScreen$lambda$125$lambda$124$$inlined$items$default$21` : Lambda<Void?>(1), Function1<Any?, Void?> {
    override fun invoke(it: Any?): Void? {
        return null
    }
}

package com.example.ui.screens

import kotlin.jvm.internal.Lambda

class PostItemKey(private val key: Function1<Any?, Any?>, private val items: List<Any?>) : Lambda<Any?>(1), Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        // Looks up the item at index, then returns key's result for it.
        return key(items[index])
    }
}

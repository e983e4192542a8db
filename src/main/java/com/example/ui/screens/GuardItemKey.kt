/*
 * Turns an item key function into an index one; an out-of-range index throws.
 */
package com.example.ui.screens

internal class GuardItemKey(private val key: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? { override fun invoke(index: Int): Any? = key(items[index]) }

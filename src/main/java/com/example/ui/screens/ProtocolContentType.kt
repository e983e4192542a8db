/*
 * Gives content type by index by passing items[index] to the item-based function.
 */
package com.example.ui.screens

internal class ProtocolContentType(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? { override fun invoke(index: Int): Any? = contentType(items[index]) }

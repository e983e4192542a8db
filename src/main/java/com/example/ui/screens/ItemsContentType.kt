/*
 * Wraps a per-item content-type function so it can be called by list index.
 */
package com.example.ui.screens

internal class ItemsContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}

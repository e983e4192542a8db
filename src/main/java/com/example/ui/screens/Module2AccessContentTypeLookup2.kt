package com.example.ui.screens

/**
 * Content type is contentType(items[index]) and may be null; index must be in range.
 */
class Module2AccessContentTypeLookup2(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}

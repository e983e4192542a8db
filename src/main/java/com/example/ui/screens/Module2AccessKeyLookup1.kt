package com.example.ui.screens

/**
 * Key for a position is key(items[index]); out-of-range index throws IndexOutOfBoundsException.
 */
class Module2AccessKeyLookup1(
    private val key: (Any?) -> Any,
    private val items: List<*>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key(items[index])
}

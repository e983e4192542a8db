/*
 * Returns null for any item, so every item shares one content type.
 */
package com.example.ui.screens

internal object HandoverDefaultContentType : (Any?) -> Nothing? { override fun invoke(it: Any?): Nothing? = null }

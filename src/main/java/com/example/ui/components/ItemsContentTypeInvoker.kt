/*
 * Adapts an item-based content-type function to index lookup: invoke fetches items[index] and
 * passes it on, so an out-of-range index throws.
 */
package com.example.ui.components

import kotlin.jvm.internal.Lambda

class ItemsContentTypeInvoker(
                        private val contentType: (Any?) -> Any?,
                        private val items: List<Any?>,
                    ) : Lambda<Any?>(1), (Int) -> Any? {
                        override fun invoke(index: Int): Any? =
                            contentType(items[index])
                    }

package com.example.ui.components

import kotlin.jvm.internal.Lambda

// Default content type: every item maps to null.
object ItemsContentTypeDefault : Lambda<Any?>(1), (Any?) -> Any? {
                                /**
                                 * The item is ignored, so the result never depends on list
                                 * contents.
                                 */
                                override fun invoke(item: Any?): Any? {
                                    return null
                                }
                            }

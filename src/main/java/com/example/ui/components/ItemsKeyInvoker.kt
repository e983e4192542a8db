package com.example.ui.components

import kotlin.jvm.internal.Lambda

/** Maps an item index to the key of the item at that index. */
                    class ItemsKeyInvoker(
                        private val key: (Any?) -> Any?,
                        private val items: List<Any?>,
                    ) : Lambda<Any?>(1), (Int) -> Any? {
                        /**
                         * An index outside items throws, so callers must size indices from this
                         * same list.
                         */
                        override fun invoke(index: Int): Any? =
                            key(this.items[index])
                    }

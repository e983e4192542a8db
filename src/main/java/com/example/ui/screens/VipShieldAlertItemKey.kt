package com.example.ui.screens

// Maps a list position to the key of the item at that position.
class VipShieldAlertItemKey(
  private val key: (Any?) -> Any?,
  private val items: List<*>,
) : Function1<Int, Any?> {
  /**
   * Position must be within items, or the lookup throws IndexOutOfBoundsException.
   */
  override fun invoke(it: Int): Any? {
    return key(items[it])
  }
}

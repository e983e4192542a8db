package com.example.ui.screens

// Maps a list position to the content type of the item at that position.
class VipShieldAlertContentType(
  private val contentType: (Any?) -> Any?,
  private val items: List<*>,
) : Function1<Int, Any?> {
  /**
   * Position must be within items; contentType receives the item, never the index.
   */
  override fun invoke(it: Int): Any? {
    return contentType(items[it])
  }
}

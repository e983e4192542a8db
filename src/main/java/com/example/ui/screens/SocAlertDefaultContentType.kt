package com.example.ui.screens

// Default content type for list items: none.
object SocAlertDefaultContentType : Function1<Any?, Nothing?> {
  /**
   * Returning null gives every item the same, shared content type.
   */
  override fun invoke(it: Any?): Nothing? {
    return null
  }
}

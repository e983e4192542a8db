package com.example.ui.screens

/**
 * Ignores its argument and always returns null, whatever is passed.
 */
object PatrolDefaultKey : Function1<Any?, Nothing?> {
    override fun invoke(index: Any?): Nothing? = null
}

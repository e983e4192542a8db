/*
 * Defines the two alternative modes a field view can be set to.
 */
package com.example.ui.screens

enum class FieldViewMode {
    NATIVE_COMPOSE,
    NAI_CORE_PWA
}

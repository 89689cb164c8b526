/*
 * Holds one selectable camera entry: id and label, optional network address with credentials, and
 * optional pinned capture settings.
 */
package io.telvalor.field.camera

/**
 * Every field except id and label has a default, so an entry can be built from those two alone.
 */
data class CameraOption(
    val id: String,
    val label: String,
    val isIpCamera: Boolean = false,
    val url: String? = null,
    val username: String? = null,
    val password: String? = null,
    // Optional pinned capture dimensions and frame rate.
    val width: Int? = null,
    val height: Int? = null,
    val fps: Int? = null,
    val scaleTargetWidth: Int? = null,
    val passthrough: Boolean = true,
)

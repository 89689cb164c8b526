package io.telvalor.field.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Reply to a verified password. The version lets a saved session notice later that the broadcast's
 * password changed; null when the server keeps none.
 */
@Serializable
data class VerifyPasswordResponse(
    @SerialName("password_version") val passwordVersion: Int? = null,
)

package io.telvalor.field.data.api

import kotlinx.serialization.Serializable

/** Body of `POST /api/join/verify-password`: checks a password without joining again. */
@Serializable
data class VerifyPasswordRequest(
    val code: String,
    val password: String,
)

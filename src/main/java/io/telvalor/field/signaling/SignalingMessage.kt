package io.telvalor.field.signaling

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * One frame on the signaling WebSocket, both ways: `{"type": ..., "payload": {...}}`. The payload
 * stays raw JSON because its shape depends on the type.
 */
@Serializable
data class SignalingMessage(
    val type: String,
    val payload: JsonElement? = null,
)

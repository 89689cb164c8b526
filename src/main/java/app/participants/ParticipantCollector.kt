package app.participants

import app.state.ListState
import kotlinx.coroutines.CoroutineScope

// Gathers every value emitted by the source and publishes the growing list to the state.
fun collectUpdates(
    source: UpdateSource,
    state: ListState
): suspend CoroutineScope.() -> Unit = {
    val items = ArrayList<Any?>()
    source.updates.collect { item ->
        items.add(item)
        // Each emission publishes a new snapshot copy, so the state never holds the list that
        // keeps growing.
        state.value = items.toList()
    }
}

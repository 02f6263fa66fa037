/*
 * Returns a click handler that stores the pair ("object", furnishing id) in deleting.
 */
package store.tastyplay.roomdesk

import androidx.compose.runtime.MutableState

private fun deleteObjectAction(o: Furnishing, deleting: MutableState<Pair<String, String>?>) =
    { deleting.value = "object" to o.id }

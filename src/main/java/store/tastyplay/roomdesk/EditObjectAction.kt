/*
 * Returns a click handler that puts the furnishing's id in editingId, then switches page to
 * "object-form".
 */
package store.tastyplay.roomdesk

import androidx.compose.runtime.MutableState

private fun editObjectAction(o: Furnishing, editingId: MutableState<String?>, page: MutableState<String>) =
    { editingId.value = o.id; page.value = "object-form" }

/*
 * Returns a click handler that selects the furnishing by id and switches page to "plan".
 */
package store.tastyplay.roomdesk

import androidx.compose.runtime.MutableState

private fun selectObjectAction(o: Furnishing, selected: MutableState<String?>, page: MutableState<String>) =
    { selected.value = o.id; page.value = "plan" }

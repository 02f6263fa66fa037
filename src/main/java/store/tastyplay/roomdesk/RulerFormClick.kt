/*
 * Opens the ruler form by setting editingId to the ruler's id before page becomes "ruler-form".
 */
package store.tastyplay.roomdesk

import androidx.compose.runtime.MutableState

fun RulerFormClick(r: Ruler, editingId: MutableState<String>, page: MutableState<String>) {
            editingId.value=r.id; page.value="ruler-form" }

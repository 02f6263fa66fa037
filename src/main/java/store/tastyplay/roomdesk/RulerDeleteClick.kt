/*
 * Stages the ruler for deletion by writing ("ruler", id) into deleting, removing nothing itself.
 */
package store.tastyplay.roomdesk

import androidx.compose.runtime.MutableState

fun RulerDeleteClick(r: Ruler, deleting: MutableState<Pair<String, String>?>) {
            deleting.value="ruler" to r.id }

/*
 * Renders the lazy-list item at a given index as a full-width card. It looks up the furnishing and
 * hands it, with the project, view model and shared editing, selection, page and delete states, to
 * FurnishingCardContent. The scope argument is unused.
 */
package store.tastyplay.roomdesk

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

/** Full-width card for one furnishing of the project list. */
internal class FurnishingCardSlot(
  private val items: List<Furnishing>,
  private val project: RoomProject,
  private val selected: MutableState<String>,
  private val page: MutableState<String>,
  private val editingId: MutableState<String>,
  private val vm: RoomViewModel,
  private val deleting: MutableState<Pair<String, String>?>,
) : @Composable (LazyItemScope, Int) -> Unit {
  @Composable override fun invoke(scope: LazyItemScope, index: Int) {
    // Throws if index is outside items, so the list's item count must come from this same list.
    val f = items[index]
    Card(Modifier.fillMaxWidth()) {
      FurnishingCardContent(f, project, selected, page, editingId, vm, deleting)
    }
  }
}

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
  private val selected: MutableState<String?>,
  private val page: MutableState<Page>,
  private val editingId: MutableState<String?>,
  private val vm: RoomViewModel,
  private val deleting: MutableState<String?>,
) : LazyItemContent {
  /**
   * Index must be within items; the list captured at construction is read, so a replaced list
   * needs a new slot instance.
   */
  @Composable override fun LazyItemScope.Content(index: Int) {
    val f = items[index]
    Card(Modifier.fillMaxWidth()) {
      // Selection, page, editing and deleting state are shared with the card content, which can
      // change them for the whole list.
      FurnishingCardContent(f, project, selected, page, editingId, vm, deleting)
    }
  }
}

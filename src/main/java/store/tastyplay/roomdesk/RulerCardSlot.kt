/*
 * Renders the ruler at a given index inside a full-width card, following the same per-index lookup
 * as the furnishing cards. The lazy-list scope argument is unused.
 */
package store.tastyplay.roomdesk

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

/** Full-width card for one ruler of the list. */
internal class RulerCardSlot(
  private val items: List<Ruler>,
  private val selected: MutableState<String>,
  private val page: MutableState<String>,
  private val editingId: MutableState<String>,
  private val vm: RoomViewModel,
  private val deleting: MutableState<Pair<String, String>?>,
) : @Composable (LazyItemScope, Int) -> Unit {
  @Composable override fun invoke(scope: LazyItemScope, index: Int) {
    val r = items[index]
    Card(Modifier.fillMaxWidth()) {
      // RulerCardContent(...) builds an object that is then invoked with the card's column scope,
      // rather than being called as a composable directly.
      RulerCardContent(r, selected, page, editingId, vm, deleting)(this)
    }
  }
}

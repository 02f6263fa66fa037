/*
 * Draws one lazy-list row whose entry is a list of kind numbers, with one card per kind. Each card
 * shows a preview furnishing built once per kind. Its remembered click handler receives
 * editingKind, editingId and page. Cards stay disabled while the view model is busy or read-only.
 */
package store.tastyplay.roomdesk

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** One row of furnishing kinds, each shown as a tap card with a 50x50 preview. */
internal class RoomRowSlot(
  private val items: List<List<Int>>,
  private val editingKind: MutableIntState,
  private val editingId: MutableState<String>,
  private val page: MutableState<String>,
  private val vm: RoomViewModel,
) : @Composable (LazyItemScope, Int) -> Unit {
  @Composable override fun invoke(scope: LazyItemScope, index: Int) {
    val rowItems = items[index]
    // equal-width cards, 10dp apart
    Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
      rowItems.forEach { kind ->
        val f = remember(kind) { newFurniture(kind) }
        // The handler is rebuilt only when the kind or a state holder changes, so recompositions
        // reuse the same onClick.
        val onClick = remember(editingKind, kind, editingId, page) {
          RoomRowClickHandler(kind, editingKind, editingId, page)
        }
        // Modifier.weight(1f) splits the row width equally, so a row of three kinds gives each
        // card a third, minus the 10dp gaps.
        Card(onClick = onClick, enabled = !vm.busy && !vm.readOnly, modifier = Modifier.weight(1f)) {
          RoomRowCardContent(f, kind)
        }
      }
    }
  }
}

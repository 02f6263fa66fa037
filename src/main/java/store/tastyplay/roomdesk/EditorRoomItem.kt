/*
 * Draws one room from items as a full-width card, looked up by its position in the list. The
 * card's body is RoomCardContent for that room. The card receives the shared selection, page,
 * editing-id and pending-delete states, and the view model, exactly as this item holds them. The
 * card shares these objects and does not copy them, so the same state is seen by every item built
 * with them.
 */
package store.tastyplay.roomdesk

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

class EditorRoomItem(
    private val items: List<Room>,
    private val selected: MutableState<String>,
    private val page: MutableState<String>,
    private val editingId: MutableState<String>,
    private val vm: RoomViewModel,
    private val deleting: MutableState<Pair<String, String>?>,
) : @Composable (LazyItemScope, Int) -> Unit {
    /**
     * The LazyItemScope receiver is not used; index is the position in items.
     */
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // An index outside items throws before any card is drawn.
        val r = items[index]
        Card(
            Modifier.fillMaxWidth(),
            content = { RoomCardContent(
                r,
                selected,
                page,
                editingId,
                vm,
                deleting,
            ) },
        )
    }
}

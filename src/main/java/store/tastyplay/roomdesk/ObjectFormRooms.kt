package store.tastyplay.roomdesk

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

/**
 * Writes index straight into corner with no range check, so callers must pass an index valid for
 * their corner list.
 */
fun selectCorner(index: Int, corner: MutableIntState) {
    setEditorIntValue(corner, index)
}

/**
 * Fills a lazy list with one row that clears the room link, followed by one row per room. The
 * clearing row also closes the dialog through showDialog.
 */
fun addRoomItems(
    project: RoomProject,
    roomId: MutableState<String>,
    showDialog: MutableState<Boolean>,
    listScope: LazyListScope
) {
    // Leading button clears the room link and closes the room picker
    listScope.item {
        // An empty room id leaves the item without a room.
        TextButton(onClick = {
            setEditorString(roomId, "")
            showDialog.value = false
        }) {
            Text("+")
        }
    }
    // Each row is keyed by room id, so ids must be unique within project.rooms; a duplicate id
    // makes LazyColumn throw, and stable keys keep row state attached to its room when rooms are
    // reordered or removed.
    listScope.items(
        items = project.rooms,
        key = { it.id }
    ) { room ->
        ObjectFormItem(project.rooms, project.rooms.indexOf(room), roomId, showDialog)
    }
}

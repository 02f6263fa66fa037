/*
 * Draws a full-width button for the room at an index; a tap stores that room's id and clears the
 * picker flag.
 */
package store.tastyplay.roomdesk

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

@Composable
fun LazyItemScope.ObjectFormItem(items: List<Room>, index: Int, roomId: MutableState<String>, roomPicker: MutableState<Boolean>) {
    // An index outside items throws here, before any button is built.
    val room = items[index]
    TextButton(onClick = { roomId.value = room.id; roomPicker.value = false }, modifier = Modifier.fillMaxWidth()) {
        Text(room.name)
    }
}

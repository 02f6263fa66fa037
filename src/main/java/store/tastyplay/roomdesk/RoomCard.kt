/*
 * Draws one room's card: its name, its size in centimetres with its area, its position and its
 * shape, then a row of actions. Each action only writes to the MutableState holders it was given
 * (selected, editingId, page, deleting). Whatever observes those holders does the follow-up work.
 * The card itself changes no room data.
 */
package store.tastyplay.roomdesk

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun RoomCardContent(
    room: Room,
    selected: MutableState<String>,
    page: MutableState<String>,
    editingId: MutableState<String>,
    model: RoomViewModel,
    deleting: MutableState<Pair<String, String>?>
) = Column(Modifier.padding(14.dp)) {
    Text(room.name, fontWeight = FontWeight.SemiBold)
    // The area comes from roomArea and is formatted by number with 2 as its second argument, while
    // w and h are shown unformatted.
    Text("${room.w} × ${room.h} см · ${number(roomArea(room), 2)} м²")
    Text(
        "X ${room.x}, Y ${room.y} · ${
            // shape 1 is the L-shaped room
            if (room.shape == 1) "Г-комната" else "Прямоугольник"
        }",
        fontSize = 13.sp
    )
    Row(Modifier.fillMaxWidth()) {
        // Opens the plan with this room selected; unlike edit and delete, it stays enabled while
        // the model is busy or read-only.
        TextButton(onClick = {
            selected.value = room.id; page.value = "plan"
        }) { EditorUiSingletons.roomPlanLabel(this) }
        // Edit is blocked when either model.busy or model.readOnly is true.
        TextButton(
            onClick = { editingId.value = room.id; page.value = "room-form" },
            enabled = !model.busy && !model.readOnly
        ) { EditorUiSingletons.roomEditLabel(this) }
        Spacer(Modifier.weight(1f))
        // Records only the pair ("room", room id) in deleting; no room is removed by this click
        // itself.
        IconButton(
            onClick = { deleting.value = "room" to room.id },
            enabled = !model.busy && !model.readOnly
        ) { EditorUiSingletons.roomDeleteIcon() }
    }
}

/*
 * Builds the edit form for one furnishing as a column of fields, chips, switches and a colour
 * picker. Every control reads from and writes straight into a state holder that the caller passes
 * in and owns, so nothing is saved or validated here. Every control is disabled while model.busy
 * is true. Choosing a room is handed back through onPickRoom, and the button label is looked up in
 * project.rooms from roomId.
 */
package store.tastyplay.roomdesk

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun ColumnScope.objectFormContent(
    furnishing: Furnishing,
    name: MutableState<String>,
    x: MutableState<String>,
    y: MutableState<String>,
    w: MutableState<String>,
    h: MutableState<String>,
    model: RoomViewModel,
    rotation: MutableIntState,
    color: MutableIntState,
    roomId: MutableState<String>,
    locked: MutableState<Boolean>,
    visible: MutableState<Boolean>,
    note: MutableState<String>,
    project: RoomProject,
    onPickRoom: () -> Unit
) {
    // furnishing is read only for its kind, both for this label and for the door check. The
    // editable values come from the state holders, not from furnishing.
    Text("${OBJECT_NAMES[furnishing.kind]} · свой условный рисунок", fontSize = 13.sp)
    Field(name.value, { name.value = it }, "Название", 80, enabled = !model.busy)
    Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
        // Both fields use weight(1f), so they split the row evenly. Sizes stay as raw strings, and
        // any parsing happens outside this function.
        CmField(w.value, { w.value = it }, "Ширина (см)", Modifier.weight(1f), !model.busy)
        CmField(h.value, { h.value = it }, "Глубина (см)", Modifier.weight(1f), !model.busy)
    }
    // Kind 14 is the door.
    if (furnishing.kind == 14) {
        Text("Дверь показывает условную зону открытия; она не вырезает стену.", fontSize = 12.sp)
    }
    Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
        CmField(x.value, { x.value = it }, "X (см)", Modifier.weight(1f), !model.busy)
        CmField(y.value, { y.value = it }, "Y (см)", Modifier.weight(1f), !model.busy)
    }
    Text("X/Y — левый верхний угол рамки уже повёрнутого предмета.", fontSize = 12.sp)
    Text("Поворот", fontWeight = FontWeight.SemiBold)
    Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        // Only the four right angles are offered. A chip shows as selected only when rotation
        // equals its angle exactly, so any other stored value leaves all four unselected.
        listOf(0, 90, 180, 270).forEach { angle ->
            FilterChip(
                selected = rotation.intValue == angle,
                onClick = { rotation.intValue = angle },
                label = { Text("$angle°") },
                enabled = !model.busy
            )
        }
    }
    OutlinedButton(
        onClick = onPickRoom,
        modifier = Modifier.fillMaxWidth(),
        enabled = !model.busy
    ) {
        // This reads roomId.value inside the button content, so the label recomputes when the id
        // changes. An id that matches no room, such as an empty or removed one, falls back to "без
        // привязки".
        val roomName = project.rooms.firstOrNull { it.id == roomId.value }?.name ?: "без привязки"
        Text("Комната: $roomName")
    }
    Text(
        "Связанный предмет движется вместе с комнатой. Привязка не ограничивает положение; выход за границы виден в «Контроль плана».",
        fontSize = 12.sp
    )
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text("Показывать на плане", modifier = Modifier.weight(1f))
        Switch(visible.value, { visible.value = it }, enabled = !model.busy)
    }
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text("Закрепить от перетаскивания", modifier = Modifier.weight(1f))
        Switch(locked.value, { locked.value = it }, enabled = !model.busy)
    }
    // The colour is passed as an Int and written back unchanged.
    ColorPicker(color.intValue, { color.intValue = it }, !model.busy)
    Field(
        note.value,
        { note.value = it },
        "Своя заметка",
        1000,
        multiline = true,
        enabled = !model.busy
    )
    // These ranges are only shown as a hint. No control in this form enforces them.
    Text(
        "Ширина 10–1500 см; глубина 5–1500 см. Проверяйте реальные размеры перед покупкой.",
        fontSize = 12.sp
    )
}

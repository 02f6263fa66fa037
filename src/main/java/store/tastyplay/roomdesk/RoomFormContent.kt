/*
 * Builds the room editing form inside a column, without owning any of its values. Each input reads
 * from a state holder passed in by the caller and writes back through setEditorString,
 * setEditorIntValue or selectCorner, so the caller keeps the entered values. Every control is
 * disabled while model.busy is true. The shape chips choose between 0 and 1. Only shape 1 shows
 * the cut-out size fields and the corner chips.
 */
package store.tastyplay.roomdesk

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Form body that lays out the name, shape, size, position, cut, corner, color and note
// fields of a room.
@Composable
internal fun ColumnScope.roomFormContent(
    name: MutableState<String>,
    model: RoomViewModel,
    color: MutableIntState,
    note: MutableState<String>,
    shape: MutableIntState,
    width: MutableState<String>,
    depth: MutableState<String>,
    x: MutableState<String>,
    y: MutableState<String>,
    cutWidth: MutableState<String>,
    cutDepth: MutableState<String>,
    corner: MutableIntState
) {
    // The 80-character limit is passed to Field as maxLength. The name is written back through
    // setEditorString, like every text input here.
    Field(
        value = name.value,
        onValueChange = { setEditorString(name, it) },
        label = "Название",
        maxLength = 80,
        enabled = !model.busy
    )
    Text("Форма", fontWeight = FontWeight.SemiBold)
    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top
    ) {
        // shape uses 0 for the rectangle chip and 1 for the L-shaped chip. A chip shows as
        // selected only when shape holds exactly its value.
        FilterChip(
            selected = shape.intValue == 0,
            onClick = { setEditorIntValue(shape, 0) },
            label = { Text("Прямоугольник") },
            enabled = !model.busy
        )
        FilterChip(
            selected = shape.intValue == 1,
            onClick = { setEditorIntValue(shape, 1) },
            label = { Text("Г-образная") },
            enabled = !model.busy
        )
    }
    // Sizes and positions are kept as the raw text the user typed. This function does not parse or
    // range-check them.
    Row(
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.Top
    ) {
        CmField(
            value = width.value,
            onValueChange = { setEditorString(width, it) },
            label = "Ширина (см)",
            modifier = Modifier.weight(1f),
            enabled = !model.busy
        )
        CmField(
            value = depth.value,
            onValueChange = { setEditorString(depth, it) },
            label = "Глубина (см)",
            modifier = Modifier.weight(1f),
            enabled = !model.busy
        )
    }
    Row(
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.Top
    ) {
        CmField(
            value = x.value,
            onValueChange = { setEditorString(x, it) },
            label = "X (см)",
            modifier = Modifier.weight(1f),
            enabled = !model.busy
        )
        CmField(
            value = y.value,
            onValueChange = { setEditorString(y, it) },
            label = "Y (см)",
            modifier = Modifier.weight(1f),
            enabled = !model.busy
        )
    }
    // This hint says that moving a room carries its linked items with it. No such moving happens
    // in this function.
    Text(
        "X/Y — верхний левый угол комнаты от начала плана. При изменении позиции её связанные предметы движутся вместе.",
        fontSize = 12.sp
    )
    // Switching shape back to 0 only hides these fields. It does not reset cutWidth, cutDepth or
    // corner, so their earlier values stay in the state holders.
    if (shape.intValue == 1) {
        Text("Вырез из внешнего прямоугольника", fontWeight = FontWeight.SemiBold)
        Row(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top
        ) {
            CmField(
                value = cutWidth.value,
                onValueChange = { setEditorString(cutWidth, it) },
                label = "Ширина (см)",
                modifier = Modifier.weight(1f),
                enabled = !model.busy
            )
            CmField(
                value = cutDepth.value,
                onValueChange = { setEditorString(cutDepth, it) },
                label = "Глубина (см)",
                modifier = Modifier.weight(1f),
                enabled = !model.busy
            )
        }
        // The two pairs lay the four corner chips out as a 2×2 grid. The first row holds indices 0
        // and 1 (top right, bottom right). The second row holds 3 and 2 (top left, bottom left).
        // The labels list runs clockwise from top right.
        for (pair in listOf(0 to 1, 3 to 2)) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Each chip is selected when corner equals its index. A click goes through
                // selectCorner rather than setEditorIntValue.
                pair.toList().forEach { index ->
                    FilterChip(
                        selected = corner.intValue == index,
                        onClick = { selectCorner(index, corner) },
                        label = {
                            val labels = listOf(
                                "Верхний правый",
                                "Нижний правый",
                                "Нижний левый",
                                "Верхний левый"
                            )
                            Text(labels[index], fontSize = 12.sp)
                        },
                        enabled = !model.busy
                    )
                }
            }
        }
        // The minimums stated here are hint text only: 20 cm for the cut and 50 cm for the
        // remaining sides. Nothing in this form enforces them.
        Text(
            "Вырез от 20 см; у оставшихся сторон от 50 см. Площадь считается без выреза.",
            fontSize = 12.sp
        )
    }
    // The color is kept as the Int that ColorPicker reports to onSelect.
    ColorPicker(
        selected = color.intValue,
        onSelect = { setEditorIntValue(color, it) },
        enabled = !model.busy
    )
    // The note is the only multiline field, with a 1000-character limit passed to Field.
    Field(
        value = note.value,
        onValueChange = { setEditorString(note, it) },
        label = "Своя заметка",
        maxLength = 1000,
        multiline = true,
        enabled = !model.busy
    )
    // The 100–2000 cm side range and the 5000×5000 cm plan bound are shown as text. This function
    // does not check them.
    Text(
        "Стороны комнаты 100–2000 см; план до 5000×5000 см. Размеры задаёте вы, без сканирования помещения.",
        fontSize = 12.sp
    )
}

/*
 * Builds the project settings part of a form inside a column: a plan title field, a snap-step
 * picker in centimetres, three switches for grid, room dimensions and room labels, and a multiline
 * note field. Every control writes straight into a state holder passed in by the caller, so the
 * caller owns the values and reads them back. Every control is disabled while model.busy is true,
 * so edits stop while the model is working.
 */
package store.tastyplay.roomdesk

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun ColumnScope.projectFormContent(
    title: MutableState<String>,
    model: RoomViewModel,
    note: MutableState<String>,
    grid: MutableIntState,
    showGrid: MutableState<Boolean>,
    showDimensions: MutableState<Boolean>,
    showLabels: MutableState<Boolean>
) {
    Field(title.value, { title.value = it }, "Название плана", maxLength = 80, enabled = !model.busy)
    Text("Шаг привязки", fontWeight = FontWeight.SemiBold)
    // Top alignment keeps chips of different label widths lined up along their upper edge.
    Row(horizontalArrangement = Arrangement.spacedBy(5.dp), verticalAlignment = Alignment.Top) {
        // Only these five steps can be picked here; if the current step is not among them, no chip
        // shows as selected until one is tapped.
        listOf(1, 5, 10, 25, 50).forEach { step -> FilterChip(selected = grid.intValue == step, onClick = { grid.intValue = step }, label = { Text("$step см", fontSize = 12.sp) }, enabled = !model.busy) }
    }
    Text("При перетаскивании позиции округляются до выбранного шага. На общем виде сетка разрежается, чтобы линии не сливались.", fontSize = 12.sp)
    // The label's weight(1f) takes the spare width, which pushes each switch to the row's right
    // edge; the next two rows repeat this layout.
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) { Text("Показывать сетку", modifier = Modifier.weight(1f)); Switch(showGrid.value, { showGrid.value = it }, enabled = !model.busy) }
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) { Text("Размеры комнат", modifier = Modifier.weight(1f)); Switch(showDimensions.value, { showDimensions.value = it }, enabled = !model.busy) }
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) { Text("Подписи комнат", modifier = Modifier.weight(1f)); Switch(showLabels.value, { showLabels.value = it }, enabled = !model.busy) }
    // This field's 2000-character limit is much larger than the title's 80, and it is the only
    // field that spans several lines.
    Field(note.value, { note.value = it }, "Заметка плана и PDF", maxLength = 2000, enabled = !model.busy, multiline = true)
    Text("Если название не помещается на схеме, показывается номер комнаты; полное название остаётся в списке и ведомости. Предметы изображаются условными рисунками.", fontSize = 12.sp)
}

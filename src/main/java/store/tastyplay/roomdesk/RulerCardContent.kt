/*
 * Fills a ruler's card with three lines: its name, its length in centimetres and its two end
 * points. Below these sits a row of three actions: take off the plan, edit and delete. Each click
 * handler is created inside remember, which is keyed on the ruler and the states that handler
 * uses. The same handler object is therefore reused across recompositions until one of those keys
 * changes. The edit and delete actions are disabled while the view model reports busy or readOnly.
 * The plan action has no such condition.
 */
package store.tastyplay.roomdesk

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Содержимое карточки рулетки: название, длина (см), координаты концов и кнопки действий.
internal class RulerCardContent(
    private val ruler: Ruler,
    private val selected: MutableState<String>,
    private val page: MutableState<String>,
    private val editingId: MutableState<String>,
    private val vm: RoomViewModel,
    private val deleting: MutableState<Pair<String, String>?>,
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(scope: ColumnScope) {
        // The ColumnScope passed in is not used. A new Column with 14 dp padding holds all the
        // content.
        Column(Modifier.padding(14.dp)) {
            Text(ruler.name, fontWeight = FontWeight.SemiBold)
            // The length is not stored. It is computed by rulerLength from the ruler, and number
            // formats it before the centimetre suffix.
            Text("${number(rulerLength(ruler))} см", fontSize = 22.sp)
            Text(
                "(${ruler.x1}; ${ruler.y1}) → (${ruler.x2}; ${ruler.y2}) см",
                fontSize = 13.sp,
            )
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
                // Keyed on selected, ruler and page. If any of them changes, a new handler
                // capturing the new values is built.
                TextButton(
                    onClick = remember(
                        selected,
                        ruler,
                        page,
                    ) { { RulerPlanClick(ruler, selected, page) } },
                ) { Text("Убрать с чертежа") }
                // enabled is recomputed on every recomposition from the current vm flags. So the
                // button becomes usable again as soon as neither busy nor readOnly holds.
                TextButton(
                    onClick = remember(
                        editingId,
                        ruler,
                        page,
                    ) { { RulerFormClick(ruler, editingId, page) } },
                    enabled = !vm.busy && !vm.readOnly,
                ) { Text("Изменить") }
                // The weighted spacer takes all leftover row width. This pushes the delete icon to
                // the right edge, away from the two text buttons.
                Spacer(modifier = Modifier.weight(1f))
                // This handler is remembered per ruler only and uses the same busy/readOnly gate
                // as the edit button.
                IconButton(
                    onClick = remember(ruler) { { RulerDeleteClick(ruler, deleting) } },
                    enabled = !vm.busy && !vm.readOnly,
                ) { Text("🗑") }
            }
        }
    }
}

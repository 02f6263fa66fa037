/*
 * Renders an editable floor plan on a canvas with three interaction modes picked by chip index: 0
 * selects and drags items, 1 pans the view and 2 places rulers from two grid-snapped taps. Screen
 * and world coordinates are linked by one transform: a fit scale from planBounds times zoom, plus
 * a centring offset and pan. In mode 0 a drag collects a world-space delta that is drawn as a
 * shifted preview project and handed to vm.move only on drag end, so p stays unchanged mid-drag.
 * Zoom, pan, mode and a pending ruler point are saved per project id.
 */
package store.tastyplay.roomdesk

import android.graphics.RectF
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FitScreen
import androidx.compose.material.icons.filled.ZoomIn
import androidx.compose.material.icons.filled.ZoomOut
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.ListAlt
import androidx.compose.material.icons.outlined.Redo
import androidx.compose.material.icons.outlined.Undo
import androidx.compose.material3.Card
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.roundToInt

@Composable
fun PlanPage(
    vm: RoomViewModel,
    p: RoomProject,
    modifier: Modifier,
    selected: String,
    select: (String) -> Unit,
    edit: () -> Unit,
    checks: () -> Unit,
    addRoom: () -> Unit,
    addObject: () -> Unit,
    addRuler: (Ruler) -> Unit,
) {
    // Mode is the chip index, and like the other saveable values it is keyed by p.id, so opening
    // another project starts again from mode 0, zoom 1 and no pan.
    var mode by rememberSaveable(p.id) { mutableIntStateOf(0) }
    var zoom by rememberSaveable(p.id) { mutableFloatStateOf(1f) }
    var panX by rememberSaveable(p.id) { mutableFloatStateOf(0f) }
    var panY by rememberSaveable(p.id) { mutableFloatStateOf(0f) }
    // Bounds are taken once per project and redone only by the fit button, so adding or moving
    // items does not reframe the view.
    var planBounds by remember(p.id) { mutableStateOf(planBounds(p)) }
    // Width and height stay zero until first layout, and the scale then falls back to 1 instead of
    // fitting into an empty rectangle.
    var canvasSize by remember { mutableStateOf(IntSize.Zero) }
    // Drag distance in world units since the current drag began, reset on start, end and cancel.
    var dragWx by remember { mutableFloatStateOf(0f) }
    var dragWy by remember { mutableFloatStateOf(0f) }
    // -1 marks that no first ruler point is set; snapped points are clamped to at least 0, so they
    // can never equal it.
    var rulerStartX by rememberSaveable(p.id) { mutableIntStateOf(-1) }
    var rulerStartY by rememberSaveable(p.id) { mutableIntStateOf(-1) }
    val base = RectF(0f, 0f, canvasSize.width.toFloat(), canvasSize.height.toFloat())
    val scale = if (canvasSize.width == 0 || canvasSize.height == 0) 1f else RoomRender.fit(base, planBounds) * zoom
    // Places the bounds centre at the canvas centre, then adds pan; with canvas width 1000, bounds
    // centreX 300, scale 1 and panX 0, dx is 500 - 300 = 200.
    val dx = base.centerX() - planBounds.centerX * scale + panX
    val dy = base.centerY() - planBounds.centerY * scale + panY
    // The tap detector is not restarted when only dx or dy change through panning, so it reads the
    // current transform through this state.
    val latestTransform = rememberUpdatedState(Triple(scale, dx, dy))
    val room = p.rooms.firstOrNull { it.id == selected }
    val furnishing = p.objects.firstOrNull { it.id == selected }
    val ruler = p.rulers.firstOrNull { it.id == selected }
    // The preview shift applies only in mode 0 while a drag has moved; otherwise p is drawn as is.
    val deltas = if (mode != 0 || (dragWx == 0f && dragWy == 0f)) Pair(0, 0) else selectedPlanDeltas(room, furnishing, p, selected, dragWx, dragWy)
    val preview = if (deltas.first == 0 && deltas.second == 0) p else shiftedProject(p, selected, deltas.first, deltas.second)
    Column(modifier.padding(horizontal = 12.dp, vertical = 4.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(p.title, fontWeight = FontWeight.SemiBold, fontSize = 15.sp)
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            listOf("Выбор", "Движение", "Линейка").forEachIndexed { index, title ->
                FilterChip(selected = mode == index, onClick = {
                    mode = index
                    if (index == 2) { rulerStartX = -1; rulerStartY = -1 }
                }, label = { Text(title, fontSize = 12.sp) }, modifier = Modifier.padding(end = 5.dp), enabled = !vm.busy)
            }
            Spacer(Modifier.weight(1f))
            IconButton(checks, Modifier.size(38.dp)) { Icon(Icons.Outlined.ListAlt, "Проверки") }
        }
        Text(when (mode) {
            1 -> "Потяните фон для движения вида"
            2 -> if (rulerStartX < 0) "Выберите первую точку" else "Теперь вторую точку"
            else -> "Выберите предмет, затем потяните · шаг ${p.grid} см"
        }, fontSize = 12.sp)
        // These keys restart both gesture coroutines when they change, so the handlers see fresh
        // room, furnishing and selected values.
        Canvas(Modifier.weight(1f).fillMaxWidth().onSizeChanged { canvasSize = it }.pointerInput(p, mode, selected, scale, vm.busy, vm.readOnly) {
            detectTapGestures { offset ->
                val values = latestTransform.value
                // Inverts the draw transform: a tap at x 400 with dx 200 and scale 2 gives wx 100.
                val wx = (offset.x - values.second) / values.first
                val wy = (offset.y - values.third) / values.first
                if (mode == 2 && !vm.busy && !vm.readOnly) {
                    // Snaps to the grid, e.g. wx 137 with grid 10 gives 13.7, rounded to 14, then
                    // 140, clamped into 0..MAX_COORD.
                    val snappedX = ((wx / p.grid).roundToInt() * p.grid).coerceIn(0, MAX_COORD)
                    val snappedY = ((wy / p.grid).roundToInt() * p.grid).coerceIn(0, MAX_COORD)
                    // The first tap stores the start; a second tap on the same snapped point is
                    // refused with a notice; any other point adds the ruler and clears the start.
                    if (rulerStartX < 0) {
                        rulerStartX = snappedX; rulerStartY = snappedY
                    } else if (rulerStartX == snappedX && rulerStartY == snappedY) {
                        vm.notice("Выберите другую вторую точку")
                    } else {
                        addRuler(Ruler(x1 = rulerStartX, y1 = rulerStartY, x2 = snappedX, y2 = snappedY))
                        rulerStartX = -1; rulerStartY = -1
                    }
                } else if (mode == 0) {
                    // Visible objects are tried in reverse comparator order and rooms from last to
                    // first; an object hit wins over a room, and a tap on empty space selects the
                    // empty id.
                    val hitObject = p.objects.filter { it.visible }.sortedWith(FurnishingKindComparator<Furnishing>()).asReversed().firstOrNull { objectBounds(it).contains(wx, wy) }
                    val hitRoom = p.rooms.asReversed().firstOrNull { roomHit(it, wx, wy) }
                    select(hitObject?.id ?: hitRoom?.id ?: "")
                }
            }
        }.pointerInput(p, mode, selected, scale, vm.busy, vm.readOnly) {
            // The modifier chain puts a drag detector beside the tap detector, so a gesture can
            // end in either a tap or a drag.
            detectDragGestures(onDragStart = { dragWx = 0f; dragWy = 0f }, onDragEnd = {
                if (mode == 0 && !vm.busy && !vm.readOnly && furnishing?.locked != true) {
                    val commitDeltas = selectedPlanDeltas(room, furnishing, p, selected, dragWx, dragWy)
                    vm.move(p.id, selected, commitDeltas.first, commitDeltas.second)
                }
                dragWx = 0f; dragWy = 0f
            }, onDragCancel = { dragWx = 0f; dragWy = 0f }) { change, drag ->
                change.consume()
                if (mode == 1) {
                    // Pan stays in screen pixels because dx and dy add it after scaling.
                    panX += drag.x; panY += drag.y
                } else if (mode == 0 && !vm.busy && !vm.readOnly && furnishing?.locked != true) {
                    // Screen pixels become world units here: a 20 px drag at scale 2 adds 10.
                    dragWx += drag.x / scale; dragWy += drag.y / scale
                }
            }
        }) {
            // The pending ruler start is passed along so the first chosen point can be drawn
            // before the second tap.
            drawPlanCanvas(preview, dx, dy, scale, selected, rulerStartX, rulerStartY)
        }
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // Each press changes zoom by a factor of 1.3, kept within 0.5..8; from 1, two presses
            // of zoom-in give 1.69.
            IconButton({ zoom = (zoom / 1.3f).coerceAtLeast(.5f) }) { Icon(Icons.Default.ZoomOut, "Уменьшить") }
            IconButton({ zoom = (zoom * 1.3f).coerceAtMost(8f) }) { Icon(Icons.Default.ZoomIn, "Увеличить") }
            // Recomputes the bounds from the current project and resets pan and zoom, so the whole
            // plan fits the canvas again.
            IconButton({ planBounds = planBounds(p); panX = 0f; panY = 0f; zoom = 1f }) { Icon(Icons.Default.FitScreen, "Вместить") }
            Spacer(Modifier.weight(1f))
            IconButton({ vm.undo(p.id) }, enabled = vm.undoCount > 0 && !vm.busy && !vm.readOnly) { Icon(Icons.Outlined.Undo, "Отменить") }
            IconButton({ vm.redo(p.id) }, enabled = vm.redoCount > 0 && !vm.busy && !vm.readOnly) { Icon(Icons.Outlined.Redo, "Повторить") }
        }
        // When the selected id matches no room, object or ruler, the add buttons replace the
        // detail card.
        if (room == null && furnishing == null && ruler == null) {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                OutlinedButton(onClick = addRoom, modifier = Modifier.weight(1f), enabled = !vm.busy && !vm.readOnly) {
                    Icon(Icons.Outlined.Add, null); Text("Помещение", fontSize = 11.sp, lineHeight = 12.sp, maxLines = 2)
                }
                OutlinedButton(onClick = addObject, modifier = Modifier.weight(1f), enabled = !vm.busy && !vm.readOnly) {
                    Icon(Icons.Outlined.Add, null); Text("Добавить\nпредмет", fontSize = 11.sp, lineHeight = 12.sp, maxLines = 2)
                }
            }
        } else Card(Modifier.fillMaxWidth()) {
            PlanCardContent(room, furnishing, ruler, edit, vm, p, selected)
        }
    }
}

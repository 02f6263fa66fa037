/*
 * Computes grid-snapped, bounds-clamped move deltas for the selected item on a room plan, draws
 * the plan through RoomRender, and builds the info card for the selected room, furnishing or
 * ruler. The card's buttons call RoomViewModel with project.id and selectedId, so edits target the
 * current project. Wherever room and furnishing are both passed, the room takes priority. Small
 * wrappers around Compose state holders sit alongside, each getting or setting one value.
 */
package store.tastyplay.roomdesk

import android.graphics.RectF
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.roundToInt

/**
 * Reading a state's value during composition or drawing makes Compose track it, so a later write
 * re-runs the reader.
 */
private fun readPlanInt(state: MutableIntState): Int = state.intValue

private fun readPlanFloatA(state: MutableFloatState): Float = state.floatValue

private fun readPlanFloatB(state: MutableFloatState): Float = state.floatValue

private fun readPlanFloatC(state: MutableFloatState): Float = state.floatValue

private fun readPlanRect(state: MutableState<WorldRect>): WorldRect = state.value

private fun readPlanSize(state: MutableState<IntSize>): IntSize = state.value

private fun readPlanFloatD(state: MutableFloatState): Float = state.floatValue

private fun readPlanFloatE(state: MutableFloatState): Float = state.floatValue

private fun readPlanIntA(state: MutableIntState): Int = state.intValue

private fun readPlanIntB(state: MutableIntState): Int = state.intValue

/**
 * Returns the x and y shift for the selection. The new origin is rounded to the nearest grid
 * multiple, then the shift is clamped so no affected shape leaves the world area. With no room and
 * no furnishing it returns 0 to 0.
 */
internal fun selectedPlanDeltas(
    room: Room?,
    furnishing: Furnishing?,
    project: RoomProject,
    selectedId: String,
    dragX: Float,
    dragY: Float
): Pair<Int, Int> {
    val baseX = room?.x ?: furnishing?.x ?: 0
    val baseY = room?.y ?: furnishing?.y ?: 0
    // Example with grid 10, baseX 103 and dragX 24: 127 / 10 = 12.7 rounds to 13, giving 130 − 103
    // = 27, so x lands on 130. project.grid must be non-zero.
    val rawX = (((baseX + dragX) / project.grid).roundToInt() * project.grid) - baseX
    val rawY = (((baseY + dragY) / project.grid).roundToInt() * project.grid) - baseY
    val affected = when {
        // Moving a room also moves every object whose roomId matches selectedId, so their
        // bounds count toward the clamp.
        room != null -> listOf(
            WorldRect(room.x.toFloat(), room.y.toFloat(), (room.x + room.w).toFloat(), (room.y + room.h).toFloat()),
        ) + project.objects.filter { it.roomId == selectedId }.map(::objectBounds)

        furnishing != null -> listOf(objectBounds(furnishing))
        else -> emptyList()
    }
    if (affected.isEmpty()) return 0 to 0
    // The union of all affected bounds is clamped, so a room and its contents move as one block.
    // Bounds are truncated by toInt. Example: minX 5 gives a lower limit of −5, so a snapped shift
    // of −20 becomes −5. coerceIn throws if maxX − minX exceeds MAX_COORD.
    val minX = affected.minOf { it.left }
    val maxX = affected.maxOf { it.right }
    val minY = affected.minOf { it.top }
    val maxY = affected.maxOf { it.bottom }
    // Keep the moved shapes inside the 0..5000 world area.
    return rawX.coerceIn(-minX.toInt(), MAX_COORD - maxX.toInt()) to rawY.coerceIn(-minY.toInt(), MAX_COORD - maxY.toInt())
}

private fun resetPlan(
    value: Int,
    planZoom: MutableIntState,
    dragX: MutableIntState,
    dragY: MutableIntState,
) {
    // Stores the given zoom and writes −1 into both drag states.
    writePlanInt(planZoom, value)
    writePlanIntA(dragX, -1)
    writePlanIntB(dragY, -1)
}

internal fun DrawScope.drawPlanCanvas(
    project: RoomProject,
    originX: Float,
    originY: Float,
    scale: Float,
    selectedId: String,
    rulerStartX: Int,
    rulerStartY: Int,
) {
    // The platform canvas lets RoomRender use android.graphics calls; the area covers the whole
    // draw size in pixels.
    val canvas = drawContext.canvas.nativeCanvas
    // Only rulerStartX is tested: any negative value means no pending ruler point, and rulerStartY
    // is then ignored.
    RoomRender.drawPlan(
        canvas = canvas,
        p = project,
        area = RectF(0f, 0f, size.width, size.height),
        originX = originX,
        originY = originY,
        scale = scale,
        selected = selectedId,
        pendingPoint = if (rulerStartX < 0) null else
            WorldPoint(rulerStartX.toFloat(), rulerStartY.toFloat()),
    )
}

/**
 * Undo and redo receive only project.id, not the selection.
 */
private fun undoPlan(model: RoomViewModel, project: RoomProject) {
    model.undo(project.id)
}

private fun redoPlan(model: RoomViewModel, project: RoomProject) {
    model.redo(project.id)
}

@Composable
internal fun ColumnScope.PlanCardContent(
    room: Room?,
    furnishing: Furnishing?,
    ruler: Ruler?,
    onEdit: () -> Unit,
    model: RoomViewModel,
    project: RoomProject,
    selectedId: String,
) {
    Column(
        modifier = Modifier.padding(horizontal = 10.dp, vertical = 5.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // At least one of room, furnishing or ruler must be non-null, or ruler!! throws.
        Text(
            room?.name ?: furnishing?.name ?: ruler!!.name,
            fontSize = 14.sp,
            fontWeight = FontWeight.SemiBold,
        )
        Text(
            when {
                // Room area is shown with two decimals; the ruler length uses number's default
                // formatting.
                room != null -> "${room.w} × ${room.h} см · ${number(roomArea(room),2)} м²"
                furnishing != null -> "${dimensions(furnishing)} · X ${furnishing.x}, Y ${furnishing.y}"
                else -> "${number(rulerLength(ruler!!))} см"
            },
            fontSize = 12.sp,
        )
        Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
            // Every button here is disabled while the model is busy or read-only.
            TextButton(onClick = onEdit, enabled = !model.busy && !model.readOnly) {
                Text("Изменить")
            }
            // Rotate and duplicate apply only to furnishings, and they act on selectedId within
            // this project.
            if (furnishing != null) {
                TextButton(onClick = { model.rotateObject(project.id, selectedId) }, enabled = !model.busy && !model.readOnly) { Text("Повернуть") }
                TextButton(onClick = { model.copyObject(project.id, selectedId) }, enabled = !model.busy && !model.readOnly) { Text("Дублировать") }
            }
        }
    }
}

/**
 * Each setter replaces the held value, which makes Compose schedule recomposition of that state's
 * readers.
 */
fun setEditorString(current: MutableState<String>, value: String) {
    current.value = value
}

fun setEditorStringB(current: MutableState<String>, value: String) {
    current.value = value
}

fun setEditorStringC(current: MutableState<String>, value: String) {
    current.value = value
}

fun setEditorIntValue(current: MutableIntState, value: Int) {
    current.intValue = value
}

private fun setEditorStringD(current: MutableState<String>, value: String) {
    current.value = value
}

private fun setEditorStringE(current: MutableState<String>, value: String) {
    current.value = value
}

fun setEditorPair(current: MutableState<Pair<String, String>>, value: Pair<String, String>) {
    current.value = value
}

/**
 * resetPlan uses writePlanInt, writePlanIntA and writePlanIntB; the other writers mirror the read
 * helpers for floats, rects and sizes.
 */
private fun writePlanInt(current: MutableIntState, value: Int) {
    current.intValue = value
}

private fun writePlanFloatA(current: MutableFloatState, value: Float) {
    current.floatValue = value
}

private fun writePlanFloatB(current: MutableFloatState, value: Float) {
    current.floatValue = value
}

private fun writePlanFloatC(current: MutableFloatState, value: Float) {
    current.floatValue = value
}

private fun writePlanRect(current: MutableState<WorldRect>, value: WorldRect) {
    current.value = value
}

private fun writePlanFloatD(current: MutableFloatState, value: Float) {
    current.floatValue = value
}

private fun writePlanFloatE(current: MutableFloatState, value: Float) {
    current.floatValue = value
}

private fun writePlanIntA(current: MutableIntState, value: Int) {
    current.intValue = value
}

private fun writePlanIntB(current: MutableIntState, value: Int) {
    current.intValue = value
}

/**
 * Stores an IntSize, the same type that readPlanSize returns.
 */
private fun writePlanSize(current: MutableState<IntSize>, value: IntSize) {
    current.value = value
}

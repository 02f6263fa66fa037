/*
 * Edits one room in a form whose field values survive recomposition and configuration changes, and
 * compares them with the room passed in to know whether anything changed. On save it parses each
 * numeric text field into whole centimetres and builds a copy of the original room. It then hands
 * that copy to the view model. Any parse failure becomes a notice on the view model instead of a
 * crash.
 */
package store.tastyplay.roomdesk

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable

/**
 * Throws an IllegalStateException whose message names the field, so a value like "12.5" or ""
 * aborts the whole save.
 */
internal fun cm(value: String, name: String): Int {
    return value.toIntOrNull() ?: error("Заполните $name целыми сантиметрами")
}

/**
 * Runs the action and reports any Exception's message through vm.notice, with a generic text when
 * the message is null.
 */
internal fun formSave(vm: RoomViewModel, action: () -> Unit) {
    try {
        action()
    } catch (e: Exception) {
        vm.notice(e.message ?: "Проверьте поля")
    }
}

@Composable
fun RoomForm(vm: RoomViewModel, projectId: String, initial: Room, back: () -> Unit, saved: () -> Unit) {
    // Keyed on initial.id, so every field resets when a different room is opened; numbers are kept
    // as text so half-typed input can be edited.
    val name = rememberSaveable(initial.id) { mutableStateOf(initial.name) }
    val x = rememberSaveable(initial.id) { mutableStateOf(initial.x.toString()) }
    val y = rememberSaveable(initial.id) { mutableStateOf(initial.y.toString()) }
    val w = rememberSaveable(initial.id) { mutableStateOf(initial.w.toString()) }
    val h = rememberSaveable(initial.id) { mutableStateOf(initial.h.toString()) }
    val shape = rememberSaveable(initial.id) { mutableIntStateOf(initial.shape) }
    val cutW = rememberSaveable(initial.id) { mutableStateOf(initial.cutW.toString()) }
    val cutH = rememberSaveable(initial.id) { mutableStateOf(initial.cutH.toString()) }
    val corner = rememberSaveable(initial.id) { mutableIntStateOf(initial.corner) }
    val color = rememberSaveable(initial.id) { mutableIntStateOf(initial.color) }
    val note = rememberSaveable(initial.id) { mutableStateOf(initial.note) }
    // Compares text to the original's toString, so typing "050" for 50 counts as a change.
    val changed = name.value != initial.name || x.value != initial.x.toString() || y.value != initial.y.toString() ||
        w.value != initial.w.toString() || h.value != initial.h.toString() || shape.intValue != initial.shape ||
        cutW.value != initial.cutW.toString() || cutH.value != initial.cutH.toString() || corner.intValue != initial.corner ||
        color.intValue != initial.color || note.value != initial.note
    FormShell(
        title = "Комната",
        changed = changed,
        busy = vm.busy,
        back = back,
        save = {
            try {
                // Width and height are parsed first because the shape-0 cut clamp needs them as
                // its upper bound.
                val width = cm(w.value, "ширину")
                val height = cm(h.value, "глубину")
                // Shape 0 tolerates a missing cut and clamps it into the room; other shapes require it.
                val safeCutW = if (shape.intValue == 0) (cutW.value.toIntOrNull() ?: 0).coerceIn(0, width.coerceAtLeast(0))
                else cm(cutW.value, "ширину выреза")
                // coerceAtLeast(0) keeps the range valid: with height -10 the cut becomes 0
                // instead of coerceIn failing.
                val safeCutH = if (shape.intValue == 0) (cutH.value.toIntOrNull() ?: 0).coerceIn(0, height.coerceAtLeast(0))
                else cm(cutH.value, "глубину выреза")
                // The copy keeps id and any other unlisted fields from initial; saved is passed on
                // for the view model to call.
                vm.saveRoom(projectId, initial.copy(
                    name = name.value.trim(), x = cm(x.value, "X"), y = cm(y.value, "Y"),
                    w = width, h = height, shape = shape.intValue, cutW = safeCutW, cutH = safeCutH,
                    corner = corner.intValue, color = color.intValue, note = note.value
                ), saved)
            } catch (e: Exception) {
                // Catches parse errors and any exception thrown synchronously by saveRoom.
                vm.notice(e.message ?: "Проверьте поля")
            }
        }
    ) {
        roomFormContent(name, vm, color, note, shape, w, h, x, y, cutW, cutH, corner)
    }
}

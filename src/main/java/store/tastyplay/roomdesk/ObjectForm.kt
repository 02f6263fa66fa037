/*
 * Holds the edits to one furnishing as saveable text and flag states, compares them with the
 * original to flag unsaved changes, and rebuilds a Furnishing from them on save. The states are
 * created here and passed to objectFormContent for editing. The room picker dialog shares the
 * roomId and showDialog states with addRoomItems. The save lambda given to FormShell copies the
 * original, overwrites each field and hands the result to vm.saveObject.
 */
package store.tastyplay.roomdesk

import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable

// Edit form for one furnishing; the dialog lets the user pick the room it belongs to.
@Composable
fun ObjectForm(vm: RoomViewModel, project: RoomProject, initial: Furnishing, back: () -> Unit, saved: () -> Unit) {
    // Keying each rememberSaveable on initial.id resets every field when a different furnishing is
    // opened, while edits to the same one survive recreation.
    val name = rememberSaveable(initial.id) { mutableStateOf(initial.name) }
    // Numbers are held as strings so partial or invalid input can be typed; they are parsed only
    // on save.
    val x = rememberSaveable(initial.id) { mutableStateOf(initial.x.toString()) }
    val y = rememberSaveable(initial.id) { mutableStateOf(initial.y.toString()) }
    val w = rememberSaveable(initial.id) { mutableStateOf(initial.w.toString()) }
    val h = rememberSaveable(initial.id) { mutableStateOf(initial.h.toString()) }
    val rotation = rememberSaveable(initial.id) { mutableIntStateOf(initial.rotation) }
    val color = rememberSaveable(initial.id) { mutableIntStateOf(initial.color) }
    val roomId = rememberSaveable(initial.id) { mutableStateOf(initial.roomId) }
    val locked = rememberSaveable(initial.id) { mutableStateOf(initial.locked) }
    val visible = rememberSaveable(initial.id) { mutableStateOf(initial.visible) }
    val note = rememberSaveable(initial.id) { mutableStateOf(initial.note) }
    // Plain remember, so an open dialog is not restored after a configuration change or
    // recreation.
    val showDialog = remember { mutableStateOf(false) }
    // True once any field differs from the furnishing the form was opened with.
    val dirty =
        name.value != initial.name ||
            x.value != initial.x.toString() ||
            y.value != initial.y.toString() ||
            w.value != initial.w.toString() ||
            h.value != initial.h.toString() ||
            rotation.intValue != initial.rotation ||
            color.intValue != initial.color ||
            roomId.value != initial.roomId ||
            locked.value != initial.locked ||
            visible.value != initial.visible ||
            note.value != initial.note
    val onPickRoom = { showDialog.value = true }
    FormShell("Предмет", dirty, vm.busy, back, {
        // Unparseable numbers fall back to the original, e.g. "12a" for x keeps initial.x.
        // Rotation is normalised to 0..359: -90 gives (-90 + 360) % 360 = 270, and 450 gives 90.
        // Trimming means a whitespace-only edit marks the form dirty but saves unchanged text.
        val base = initial.copy(name = name.value.trim(), x = x.value.toIntOrNull() ?: initial.x, y = y.value.toIntOrNull() ?: initial.y, w = w.value.toIntOrNull() ?: initial.w, h = h.value.toIntOrNull() ?: initial.h, rotation = (rotation.intValue % 360 + 360) % 360, color = color.intValue, roomId = roomId.value, locked = locked.value, visible = visible.value, note = note.value.trim())
        // saved() runs only after the object has been stored, so a refused save keeps the form
        // open.
        vm.saveObject(project.id, base, saved)
    }) {
        objectFormContent(initial, name, x, y, w, h, vm, rotation, color, roomId, locked, visible, note, project, onPickRoom)
    }
    if (showDialog.value) {
        // The confirm button only closes the dialog; choosing a room is handled inside
        // addRoomItems.
        AlertDialog(onDismissRequest = { showDialog.value = false }, confirmButton = { TextButton({ showDialog.value = false }) { Text("Закрыть") } }, title = { Text("Комната") }, text = {
            LazyColumn {
                // addRoomItems gets the list scope along with the shared roomId and showDialog
                // states.
                addRoomItems(project, roomId, showDialog, this)
            }
        })
    }
}

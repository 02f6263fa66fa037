/*
 * Builds an updated copy of the furnishing from the edit form's input states and hands it, with
 * the close callback, to the view model's save call. The x, y, width and depth texts go through cm
 * with a field label, while the int and boolean states are read directly. Any exception raised
 * along the way becomes a notice.
 */
package store.tastyplay.roomdesk

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

// Saves the edited object and closes the form; an invalid field shows its error as a notice.
private fun saveFurnishing(
    model: RoomViewModel,
    project: RoomProject,
    furnishing: Furnishing,
    close: () -> Unit,
    nameInput: MutableState<String>,
    xInput: MutableState<String>,
    yInput: MutableState<String>,
    widthInput: MutableState<String>,
    depthInput: MutableState<String>,
    rotationInput: MutableIntState,
    scaleInput: MutableIntState,
    colorInput: MutableIntState,
    visibleInput: MutableState<Boolean>,
    lockedInput: MutableState<Boolean>,
    notesInput: MutableState<String>,
) {
    // The copy is built inside the try, so if a cm call throws, saveObject is never reached and
    // close is not passed on.
    try {
        // The copy keeps every field not named here. The name is trimmed, but the notes text is
        // stored as typed.
        model.saveObject(
            project.id,
            furnishing.copy(
                name = nameInput.value.trim(),
                x = cm(xInput.value, "X"),
                y = cm(yInput.value, "Y"),
                w = cm(widthInput.value, "\u0448\u0438\u0440\u0438\u043d\u0443"),
                h = cm(depthInput.value, "\u0433\u043b\u0443\u0431\u0438\u043d\u0443"),
                rotation = rotationInput.intValue,
                color = colorInput.intValue,
                visible = visibleInput.value,
                locked = lockedInput.value,
                note = notesInput.value,
            ),
            close,
        )
    } catch (e: Exception) {
        // An exception with a null message falls back to the fixed text, so a notice is still
        // shown.
        model.notice(e.message ?: "\u041f\u0440\u043e\u0432\u0435\u0440\u044c\u0442\u0435 \u043f\u043e\u043b\u044f")
    }
}

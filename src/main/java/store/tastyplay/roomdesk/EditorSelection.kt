package store.tastyplay.roomdesk

import androidx.compose.runtime.MutableState

// Opens the form that matches the kind of the selected item (room, object or ruler).
internal fun editSelected(
    project: RoomProject,
    selectedState: MutableState<String>,
    editingIdState: MutableState<String>,
    sheetState: MutableState<String>,
) {
    // The id is read once, so the assignment and every test below use the same value.
    val selectedId = selectedState.value
    // The editing id is set to the selected id whether that id is a room, an object or a ruler.
    editingIdState.value = selectedId
    // An id that matches nothing leaves the sheet as it is, but editingId has already been
    // overwritten with that id.
    when {
        // Rooms are tested first, so an id shared with an object or ruler opens the room form.
        project.rooms.any { room -> room.id == selectedId } -> sheetState.value = "room-form"
        project.objects.any { item -> item.id == selectedId } -> sheetState.value = "object-form"
        project.rulers.any { ruler -> ruler.id == selectedId } -> sheetState.value = "ruler-form"
        else -> sheetState.value = sheetState.value
    }
}

// Picks the room for a new object: the selected room, else the room of the selected object, else none.
internal fun startNewObject(
    project: RoomProject,
    selectedState: MutableState<String>,
    addRoomIdState: MutableState<String>,
    sheetState: MutableState<String>,
) {
    // Room ids are checked before object ids, so a selected room id wins. If nothing matches, the
    // result is empty, never null, because orEmpty applies to the whole object lookup.
    addRoomIdState.value = project.rooms.firstOrNull { room -> room.id == selectedState.value }?.id
        ?: project.objects.firstOrNull { item -> item.id == selectedState.value }?.roomId.orEmpty()
    // New objects always go through the catalog first, whether or not a room was found.
    sheetState.value = "catalog"
}

private fun editorForward(
    onNext: () -> Unit,
    openSheetState: MutableState<String>,
) {
    if (openSheetState.value == "catalog") {
        openSheetState.value = "objects"
    } else if (openSheetState.value == "checks") {
        openSheetState.value = "plan"
    } else {
        // Any sheet other than catalog or checks hands forward navigation to the caller.
        onNext()
    }
}

private fun editorBack(
    onBack: () -> Unit,
    openSheetState: MutableState<String>,
) {
    // Catalog and checks both return to plan on back. Forward from catalog goes to objects
    // instead.
    if (openSheetState.value in listOf("catalog", "checks")) {
        openSheetState.value = "plan"
    } else {
        onBack()
    }
}

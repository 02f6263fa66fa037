package store.tastyplay.roomdesk

import androidx.compose.runtime.MutableState

// Opens the form that matches the kind of the selected item (room, object or ruler).
internal fun editSelected(
    project: RoomProject,
    selectedObjectState: MutableState<String>,
    selectedRoomState: MutableState<String>,
    sheetState: MutableState<String>,
) {
    val selectedObjectId = selectedObjectState.value
    // Selected room is set to the selected id even when that id is an object or ruler, not a room.
    selectedRoomState.value = selectedObjectId
    when {
        // Rooms are tested first, so an id shared with an object or ruler opens the room form.
        project.rooms.any { room -> room.id == selectedObjectId } -> sheetState.value = "room-form"
        project.objects.any { item -> item.id == selectedObjectId } -> sheetState.value = "object-form"
        project.rulers.any { ruler -> ruler.id == selectedObjectId } -> sheetState.value = "ruler-form"
        else -> sheetState.value = sheetState.value
    }
}

// Picks the room for a new object: the selected room, else the room of the selected object, else none.
internal fun startNewObject(
    project: RoomProject,
    selectedObjectState: MutableState<String>,
    addRoomIdState: MutableState<String>,
    sheetState: MutableState<String>,
) {
    // Room ids are checked before object ids, so a selected room id wins. If nothing matches, the
    // result is empty, never null, because orEmpty applies to the whole object lookup.
    addRoomIdState.value = project.rooms.firstOrNull { room -> room.id == selectedObjectState.value }?.id
        ?: project.objects.firstOrNull { item -> item.id == selectedObjectState.value }?.roomId.orEmpty()
    sheetState.value = "catalog"
}

private fun editorScreenLambda39(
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

private fun editorScreenLambda40(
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

/*
 * Shows one editor page of a room project, chosen by the string in section, and carries out a
 * confirmed delete. The caller owns the MutableState values; contentFor reads them and writes them
 * from click handlers. Buttons that add or edit usually put an id in editingId, and sometimes
 * ruler points, before they switch section, so the form page opens with those values. Pages that
 * delete only record a kind and id pair in pendingDelete. confirmDelete then runs the matching
 * model delete and clears that pair.
 */
package store.tastyplay.roomdesk

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.collections.chunked

/**
 * Any section value not matched below falls through to ExportPage, so an unknown string shows the
 * export page instead of nothing.
 */
@Composable
internal fun contentFor(
    model: RoomViewModel,
    project: RoomProject,
    selectedId: MutableState<String>,
    editingId: MutableState<String>,
    section: MutableState<String>,
    roomId: MutableState<String>,
    rulerPoints: MutableState<String>,
    onFiles: () -> Unit,
    pendingDelete: MutableState<Pair<String, String>?>,
    furnitureType: MutableIntState,
    padding: PaddingValues
) {
    // This modifier fills the page and applies the scaffold padding; the list pages add 14dp
    // horizontal padding on top of it.
    val modifier = Modifier.fillMaxSize().padding(padding)
    when (section.value) {
        "objects" -> LazyColumn(
            modifier = modifier.padding(horizontal = 14.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // The counter is read from project.objects each recomposition; with 3 objects it reads
            // "3/160".
            item { Text("${project.objects.size}/160 предметов", fontSize = 13.sp) }
            item {
                // The add buttons on all three list pages are disabled while the model is busy or
                // read-only.
                Button(
                    onClick = { startNewObject(project, selectedId, roomId, section) },
                    modifier = Modifier.fillMaxWidth(), enabled = !model.busy && !model.readOnly
                ) { Text("Добавить") }
            }
            // Rows are keyed by id so Compose keeps each row's state when items are inserted or
            // removed.
            // The slot classes are called through their own invoke: they have no generic bridge that
            // items() could call as itemContent.
            val row = FurnishingCardSlot(project.objects, project, selectedId, section, editingId, model, pendingDelete)
            // The key lambda looks up the id by index, so ids must be unique within the list,
            // because Compose rejects duplicate keys in one lazy list.
            items(project.objects.size, key = { project.objects[it].id }) { row(this, it) }
            // The footer is shared singleton content placed after the last row, so it is not
            // rebuilt for each page composition.
            item(content = EditorUiSingletons.objectsFooter)
        }
        "checks" -> CheckPage(project, modifier)
        "rulers" -> LazyColumn(
            modifier = modifier.padding(horizontal = 14.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            item { Text("${project.rulers.size}/40 линеек · расстояние между своими точками", fontSize = 13.sp) }
            item {
                // A new ruler gets a fresh id in editingId and a default horizontal segment from
                // (100,100) to (300,100) before the form opens.
                Button(
                    onClick = { editingId.value = uid(); rulerPoints.value = "100,100,300,100"; section.value = "ruler-form" },
                    modifier = Modifier.fillMaxWidth(), enabled = !model.busy && !model.readOnly
                ) { Text("Добавить") }
            }
            // Rulers follow the same pattern as objects, but the slot gets no project, only the
            // ruler list.
            val row = RulerCardSlot(project.rulers, selectedId, section, editingId, model, pendingDelete)
            items(project.rulers.size, key = { project.rulers[it].id }) { row(this, it) }
            item(content = EditorUiSingletons.rulersFooter)
        }
        "plan" -> PlanPage(
            model,
            project,
            modifier,
            selectedId.value,
            { selectedId.value = it },
            { editSelected(project, selectedId, editingId, section) },
            { section.value = "checks" },
            { editingId.value = uid(); section.value = "room-form" },
            { startNewObject(project, selectedId, roomId, section) },
            { ruler -> editingId.value = ruler.id; rulerPoints.value = "${ruler.x1},${ruler.y1},${ruler.x2},${ruler.y2}"; section.value = "ruler-form" }
        )
        "rooms" -> LazyColumn(
            modifier = modifier.padding(horizontal = 14.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            item { Text("${project.rooms.size}/40 комнат · размеры в целых см", fontSize = 13.sp) }
            item {
                Button(
                    onClick = { editingId.value = uid(); section.value = "room-form" },
                    modifier = Modifier.fillMaxWidth(), enabled = !model.busy && !model.readOnly
                ) { Text("Добавить") }
            }
            // Rooms use EditorRoomItem in the same slot role, built from the current room list.
            val row = EditorRoomItem(project.rooms, selectedId, section, editingId, model, pendingDelete)
            items(project.rooms.size, key = { project.rooms[it].id }) { row(this, it) }
            item(content = EditorUiSingletons.roomsFooter)
        }
        "catalog" -> Column(
            modifier = modifier.padding(14.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                "20 своих условных рисунков. Размеры можно изменить.",
                modifier = Modifier.padding(bottom = 12.dp),
                fontSize = 14.sp
            )
            LazyColumn(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                // Indexes 0 to 19 split into ten pairs, one RoomRowSlot row per pair, giving two
                // catalog pictures per row; this matches the count of 20 stated in the heading.
                val row = RoomRowSlot((0..19).chunked(2), furnitureType, editingId, section, model)
                // The count 10 is fixed and must match the chunk count: (0..19).chunked(2) gives
                // [0,1] through [18,19], and row index 4 receives [8,9].
                items(10) { row(this, it) }
            }
        }
        else -> ExportPage(model, project, modifier, { section.value = "project-form" }, onFiles) { pendingDelete.value = "project" to project.id }
    }

}

/**
 * target.first names the kind and target.second the id. Any kind other than object, ruler or room
 * deletes the whole project and hands onBack to the model. ExportPage's delete action sends
 * "project" paired with the project id.
 */
internal fun confirmDelete(
    target: Pair<String, String>,
    model: RoomViewModel,
    project: RoomProject,
    onBack: () -> Unit,
    selectedId: MutableState<String>,
    pendingDelete: MutableState<Pair<String, String>?>
) {
    when (target.first) {
        "object" -> model.deleteObject(project.id, target.second)
        "ruler" -> model.deleteRuler(project.id, target.second)
        "room" -> model.deleteRoom(project.id, target.second)
        else -> model.deleteProject(project.id, onBack)
    }
    // The selection is cleared only when it equals the deleted id. For a project delete, the
    // comparison is against the project id.
    if (selectedId.value == target.second) selectedId.value = ""
    // The pending pair is cleared for every kind, after the model call has been made.
    pendingDelete.value = null
}

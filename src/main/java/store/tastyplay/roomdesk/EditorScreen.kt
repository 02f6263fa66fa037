/*
 * EditorScreen switches between a plan workspace and full-screen forms for the project, rooms,
 * objects and rulers, based on a saveable string key. Most state holders are keyed by the project
 * id, so opening another project starts fresh, while the saved values survive configuration
 * changes. Each form is given either the existing item whose id matches editingId or a new default
 * item built from the remembered furniture type, room id or ruler coordinates. The form callbacks
 * either go back to a list tab or select the edited id and return to the plan. A non-null
 * pendingDelete pair opens a confirmation dialog over whichever view is showing.
 */
package store.tastyplay.roomdesk

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.FolderOpen
import androidx.compose.material.icons.filled.GridOn
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.PictureAsPdf
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Straighten
import androidx.compose.material.icons.filled.Weekend
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.sp

// The EditorScreen composable keeps the editor's local state and shows either the
// plan view or the form selected by that state, plus the delete confirmation.
@Composable
fun EditorScreen(model: RoomViewModel, project: RoomProject, onBack: () -> Unit, onFiles: () -> Unit) {
    // Because the key is project.id, switching projects resets the screen to "plan" and clears the
    // ids below.
    val screen = rememberSaveable(project.id) { mutableStateOf("plan") }
    val selectedId = rememberSaveable(project.id) { mutableStateOf("") }
    val editingId = rememberSaveable(project.id) { mutableStateOf("") }
    // This type is passed to newFurniture only when editingId matches no existing object.
    val furnitureType = rememberSaveable(project.id) { mutableIntStateOf(19) }
    val roomId = rememberSaveable(project.id) { mutableStateOf("") }
    // The ruler coordinates are stored as the text "x1,y1,x2,y2" and parsed only when a new ruler
    // is built.
    val coords = rememberSaveable(project.id) { mutableStateOf("100,100,300,100") }
    // This uses plain remember with no key, so a pending delete is lost on rotation and is not
    // cleared when the project changes.
    val pendingDelete = remember { mutableStateOf<Pair<String, String>?>(null) }
    when (screenOf(screen)) {
        "project-form" -> ProjectForm(model, project, { setScreen(screen, "plan") }, { setScreen(screen, "plan") })
        "room-form" -> RoomForm(model, project.id, project.rooms.firstOrNull { it.id == editingIdOf(editingId) } ?: Room(editingIdOf(editingId)), { setScreen(screen, "rooms") }) { setSelectedId(selectedId, editingIdOf(editingId)); setScreen(screen, "plan") }
        "object-form" -> {
            // If the room id is empty or matches no room, this is null and new furniture goes to
            // 130,130. A room at x=200, y=50 gives 230,80.
            val room = project.rooms.firstOrNull { it.id == roomIdOf(roomId) }
            ObjectForm(
                model,
                project,
                project.objects.firstOrNull { it.id == editingIdOf(editingId) }
                    ?: newFurniture(furnitureTypeOf(furnitureType), roomIdOf(roomId), (room?.x ?: 100) + 30, (room?.y ?: 100) + 30)
                        .copy(id = editingIdOf(editingId)),
                { setScreen(screen, "objects") }
            ) { setSelectedId(selectedId, editingIdOf(editingId)); setScreen(screen, "plan") }
        }
        "ruler-form" -> {
            // Any part that is not an integer becomes 100, so "100,abc,300,100" parses to
            // 100,100,300,100.
            val parts = rulerCoordsOf(coords).split(',').map { it.toIntOrNull() ?: 100 }
            RulerForm(model, project.id, project.rulers.firstOrNull { it.id == editingIdOf(editingId) } ?: Ruler(editingIdOf(editingId), x1 = parts[0], y1 = parts[1], x2 = parts[2], y2 = parts[3]), { setScreen(screen, "rulers") }) { setSelectedId(selectedId, editingIdOf(editingId)); setScreen(screen, "plan") }
        }
        else -> {
            // Back from a sub-screen returns to the plan; back from the plan leaves the editor.
            val onSystemBack = {
                if (screenOf(screen) == "plan") onBack() else setScreen(screen, "plan")
            }
            // The handler is registered only while the scaffold branch is composed, so system back
            // here goes through onSystemBack.
            BackHandler(onBack = onSystemBack)
            // Every branch that is not a form lands here, including tab keys and the catalog and
            // checks titles.
            Scaffold(
                topBar = {
                    TopAppBar(
                        title = { Text(if (screenOf(screen) == "catalog") "Каталог предметов" else if (screenOf(screen) == "checks") "Контроль плана" else "План рядом") },
                        navigationIcon = { IconButton(onClick = onSystemBack) { Icon(Icons.Default.ArrowBack, null) } },
                        actions = { IconButton(onClick = onFiles) { Icon(Icons.Default.FolderOpen, null) }; IconButton(onClick = { setScreen(screen, "project-form") }, enabled = !model.busy && !model.readOnly) { Icon(Icons.Default.Settings, null) } }
                    )
                },
                bottomBar = {
                    NavigationBar {
                        // Each tab key is the exact string written into screen, and selected
                        // compares against it.
                        listOf(Triple("plan", "План", Icons.Default.GridOn), Triple("rooms", "Комнаты", Icons.Default.Home), Triple("objects", "Предметы", Icons.Default.Weekend), Triple("rulers", "Линейки", Icons.Default.Straighten), Triple("export", "Экспорт", Icons.Default.PictureAsPdf)).forEach { (key, title, icon) ->
                            NavigationBarItem(selected = screenOf(screen) == key, onClick = { setScreen(screen, key) }, icon = { Icon(icon, title) }, label = { Text(title, fontSize = 11.sp) })
                        }
                    }
                }
            ) { innerPadding ->
                contentFor(model, project, selectedId, editingId, screen, roomId, coords, onFiles, pendingDelete, furnitureType, innerPadding)
            }
        }
    }

    // This block sits after the when, so the dialog can appear over a form as well as over the
    // scaffold.
    pendingOf(pendingDelete)?.let { pending ->
        val title = "Удалить " + when (pending.first) {
            "room" -> "комнату"
            "object" -> "предмет"
            "ruler" -> "линейку"
            else -> "план"
        } + "?"
        // The title falls back to "план" for any kind not listed, while "project" gets its own
        // body text. Objects, rulers and unknown kinds share the generic text.
        val body = when (pending.first) {
            "room" -> "Предметы останутся на плане без привязки. Действие можно отменить в этой сессии."
            "project" -> "План исчезнет из книги. Прежние экспорты и внешние копии останутся; это действие не входит в отмену редактора."
            else -> "Элемент исчезнет из плана. Можно отменить в этой сессии."
        }
        // Dismissing the dialog only clears the pending pair and changes nothing in the model.
        Confirm(
            title = title,
            text = body,
            onDismiss = { setPending(pendingDelete, null) }
        ) {
            // confirmDelete receives onBack, selectedId and pendingDelete along with the pair.
            confirmDelete(pending, model, project, onBack, selectedId, pendingDelete)
        }
    }
}

// Accessors for the editor's remembered state holders.
private fun screenOf(state: MutableState<String>): String = state.value

/**
 * The same MutableState<String> shape serves several holders, so a holder passed in the wrong
 * position still compiles.
 */
private fun editingIdOf(state: MutableState<String>): String = state.value

/**
 * This reads intValue from the MutableIntState holder.
 */
private fun furnitureTypeOf(state: MutableIntState): Int = state.intValue

private fun roomIdOf(state: MutableState<String>): String = state.value

private fun rulerCoordsOf(state: MutableState<String>): String = state.value

private fun pendingOf(state: MutableState<Pair<String, String>?>): Pair<String, String>? = state.value

/**
 * Writing screen triggers recomposition, and the when above then picks the matching branch.
 */
private fun setScreen(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setSelectedId(state: MutableState<String>, value: String) {
    state.value = value
}

/**
 * Passing null hides the confirmation dialog.
 */
private fun setPending(state: MutableState<Pair<String, String>?>, pair: Pair<String, String>?) {
    state.value = pair
}

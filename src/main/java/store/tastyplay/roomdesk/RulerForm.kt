/*
 * Renders an editing form for one ruler: a name and two points, with each coordinate held as text.
 * Edits update local saveable state. On every recomposition the form compares that state with the
 * initial ruler to mark it dirty and rebuilds a length preview. On save it passes a Ruler rebuilt
 * from the current fields to vm.saveRuler through formSave, along with the saved callback.
 */
package store.tastyplay.roomdesk

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun RulerForm(vm: RoomViewModel, projectId: String, initial: Ruler, back: () -> Unit, saved: () -> Unit) {
    // Keying rememberSaveable on initial.id resets every field when a ruler with a different id is
    // passed in; the same ruler keeps typed values across recreation.
    var name by rememberSaveable(initial.id) { mutableStateOf(initial.name) }
    var x1 by rememberSaveable(initial.id) { mutableStateOf(initial.x1.toString()) }
    var y1 by rememberSaveable(initial.id) { mutableStateOf(initial.y1.toString()) }
    var x2 by rememberSaveable(initial.id) { mutableStateOf(initial.x2.toString()) }
    var y2 by rememberSaveable(initial.id) { mutableStateOf(initial.y2.toString()) }
    // The check compares text, not numbers, so input that differs from initial.x1.toString()
    // counts as a change even when it denotes the same value, for example a different number of
    // decimal places.
    val dirty = name != initial.name || x1 != initial.x1.toString() ||
        y1 != initial.y1.toString() || x2 != initial.x2.toString() ||
        y2 != initial.y2.toString()
    FormShell("Линейка", dirty, vm.busy, back, save = {
        formSave(vm) {
            // The coordinates are parsed inside the save lambda, so a bad field fails within
            // formSave instead of during composition. Reusing initial.id means the existing ruler
            // is written, not a new one.
            vm.saveRuler(projectId, Ruler(initial.id, name, cm(x1, "X1"), cm(y1, "Y1"), cm(x2, "X2"), cm(y2, "Y2")), saved)
        }
    }) {
        // Every input is disabled while vm.busy is true, so the fields cannot change while that
        // flag is set.
        Field(name, { name = it }, "Название", 80, enabled = !vm.busy)
        Text("Первая точка", fontWeight = FontWeight.SemiBold)
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
            CmField(x1, { x1 = it }, "X1 (см)", Modifier.weight(1f), enabled = !vm.busy)
            CmField(y1, { y1 = it }, "Y1 (см)", Modifier.weight(1f), enabled = !vm.busy)
        }
        Text("Вторая точка", fontWeight = FontWeight.SemiBold)
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
            CmField(x2, { x2 = it }, "X2 (см)", Modifier.weight(1f), enabled = !vm.busy)
            CmField(y2, { y2 = it }, "Y2 (см)", Modifier.weight(1f), enabled = !vm.busy)
        }
        // Length preview; null while any coordinate fails to parse or validate
        val distance = runCatching { rulerLength(Ruler(x1 = cm(x1, "X1"), y1 = cm(y1, "Y1"), x2 = cm(x2, "X2"), y2 = cm(y2, "Y2"))) }.getOrNull()
        Card(Modifier.fillMaxWidth()) {
            Column(Modifier.padding(16.dp)) {
                Text("Расстояние по плану", fontWeight = FontWeight.SemiBold)
                // A null distance shows the fill-in prompt instead of a number.
                Text(distance?.let { "${number(it)} см" } ?: "Заполните точки", fontSize = 28.sp)
            }
        }
        Text("Точки от 0 до 5000 см, не совпадают. Расстояние считается по вашим координатам, без измерения датчиками. Линейка остаётся на месте при движении комнат.", fontSize = 13.sp)
    }
}

package store.tastyplay.roomdesk

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Card for one furnishing. Navigation works by writing shared state: the target id goes into
 * selected or editingId before page switches, so the next screen finds its subject set. Delete
 * only stages ("object", id) in deleting and removes nothing itself.
 */
@Composable fun FurnishingCardContent(f: Furnishing, project: RoomProject, selected: MutableState<String>, page: MutableState<String>, editingId: MutableState<String>, model: RoomViewModel, deleting: MutableState<Pair<String, String>?>) {
    // Room name falls back to "без привязки" when roomId matches no room. The status line shows
    // only when locked or hidden, joining both flags with " · ".
    Column(Modifier.padding(14.dp)) { Text(f.name, fontWeight=FontWeight.SemiBold); Text(dimensions(f)); Text("X ${f.x}, Y ${f.y} · ${project.rooms.firstOrNull { it.id == f.roomId }?.name ?: "без привязки"}", fontSize=13.sp); if (f.locked || !f.visible) Text(listOfNotNull(if(f.locked)"Закреплён" else null, if(!f.visible)"Скрыт" else null).joinToString(" · "), fontSize=12.sp)
        // Edit and delete are disabled while the model is busy or read-only; opening the plan
        // stays available.
        Row(Modifier.fillMaxWidth()) { TextButton({ selected.value=f.id; page.value="plan" }){ EditorUiSingletons.objectPlanLabel(this) }; TextButton({ editingId.value=f.id; page.value="object-form" }, enabled=!model.busy && !model.readOnly){ Text("Настроить") }; Spacer(Modifier.weight(1f)); IconButton({ deleting.value="object" to f.id }, enabled=!model.busy && !model.readOnly){ Icon(Icons.Default.Delete,"Удалить") } } }
}

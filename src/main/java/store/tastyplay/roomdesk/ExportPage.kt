/*
 * Draws a project's export controls from the view model's state, and sends each choice back to the
 * model with the project id. The radio row writes the chosen format index through updateProject.
 * The export buttons pass a format string to export, and PDF and CSV go through ProUi.guard first.
 * Every action except the saved-files link is disabled while model.busy or model.readOnly is true.
 */
package store.tastyplay.roomdesk

import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Export page: a scrollable column with the project title, the export format choices and the
// export, copy, settings, files and delete actions.
@Composable
fun ExportPage(
    model: RoomViewModel,
    project: RoomProject,
    modifier: Modifier,
    settings: () -> Unit,
    files: () -> Unit,
    delete: () -> Unit
) {
    // PDF and CSV are the PRO features; the guard checks the purchase on every tap.
    val activity = LocalContext.current as ComponentActivity
    // The scroll is applied before the padding, so the 16.dp padding sits inside the scrolling
    // area and moves with the content.
    Column(modifier.verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text(project.title, fontWeight = FontWeight.SemiBold, fontSize = 19.sp)
        Text("PDF: план и полная ведомость комнат, предметов и линеек. Обзор помещает схему целиком; листы в масштабе печатайте при 100%.", fontSize = 14.sp)
        // The list position is what gets stored: picking "Листы A4 · 1:100" saves exportMode 2.
        // Reordering these labels would change the meaning of values already saved in projects.
        listOf("Обзор целиком", "Листы A4 · 1:50", "Листы A4 · 1:100").forEachIndexed { i, s -> Row(verticalAlignment = Alignment.CenterVertically) { RadioButton(project.exportMode == i, { model.updateProject(project.id, { it.copy(exportMode = i) }) }, enabled = !model.busy && !model.readOnly); Text(s) } }
        // The export call runs only inside the guard's callback, with "PDF" passed as the feature
        // name.
        Button({ ProUi.guard(activity, "PDF") { model.export(project.id, "pdf") } }, Modifier.fillMaxWidth(), enabled = !model.busy && !model.readOnly) { Text("Экспорт PDF", fontWeight = FontWeight.SemiBold) }
        // PNG export is not wrapped in ProUi.guard, unlike PDF and CSV.
        OutlinedButton({ model.export(project.id, "png") }, Modifier.fillMaxWidth(), enabled = !model.busy && !model.readOnly) { Text("Экспорт PNG") }
        OutlinedButton({ ProUi.guard(activity, "CSV") { model.export(project.id, "csv") } }, Modifier.fillMaxWidth(), enabled = !model.busy && !model.readOnly) { Text("Экспорт CSV") }
        // The same busy flag disables the buttons, so the bar shows exactly while actions are
        // locked.
        if (model.busy) LinearProgressIndicator(Modifier.fillMaxWidth())
        Text("Результаты сохраняются отдельно в «Файлы». PDF до 40 страниц; копия книги переносит данные для дальнейшего редактирования.", fontSize = 12.sp)
        OutlinedButton({ model.copyProject(project.id) }, Modifier.fillMaxWidth(), enabled = !model.busy && !model.readOnly, content = EditorUiSingletons.copyPlanLabel)
        OutlinedButton(settings, Modifier.fillMaxWidth(), enabled = !model.busy && !model.readOnly, content = EditorUiSingletons.planSettingsLabel)
        // This link stays enabled while busy or read-only, so saved results can still be opened.
        TextButton(files) { Text("Сохранённые файлы") }
        TextButton(delete, enabled = !model.busy && !model.readOnly, content = EditorUiSingletons.deletePlanLabel)
    }
}

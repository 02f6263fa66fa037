package store.tastyplay.roomdesk

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

/**
 * Frame of every edit form: back asks before unsaved changes are dropped, and save is offered only
 * while no other action runs.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FormShell(title: String, changed: Boolean, busy: Boolean, back: () -> Unit, save: () -> Unit, content: @Composable ColumnScope.() -> Unit) {
    var asking by remember { mutableStateOf(false) }
    val leave = { if (changed) asking = true else back() }
    BackHandler(onBack = leave)
    Scaffold(topBar = {
        TopAppBar(
            title = { Text(title) },
            navigationIcon = { IconButton(leave) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Назад") } },
            actions = { TextButton(save, enabled = !busy) { Text("Сохранить") } }
        )
    }) { padding ->
        Column(
            Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            content = content
        )
    }
    if (asking) Confirm("Выйти без сохранения?", "Изменения этой формы будут потеряны.", { asking = false }) { asking = false; back() }
}

/** Text input cut to maxLength; only a multiline field takes line breaks. */
@Composable
fun Field(value: String, onValueChange: (String) -> Unit, label: String, maxLength: Int, multiline: Boolean = false, enabled: Boolean = true) {
    OutlinedTextField(
        value, { onValueChange(it.take(maxLength)) }, Modifier.fillMaxWidth(), enabled = enabled,
        label = { Text(label) }, singleLine = !multiline, minLines = if (multiline) 3 else 1
    )
}

/** Whole centimetres: any input with a character other than a digit is ignored. */
@Composable
fun CmField(value: String, onValueChange: (String) -> Unit, label: String, modifier: Modifier = Modifier, enabled: Boolean = true) {
    OutlinedTextField(
        value, { if (it.all(Char::isDigit)) onValueChange(it) }, modifier, enabled = enabled, label = { Text(label) },
        singleLine = true, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
    )
}

/** Six swatches; the stored value is the index into ROOM_COLORS and INK_COLORS. */
@Composable
fun ColorPicker(selected: Int, onSelect: (Int) -> Unit, enabled: Boolean = true) {
    Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        ROOM_COLORS.indices.forEach { index ->
            Box(
                Modifier.size(36.dp)
                    .border(if (index == selected) 4.dp else 1.dp, Color(INK_COLORS[index]), CircleShape)
                    .background(Color(ROOM_COLORS[index]), CircleShape)
                    .clickable(enabled) { onSelect(index) }
                    .semantics { contentDescription = "Цвет ${index + 1}"; this.selected = index == selected }
            )
        }
    }
}

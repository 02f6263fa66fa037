package store.tastyplay.roomdesk

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

/** Asks before an action that cannot be taken back from this screen. */
@Composable
fun Confirm(title: String, text: String, onDismiss: () -> Unit, onConfirm: () -> Unit) {
    // Tapping outside the dialog or pressing back calls onDismiss, the same handler as the cancel
    // button, so both close it without acting.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = { Text(text) },
        confirmButton = { TextButton(onConfirm) { Text("Подтвердить") } },
        dismissButton = { TextButton(onDismiss) { Text("Отмена") } }
    )
}

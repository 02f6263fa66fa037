/*
 * Draws one card in a lazy list for the output at the given index, showing its title, file name,
 * size in KiB and uppercased type. Below that are save, share and delete buttons. Save and share
 * hand the output straight to the callbacks passed in. Delete only puts the output into the shared
 * deleting state and leaves the removal to whatever code reads that state. All three buttons are
 * disabled while the view model reports busy, so no new action can start until it clears.
 */
package store.tastyplay.roomdesk

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class FilesPageItem(
    private val items: List<RoomOutput>,
    private val save: (RoomOutput) -> Unit,
    private val vm: RoomViewModel,
    private val share: (RoomOutput) -> Unit,
    private val deleting: MutableState<RoomOutput?>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // The index comes from the lazy list and must fall inside items, because an index outside
        // it makes the list lookup throw.
        val o = items[index]
        Card(Modifier.fillMaxWidth()) {
            Column(Modifier.padding(14.dp)) {
                Text(o.title, fontWeight = FontWeight.SemiBold)
                Text(o.name, fontSize = 12.sp)
                Text(
                    "${number(o.bytes / 1024.0)} КиБ · ${o.type.uppercase()}",
                    fontSize = 12.sp,
                    modifier = Modifier.padding(top = 4.dp),
                )
                Row(
                    Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    TextButton(
                        { save(o) },
                        enabled = !vm.busy,
                    ) { Text("Сохранить") }
                    TextButton(
                        { share(o) },
                        enabled = !vm.busy,
                    ) { Text("Поделиться") }
                    // The weighted spacer takes up the leftover width and pushes the delete icon
                    // to the far end of the row.
                    Spacer(Modifier.weight(1f))
                    IconButton(
                        { deleting.value = o },
                        enabled = !vm.busy,
                    ) { Icon(Icons.Default.Delete, null) }
                }
            }
        }
    }
}

package store.tastyplay.roomdesk

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Picks a catalogue kind and opens the form for a new item of it under a fresh id. */
internal class RoomRowClickHandler(
    private val kind: Int,
    private val kindState: MutableIntState,
    private val idState: MutableState<String>,
    private val page: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        kindState.intValue = kind; idState.value = uid(); page.value = "object-form"
    }
}

/** Name and default size of one catalogue kind. */
@Composable
internal fun RoomRowCardContent(f: Furnishing, kind: Int) {
    Column(Modifier.padding(10.dp)) {
        Text(OBJECT_NAMES[kind], fontWeight = FontWeight.SemiBold, fontSize = 13.sp)
        Text("${f.w} × ${f.h} см", fontSize = 12.sp)
    }
}

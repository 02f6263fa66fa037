package store.tastyplay.roomdesk

import android.graphics.RectF
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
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

/** The kind's own drawing, then its name and default size. */
@Composable
internal fun RoomRowCardContent(f: Furnishing, kind: Int) {
    Column(Modifier.padding(10.dp)) {
        // A one-object plan, fitted and centred in the box as the plan view does.
        Canvas(Modifier.size(50.dp)) {
            val bounds = objectBounds(f)
            val scale = RoomRender.fit(RectF(0f, 0f, size.width, size.height), bounds)
            drawPlanCanvas(RoomProject(objects = listOf(f), showGrid = false, showDimensions = false, showLabels = false),
                size.width / 2f - bounds.centerX * scale, size.height / 2f - bounds.centerY * scale, scale, "", -1, -1)
        }
        Text(OBJECT_NAMES[kind], fontWeight = FontWeight.SemiBold, fontSize = 13.sp)
        Text("${f.w} × ${f.h} см", fontSize = 12.sp)
    }
}

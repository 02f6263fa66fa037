/*
 * Renders a read-only report for one RoomProject as a scrolling list: a title heading, a card with
 * the summed room areas, a card listing the room pairs from overlapPairs and a card listing the
 * items from outOfRoom, with both lists computed once per project key.
 */
package store.tastyplay.roomdesk

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Card
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Check page: shows the total room area, the overlapping room pairs
// and the furnishings that lie outside their room.
@Composable
fun CheckPage(project: RoomProject, modifier: Modifier) {
    // remember keyed on project reruns both checks only when the project passed in no longer
    // equals the previous key; otherwise recompositions reuse the cached lists.
    val overlaps = remember(project) { overlapPairs(project) }
    val outside = remember(project) { outOfRoom(project) }
    LazyColumn(modifier = modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        item { Text("${project.title}", fontWeight = FontWeight.SemiBold) }
        item {
            Card {
                Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.Top) {
                    Text("Сумма площадей", fontWeight = FontWeight.SemiBold)
                    // sumOf adds each room's own area, so shared space counts once per room: two
                    // 10 m² rooms overlapping by 2 m² show 20, not 18.
                    Text("${number(project.rooms.sumOf { roomArea(it) }, 2)} м²", fontSize = 28.sp)
                    Text(
                        "Площади комнат складываются; пересечения не вычитаются. Это не площадь объединённого контура.",
                        fontSize = 13.sp
                    )
                }
            }
        }
        item {
            Card {
                Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.Top) {
                    Text("Пересечения комнат: ${overlaps.size}", fontWeight = FontWeight.SemiBold)
                    // With no pairs the count reads 0 and a note is shown; otherwise each pair is
                    // destructured into its two rooms and shown as one bullet.
                    if (overlaps.isEmpty()) Text("Положительных площадей пересечения не найдено.", fontSize = 13.sp)
                    else overlaps.forEach { (a, b) -> Text("• ${a.name} / ${b.name}") }
                }
            }
        }
        item {
            Card {
                Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.Top) {
                    Text("Предметы вне своей комнаты: ${outside.size}", fontWeight = FontWeight.SemiBold)
                    // The empty-case note states which objects the check covers, so a zero count
                    // is not read as covering doors or windows.
                    if (outside.isEmpty()) Text(
                        "Рамки связанных предметов внутри комнат. Двери, окна, лестницы и перегородки в эту проверку не входят.",
                        fontSize = 13.sp
                    )
                    else outside.forEach { Text("• ${it.name}") }
                }
            }
        }
        // Trailing spacer leaves room below the last card.
        item { Spacer(Modifier.height(24.dp)) }
    }
}

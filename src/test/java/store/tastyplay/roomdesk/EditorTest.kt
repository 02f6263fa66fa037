package store.tastyplay.roomdesk

import android.graphics.RectF
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.click
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** EditorScreen as a user drives it: plan view, ruler mode, lists, checks, export page. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h1400dp")
class EditorTest {
    @get:Rule(order = 0) val freshFactory = freshModelRule()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()
    private lateinit var id: String
    private val plan get() = compose.model.book.projects.first { it.id == id }
    private fun item(name: String) = plan.objects.first { it.name == name }
    private fun room(name: String) = plan.rooms.first { it.name == name }

    private fun openSample() { id = compose.openSample() }

    private fun click(text: String, index: Int = 0) { compose.onAllNodesWithText(text)[index].performClick(); compose.settle() }
    private fun icon(description: String, index: Int = 0) { compose.onAllNodesWithContentDescription(description)[index].performClick(); compose.settle() }
    private fun confirmed(title: String) { compose.onNodeWithText(title).assertExists(); click("Подтвердить") }
    private fun shown(text: String) = compose.onNodeWithText(text).assertExists()

    /**
     * World → root coordinates as PlanPage maps them. The Canvas has no tag: it fills the column
     * between the hint text and the 48 dp zoom row, with 4 dp gaps.
     */
    private fun screen(hint: String, bounds: WorldRect, wx: Float, wy: Float, zoom: Float = 1f): Offset {
        val d = compose.density.density
        val top = compose.onNodeWithText(hint).fetchSemanticsNode().boundsInRoot.bottom + 4 * d
        val zoomOut = compose.onNodeWithContentDescription("Уменьшить").fetchSemanticsNode().boundsInRoot.center
        val redo = compose.onNodeWithContentDescription("Повторить").fetchSemanticsNode().boundsInRoot.center
        val left = zoomOut.x - 24 * d; val w = redo.x + 24 * d - left; val h = zoomOut.y - 28 * d - top
        val scale = RoomRender.fit(RectF(0f, 0f, w, h), bounds) * zoom
        return Offset(left + w / 2 + (wx - bounds.centerX) * scale, top + h / 2 + (wy - bounds.centerY) * scale)
    }
    private val selectHint = "Выберите предмет, затем потяните · шаг 10 см"
    private fun tap(at: Offset) { compose.onRoot().performTouchInput { click(at) }; compose.settle() }
    private fun drag(from: Offset, by: Offset) { compose.onRoot().performTouchInput { swipe(from, from + by, 400) }; compose.settle() }
    private fun centre(o: Furnishing) = objectBounds(o).let { it.centerX to it.centerY }

    @Test fun planViewSelectsDragsOnTheGridZoomsAndUndoes() {
        openSample()
        val bounds = planBounds(plan)
        fun at(x: Float, y: Float, zoom: Float = 1f) = screen(selectHint, bounds, x, y, zoom)
        // The sofa lies inside the living room: the tap selects the sofa.
        val sofa = item("Диван")
        tap(centre(sofa).let { at(it.first, it.second) })
        shown("Диван"); shown("Повернуть"); shown("Дублировать"); shown("Изменить")
        compose.onNodeWithText("Гостиная").assertDoesNotExist()
        // A drag moves it on the grid: x lands on a 10 cm line near 135 + 100 (less the touch slop).
        val start = centre(sofa).let { at(it.first, it.second) }
        drag(start, at(235f, 0f) - at(135f, 0f))
        val moved = item("Диван")
        assertTrue("x ${moved.x}", moved.x % 10 == 0 && moved.x in 190..240)
        assertEquals(120, moved.y)
        // A locked object does not move.
        val wardrobe = item("Шкаф")
        compose.model.saveObject(id, wardrobe.copy(locked = true)) {}; compose.settle()
        tap(centre(wardrobe).let { at(it.first, it.second) })
        shown("Шкаф")
        drag(centre(wardrobe).let { at(it.first, it.second) }, at(0f, 200f) - at(0f, 100f))
        assertEquals(wardrobe.copy(locked = true), item("Шкаф"))
        // A room takes its objects along.
        val hall = room("Прихожая"); val before = plan
        tap(at(550f, 620f)); shown("Прихожая")
        drag(at(550f, 620f), at(0f, 200f) - at(0f, 100f))
        val dy = room("Прихожая").y - hall.y
        assertTrue("dy $dy", dy % 10 == 0 && dy in 50..100)
        before.objects.forEach { o -> assertEquals(o.name, if (o.roomId == hall.id) o.y + dy else o.y, plan.objects.first { it.id == o.id }.y) }
        // Undo steps back through the room move, the lock and the sofa move; redo replays them.
        icon("Отменить"); assertEquals(before, plan.copy(updatedAt = before.updatedAt))
        icon("Отменить"); icon("Отменить"); assertEquals(sofa, item("Диван")); assertEquals(wardrobe, item("Шкаф"))
        repeat(3) { icon("Повторить") }
        assertEquals(listOf(moved, wardrobe.copy(locked = true)), listOf(item("Диван"), item("Шкаф"))); assertEquals(hall.y + dy, room("Прихожая").y)
        // Zoom: "Вместить" refits to the plan as it is now, then taps land where the zoom puts things.
        icon("Вместить"); icon("Увеличить")
        val now = planBounds(plan)
        tap(centre(moved).let { screen(selectHint, now, it.first, it.second, 1.3f) }); shown("Диван")
        icon("Уменьшить"); icon("Уменьшить")
        tap(centre(wardrobe).let { screen(selectHint, now, it.first, it.second, 1f / 1.3f) }); shown("Шкаф")
    }

    @Test fun twoTapsInRulerModeAddARuler() {
        openSample()
        val bounds = planBounds(plan)
        click("Линейка")
        tap(screen("Выберите первую точку", bounds, 200f, 300f))
        tap(screen("Теперь вторую точку", bounds, 200f, 300f))
        shown("Выберите другую вторую точку")
        tap(screen("Теперь вторую точку", bounds, 500f, 700f))
        shown("Расстояние по плану"); shown("500,0 см")
        click("Сохранить")
        val ruler = plan.rulers.last()
        assertEquals(listOf(2, 200, 300, 500, 700), listOf(plan.rulers.size, ruler.x1, ruler.y1, ruler.x2, ruler.y2))
    }

    @Test fun listsDeleteAfterConfirmAndRotateOrDuplicateTheSelection() {
        openSample()
        val kitchen = room("Кухня")
        click("Комнаты"); icon("Удалить комнату", 1); confirmed("Удалить комнату?")
        shown("2/40 комнат · размеры в целых см")
        assertTrue(plan.rooms.none { it.id == kitchen.id })
        assertEquals(12, plan.objects.size)
        assertTrue(plan.objects.none { it.roomId == kitchen.id })
        assertEquals(4, plan.objects.count { it.roomId.isEmpty() })

        click("Предметы"); icon("Удалить", 0); confirmed("Удалить предмет?")
        shown("11/160 предметов")
        assertEquals(listOf("Пример: небольшая квартира", "Пример: кабинет с нишей"), compose.model.book.projects.map { it.title })
        assertTrue(plan.objects.none { it.name == "Диван" })

        click("Линейки"); click("🗑"); confirmed("Удалить линейку?")
        assertTrue(plan.rulers.isEmpty())

        click("Предметы"); click("На плане", 0)
        val wardrobe = item("Шкаф")
        shown("130 × 60 см · 0° · X 435, Y 120")
        click("Повернуть")
        assertEquals(wardrobe.copy(rotation = 90, x = 470, y = 85), item("Шкаф"))
        click("Дублировать")
        assertEquals(wardrobe.copy(id = item("Шкаф · копия").id, name = "Шкаф · копия", rotation = 90, x = 490, y = 105), item("Шкаф · копия"))
    }

    @Test fun checksPageSumsAreasAndFindsOverlapsAndObjectsOutside() {
        openSample()
        compose.model.saveRoom(id, Room(name = "Кладовая", x = 550, y = 200, w = 200, h = 200)) {}; compose.settle()
        compose.model.saveObject(id, item("Диван").copy(x = 550)) {}; compose.settle()
        icon("Проверки")
        shown("Контроль плана"); shown("37,00 м²")
        shown("Пересечения комнат: 1"); shown("• Гостиная / Кладовая")
        shown("Предметы вне своей комнаты: 1"); shown("• Диван")
    }

    @Test fun exportPageWritesPngSetsModeCopiesAndDeletesThePlan() {
        openSample()
        click("Экспорт"); click("Экспорт PNG")
        shown("Готово. Файл доступен в разделе «Файлы»")
        val png = compose.model.outputs.single()
        assertTrue(png.type == "png" && png.file.length() > 0)
        compose.onAllNodes(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.RadioButton))[1].performClick(); compose.settle()
        assertEquals(1, plan.exportMode)
        click("Отдельный вариант плана")
        shown("Создан отдельный вариант; прежний план сохранён")
        val copy = compose.model.book.projects.single { it.title == "Пример: небольшая квартира · копия" }
        assertEquals(plan.rooms.map { it.name }, copy.rooms.map { it.name })
        click("Удалить этот план"); confirmed("Удалить план?")
        assertTrue(compose.model.book.projects.none { it.id == id })
        shown("Новый план"); shown("Пример: небольшая квартира · копия")

        // An empty plan's PNG export is refused and writes nothing.
        compose.model.addProject("Пустой план") {}; compose.settle()
        click("Открыть", 2); click("Экспорт"); click("Экспорт PNG")
        shown("Добавьте хотя бы один элемент плана")
        assertEquals(listOf(png), compose.model.outputs)
    }
}

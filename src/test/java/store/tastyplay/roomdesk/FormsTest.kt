package store.tastyplay.roomdesk

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** Each editor form opened from EditorScreen, filled and saved, and a refused input. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h1400dp")
class FormsTest {
    /**
     * Runs before the compose rule starts the activity, so the model is built with this test's
     * Application and files.
     */
    @get:Rule(order = 0) val freshFactory = freshModelRule()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()
    private lateinit var id: String
    /**
     * A getter, so each read sees the book as it is now; `before = plan` keeps a snapshot from
     * before the edit.
     */
    private val plan get() = compose.model.book.projects.first { it.id == id }

    private fun openSample() { id = compose.openSample() }

    /**
     * Waits for idle so the next lookup sees the tree recomposed after the click.
     */
    private fun click(text: String, index: Int = 0) { compose.onAllNodesWithText(text)[index].performClick(); compose.waitForIdle() }
    /**
     * Labels repeat on one form. The L-shaped room's cut-out has its own "Ширина (см)" and
     * "Глубина (см)", so index 1 picks the second field.
     */
    private fun type(label: String, value: String, index: Int = 0) = compose.onAllNodesWithText(label)[index].performTextReplacement(value)
    private fun save() { click("Сохранить"); compose.settle() }

    @Test fun roomFormAddsAnLRoomAndMovingARoomTakesItsFurniture() {
        openSample()
        click("Комнаты"); click("Добавить")
        type("Название", "Спальня")
        type("Ширина (см)", "400"); type("Глубина (см)", "300")
        type("X (см)", "700"); type("Y (см)", "120")
        click("Г-образная")
        type("Ширина (см)", "120", 1); type("Глубина (см)", "90", 1)
        click("Нижний левый")
        compose.onNodeWithContentDescription("Цвет 3").performClick()
        type("Своя заметка", "Окно на юг")
        save()
        val room = plan.rooms.single { it.name == "Спальня" }
        assertEquals(Room(room.id, "Спальня", 700, 120, 400, 300, 1, 120, 90, 2, 2, "Окно на юг"), room)
        compose.onNodeWithText("Выберите предмет", substring = true).assertExists()

        // Editing the kitchen's X moves the furniture linked to it by the same amount, and nothing else.
        val before = plan
        val kitchen = before.rooms.first { it.name == "Кухня" }
        // The second room's edit button must be the kitchen's, because the checks below look the
        // kitchen up by its id.
        click("Комнаты"); click("Изменить", 1)
        type("X (см)", "150")
        save()
        assertEquals(150, plan.rooms.first { it.id == kitchen.id }.x)
        before.objects.forEach { o ->
            val now = plan.objects.first { it.id == o.id }
            // Setting X to 150 moves linked furniture by 50, so this assumes the sample kitchen
            // starts at X 100.
            assertEquals(o.name, if (o.roomId == kitchen.id) o.x + 50 else o.x, now.x)
            assertEquals(o.y, now.y)
        }
    }

    @Test fun objectFormSavesANewItemFromTheCatalogue() {
        openSample()
        click("Предметы"); click("Добавить")
        compose.onNodeWithText("Каталог предметов").assertExists()
        // The sofa's card draws the sofa in its kind's ink colour.
        val card = compose.onAllNodesWithText("Диван")[0].fetchSemanticsNode().boundsInWindow
        val view = compose.activity.window.decorView
        val screen = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }
        // One pixel of the exact ink colour anywhere in the card is enough, so anti-aliased edges
        // don't matter.
        assertTrue((card.top.toInt() until card.bottom.toInt()).any { y -> (card.left.toInt() until card.right.toInt()).any { x -> screen.getPixel(x, y) == INK_COLORS[0] } })
        click("Диван")
        type("Название", "Диван у окна")
        type("Ширина (см)", "180"); type("Глубина (см)", "80")
        type("X (см)", "120"); type("Y (см)", "500")
        click("90°")
        click("Комната: без привязки"); click("Кухня")
        compose.onNodeWithText("Комната: Кухня").assertExists()
        compose.onAllNodes(isToggleable())[0].performClick() // Показывать на плане: off
        compose.onAllNodes(isToggleable())[1].performClick() // Закрепить от перетаскивания: on
        compose.onNodeWithContentDescription("Цвет 5").performClick()
        type("Своя заметка", "Раскладной")
        save()
        val item = plan.objects.single { it.name == "Диван у окна" }
        val kitchen = plan.rooms.first { it.name == "Кухня" }.id
        // The swatches are counted from 1 on screen and stored from 0: "Цвет 5" is saved as 4, and
        // "90°" is saved as 90.
        assertEquals(Furnishing(item.id, "Диван у окна", 0, 120, 500, 180, 80, 90, 4, kitchen, locked = true, visible = false, note = "Раскладной"), item)
        // The sample plan holds 12 objects, so one new item makes 13.
        assertEquals(13, plan.objects.size)
    }

    @Test fun rulerFormSavesARulerAndTheListShowsItsLength() {
        openSample()
        click("Линейки"); click("Добавить")
        type("Название", "Диагональ")
        type("X1 (см)", "100"); type("Y1 (см)", "100"); type("X2 (см)", "400"); type("Y2 (см)", "500")
        save()
        val ruler = plan.rulers.single { it.name == "Диагональ" }
        assertEquals(listOf(100, 100, 400, 500), listOf(ruler.x1, ruler.y1, ruler.x2, ruler.y2))
        click("Линейки")
        // The length of (100; 100) → (400; 500) is √(300² + 400²) = 500, written with a decimal
        // comma.
        compose.onNodeWithText("500,0 см").assertExists()
        compose.onNodeWithText("(100; 100) → (400; 500) см").assertExists()
    }

    @Test fun projectFormSavesTitleNoteGridAndSwitches() {
        openSample()
        click("Экспорт"); click("Название, сетка и подписи")
        type("Название плана", "Квартира на Садовой")
        type("Заметка плана и PDF", "Черновик")
        click("25 см")
        // All three switches start on in the sample, so one click each turns them off.
        repeat(3) { compose.onAllNodes(isToggleable())[it].performClick() }
        save()
        val p = plan
        assertEquals(listOf("Квартира на Садовой", "Черновик", 25), listOf(p.title, p.note, p.grid))
        assertEquals(listOf(false, false, false), listOf(p.showGrid, p.showDimensions, p.showLabels))
        // The editor's hint follows the new grid step.
        compose.onNodeWithText("Выберите предмет, затем потяните · шаг 25 см").assertExists()
    }

    @Test fun refusedInputKeepsTheFormOpenAndLeavingAsksFirst() {
        openSample()
        val before = plan
        click("Комнаты"); click("Добавить")
        type("Ширина (см)", "")
        // Each refused save keeps the form open and leaves the plan unchanged.
        save()
        compose.onNodeWithText("Заполните ширину целыми сантиметрами").assertExists()
        type("Ширина (см)", "400"); type("Название", "   ")
        save()
        compose.onNodeWithText("Название/заметка комнаты слишком длинные").assertExists()
        compose.onNodeWithText("Сохранить").assertExists()
        assertEquals(before, plan)
        compose.onNodeWithContentDescription("Назад").performClick(); compose.waitForIdle()
        compose.onNodeWithText("Выйти без сохранения?").assertExists()
        click("Отмена")
        compose.onNodeWithText("Сохранить").assertExists()
        compose.onNodeWithContentDescription("Назад").performClick(); compose.waitForIdle()
        click("Подтвердить")
        // Back on the editor with the sample's 3 rooms, so nothing was added.
        compose.onNodeWithText("3/40 комнат · размеры в целых см").assertExists()
        assertFalse(compose.model.busy)
        assertEquals(before, plan)
        assertTrue(compose.onAllNodesWithText("Сохранить").fetchSemanticsNodes().isEmpty())
    }
}

/*
 * Drives MainActivity under Robolectric through the home list, the new-plan dialog, the theme
 * switch, the licence page, the files page, book-copy import, read-only recovery and the PDF
 * preview, checking both the screen and the activity's RoomViewModel. A rule chain resets the
 * model factory first, and for tests whose name starts with "unreadable" it also writes damaged
 * bytes to the book file, both before the compose rule launches the activity. System pickers are
 * answered by taking the last started-for-result intent from the activity's Robolectric shadow and
 * feeding a result back, so answer must follow a click that starts a picker. Most tests begin with
 * start(), which waits until the sample book is listed.
 */
package store.tastyplay.roomdesk

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.core.net.toUri
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.rules.TestRule
import org.junit.runner.RunWith
import org.junit.runners.model.Statement
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Home, files page, book copies, recovery and the PDF preview. */
@RunWith(AndroidJUnit4::class)
// Height only: a width over 320dp makes Compose dialogs with a text field loop under Robolectric
// (robolectric/robolectric#8460).
@Config(qualifiers = "h1400dp")
class HomeTest {
    /**
     * Bytes that the book codec cannot read; the recovery test compares both the copied source and
     * the kept corrupt file with them byte for byte.
     */
    private val garbage = byteArrayOf(0x7b, 0x22, 0x00, -1, 0x13, 0x37)
    /**
     * Not a rule on its own: it runs only as the inner rule of the chain below, so the activity
     * starts after the setup statement has run.
     */
    private val compose = createAndroidComposeRule<MainActivity>()

    // Runs before the compose rule starts the activity: the model reads the store as it starts, so
    // the damaged book must already be there (writing it in @Before would race that first load).
    @get:Rule val rules: RuleChain = RuleChain.outerRule(TestRule { base, description ->
        object : Statement() {
            override fun evaluate() {
                // Clears the cached factory so the model gets this test's Application and files
                // directory, not an earlier test's.
                freshModelFactory()
                // Chosen by method-name prefix, so only unreadableBookOpensReadOnlyAndRecovers
                // gets the damaged book; renaming that test would leave the book intact and make
                // it fail.
                if (description.methodName.startsWith("unreadable")) bookFile().writeBytes(garbage)
                base.evaluate()
            }
        }
    }).around(compose)

    /**
     * The file the model loads and saves; themeIsSavedInTheBook decodes it, and the recovery test
     * looks for its corrupt copy in the same directory.
     */
    private fun bookFile() = File(ApplicationProvider.getApplicationContext<Context>().filesDir, "roombook.json")

    private fun text(value: String, substring: Boolean = false) = compose.onNodeWithText(value, substring = substring)

    /**
     * Polls the semantics tree for up to 10 s and throws on timeout; unlike assertExists it allows
     * the text to appear later and to match several nodes.
     */
    private fun shows(value: String, substring: Boolean = false) =
        compose.waitUntil(10_000) { compose.onAllNodesWithText(value, substring = substring).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Waits for the first load to finish and then for the sample book's first plan to be listed.
     */
    private fun start() { compose.settle(); shows("Пример: небольшая квартира") }

    /** Answers the picker the app started last with [uri], as the system's document UI would. */
    private fun answer(uri: Uri) {
        val shadow = shadowOf(compose.activity)
        // This call removes the request from the shadow's queue, so each picker can be answered
        // only once.
        val request = shadow.nextStartedActivityForResult
        // Sends RESULT_OK with only the chosen URI as data, on the UI thread where the activity's
        // result callbacks run.
        compose.runOnUiThread { shadow.receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(uri)) }
        // Waits for the model to finish reading or writing the chosen file.
        compose.settle()
    }

    /**
     * Peeks without removing, so answer can still take the same request; the !! fails if no picker
     * was started.
     */
    private fun pickerAction(): String = shadowOf(compose.activity).peekNextStartedActivityForResult().intent.action!!

    @Test fun searchNarrowsTheListAndOpensAPlan() {
        start()
        text("Найти план").performTextReplacement("кабинет")
        text("Пример: кабинет с нишей").assertExists()
        text("Пример: небольшая квартира").assertDoesNotExist()
        // Only the study matches the search, so exactly one "Открыть" node is left and it opens
        // that plan.
        text("Открыть").performClick()
        shows("Экспорт")
        text("Найти план").assertDoesNotExist()
        // Back goes through the activity's dispatcher, as the system back button would, and must
        // return to the home list.
        compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
        shows("Найти план")
    }

    @Test fun newPlanIsValidatedAndOpens() {
        start()
        text("Новый план").performClick()
        text("Создать").performClick()
        compose.settle()
        shows("Название: 1–80 символов")
        // The sample book holds two plans; the empty title is refused, so the count stays at 2.
        assertEquals(2, compose.model.book.projects.size)
        text("Новый план").performClick()
        text("Отмена").performClick()
        text("Создать").assertDoesNotExist()
        text("Новый план").performClick()
        text("Название").performTextReplacement("Дача")
        text("Создать").performClick()
        compose.settle()
        // A valid title adds a third plan and opens it in the editor, where the home search field
        // is gone.
        assertEquals(3, compose.model.book.projects.size)
        shows("Дача")
        text("Найти план").assertDoesNotExist()
    }

    @Test fun themeIsSavedInTheBook() {
        start()
        text("Тёмная").performClick()
        compose.settle()
        // Checked both in memory and in the decoded file, so the theme choice must be saved, not
        // only applied.
        assertEquals(2, compose.model.book.theme)
        assertEquals(2, RoomCodec.decode(bookFile().readBytes()).theme)
    }

    @Test fun documentPageShowsTheLicence() {
        start()
        text("Политика конфиденциальности").performClick()
        text("Документ").assertExists()
        text("Apache License", substring = true).assertExists()
        compose.onNodeWithContentDescription("Назад").performClick()
        shows("Политика конфиденциальности")
    }

    @Test fun filesPageSavesSharesAndDeletes() {
        start()
        // Exported through the model rather than the editor; outputs.single() then requires
        // exactly one output.
        compose.model.export(compose.model.book.projects[0].id, "png")
        compose.settle()
        val output = compose.model.outputs.single()
        text("Файлы").performClick()
        text(output.name).assertExists()

        text("Сохранить").performClick()
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, pickerAction())
        val target = File.createTempFile("saved", ".png")
        answer(Uri.fromFile(target))
        shows("Файл сохранён в выбранную папку")
        assertArrayEquals(output.file.readBytes(), target.readBytes())

        text("Поделиться").performClick()
        val chooser = shadowOf(compose.activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The deprecated untyped getter is used, with the warning suppressed.
        @Suppress("DEPRECATION") val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        @Suppress("DEPRECATION") val stream = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("content", stream.scheme)
        // A content URI from the app's own provider authority, not a file URI.
        assertEquals("store.tastyplay.roomdesk.files", stream.authority)

        // The delete button is found by its place beside "Поделиться" rather than by a label.
        compose.onNode(hasClickAction() and hasAnySibling(hasText("Поделиться")) and !hasText("Сохранить")).performClick()
        text("Подтвердить").performClick()
        compose.settle()
        text(output.name).assertDoesNotExist()
        assertTrue(compose.model.outputs.isEmpty())
        assertFalse(output.file.exists())
    }

    @Test fun bookCopyImportsAsIndependentCopies() {
        start()
        text("Файлы").performClick()
        text("Создать копию книги").performClick()
        compose.settle()
        val copy = compose.model.outputs.single { it.type == "roombook" }
        val before = compose.model.book.projects

        text("Импортировать с просмотром").performClick()
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pickerAction())
        answer(copy.file.toUri())
        text("Состав копии").assertExists()
        text("• Пример: кабинет с нишей", substring = true).assertExists()
        text("Подтвердить").performClick()
        compose.settle()
        val after = compose.model.book.projects
        // Two original plans plus the two imported ones; the originals stay unchanged at the front
        // and the copies are appended.
        assertEquals(4, after.size)
        assertEquals(before, after.take(2))
        val ids = before.flatMap { p -> listOf(p.id) + p.rooms.map { it.id } + p.objects.map { it.id } }
        after.drop(2).forEach { p ->
            assertTrue(p.title.endsWith(" · импорт"))
            // Each imported copy has the " · импорт" suffix and fresh ids for the plan, its rooms
            // and its objects.
            assertTrue((listOf(p.id) + p.rooms.map { it.id } + p.objects.map { it.id }).none { it in ids })
        }

        text("Импортировать с просмотром").performClick()
        answer(copy.file.toUri())
        text("Отмена").performClick()
        compose.waitForIdle()
        text("Состав копии").assertDoesNotExist()
        // Cancelling the preview imports nothing, so the count stays at 4.
        assertEquals(4, compose.model.book.projects.size)

        // Valid JSON with a different format value, which the import must refuse without opening a
        // preview or changing the book.
        val damaged = File.createTempFile("damaged", ".roombook").apply { writeText("{\"format\":\"other\"}") }
        text("Импортировать с просмотром").performClick()
        answer(damaged.toUri())
        shows("Файл повреждён или не является копией книги")
        assertNull(compose.model.previewImport)
        assertEquals(after, compose.model.book.projects)
    }

    @Test fun unreadableBookOpensReadOnlyAndRecovers() {
        // start() is not used here: the sample plans are listed only after a new book is begun.
        compose.settle()
        assertTrue(compose.model.readOnly)
        text("Книга открыта только для чтения.").assertExists()
        text("Новый план").assertIsNotEnabled()
        text("Скопировать исходник").performClick()
        compose.settle()
        // The copied source must hold the unreadable bytes unchanged.
        assertArrayEquals(garbage, compose.model.outputs.single().file.readBytes())

        text("Начать новую книгу").performClick()
        compose.settle()
        shows("Пример: небольшая квартира")
        text("Пример: кабинет с нишей").assertExists()
        assertFalse(compose.model.readOnly)
        text("Новый план").assertIsEnabled()
        // After the restart exactly one file named roombook.corrupt-… must hold the original
        // damaged bytes.
        val kept = bookFile().parentFile!!.listFiles()!!.single { it.name.startsWith("roombook.corrupt-") }
        assertArrayEquals(garbage, kept.readBytes())
    }

    @Test fun pdfPreviewPagesAndCloses() {
        start()
        compose.model.export(compose.model.book.projects[0].id, "pdf")
        compose.settle()
        // The export opens the preview on page 1; "Далее" moves to page 2, and back closes the
        // preview and clears pdfOutput.
        shows("Страница 1 из", substring = true)
        text("Далее").performClick()
        shows("Страница 2 из", substring = true)
        compose.onNodeWithContentDescription("Назад").performClick()
        compose.waitForIdle()
        assertNull(compose.model.pdfOutput)
        shows("Найти план")
    }
}


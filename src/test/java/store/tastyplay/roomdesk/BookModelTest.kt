package store.tastyplay.roomdesk

import android.app.Application
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import kotlin.random.Random
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** The book, its saving, copies, recovery and exports, through RoomViewModel as the app joins it. */
@RunWith(AndroidJUnit4::class)
class BookModelTest {
    private val app get() = ApplicationProvider.getApplicationContext<Application>()
    private val garbage = Random(7).nextBytes(4096)
    private fun model() = RoomViewModel(app).also { it.settle() }
    private fun RoomViewModel.act(action: RoomViewModel.() -> Unit) = apply { action(); settle() }
    private fun damageStore() = File(app.filesDir, "roombook.json").writeBytes(garbage)
    private fun input(name: String, bytes: ByteArray) = Uri.fromFile(File(app.cacheDir, name).apply { writeBytes(bytes) })
    private fun ids(book: RoomBook) = book.projects.flatMap { p -> listOf(p.id) + p.rooms.map { it.id } + p.objects.map { it.id } + p.rulers.map { it.id } }

    @Test fun firstStartCreatesTheSampleBookAndChangesSurviveARestart() {
        val m = model()
        assertEquals(listOf("Пример: небольшая квартира", "Пример: кабинет с нишей"), m.book.projects.map { it.title })
        assertTrue(File(app.filesDir, "roombook.json").isFile)
        m.act { theme(2) }
        repeat(28) { m.act { addProject("План $it") {} } }
        m.act { addProject("Лишний") {} }
        assertEquals("В книге уже 30 планов", m.message)
        val again = model()
        assertEquals(2, again.book.theme)
        assertEquals(m.book, again.book)
        assertEquals(30, again.book.projects.size)
    }

    @Test fun staleRevisionIsRefusedAndLeavesBookAndHistory() {
        val m = model(); val before = m.book; val plan = before.projects[0]; val room = plan.rooms[0]
        val other = RoomStore(app)
        other.save(RoomBook(theme = 1), other.load().revision)
        m.act { move(plan.id, room.id, 10, 0) }
        assertEquals("Книга изменилась в другом месте; откройте её заново", m.message)
        assertSame(before, m.book)
        assertEquals(RoomBook(theme = 1), model().book)
        // A failed save adds no undo step: the next good save leaves exactly one.
        m.revision = other.load().revision
        m.act { move(plan.id, room.id, 10, 0) }
        assertEquals(1, m.undoCount)
    }

    @Test fun bookCopyImportsAsIndependentCopies() {
        val m = model(); val before = m.book
        m.act { exportBook() }
        val copy = m.outputs.single { it.type == "roombook" }
        m.act { readImport(Uri.fromFile(copy.file)) }
        assertEquals(before.projects.map { it.title }, m.previewImport!!.projects.map { it.title })
        m.cancelImport()
        assertNull(m.previewImport)
        for ((bytes, text) in listOf(Random(1).nextBytes(3000) to "Файл повреждён или не является копией книги",
                ByteArray(12 * 1024 * 1024 + 1) to "Файл больше 12 МиБ")) {
            m.act { readImport(input("bad", bytes)) }
            assertEquals(text, m.message)
            assertNull(m.previewImport)
            assertSame(before, m.book)
        }
        m.act { readImport(Uri.fromFile(copy.file)) }
        m.act { acceptImport() }
        assertEquals("Добавлены независимые копии; текущие записи сохранены", m.message)
        assertNull(m.previewImport)
        assertEquals(before.projects, m.book.projects.take(2))
        assertEquals(before.projects.map { it.title + " · импорт" }, m.book.projects.drop(2).map { it.title })
        assertTrue(ids(RoomBook(m.book.projects.drop(2))).none { it in ids(before) })
        assertEquals(m.book, model().book)
    }

    @Test fun unreadableBookOpensReadOnlyAndStartsANewBook() {
        damageStore()
        val m = model()
        assertTrue(m.readOnly)
        assertEquals("Книга не читается. Прежний исходник сохранён; изменения отключены.", m.message)
        m.act { theme(1) }
        assertEquals("Изменения отключены: сначала восстановите книгу", m.message)
        m.act { exportRaw() }
        assertArrayEquals(garbage, m.outputs.single { it.type == "raw" }.file.readBytes())
        m.act { newAfterCorruption() }
        assertEquals("Новая книга создана. Прежний нечитаемый исходник сохранён внутри приложения.", m.message)
        assertFalse(m.readOnly)
        assertEquals(starterBook().projects.map { it.title }, m.book.projects.map { it.title })
        assertArrayEquals(garbage, m.store.rawCopy())
        assertEquals(m.book, model().book)
    }

    @Test fun importInReadOnlyModeRestoresTheBook() {
        damageStore()
        val m = model()
        m.act { readImport(input("copy.roombook", RoomCodec.encode(RoomBook(starterBook().projects.take(1), theme = 2)))) }
        m.act { acceptImport() }
        assertEquals("Книга восстановлена из копии; прежний нечитаемый исходник сохранён внутри приложения", m.message)
        assertFalse(m.readOnly)
        assertEquals(listOf("Пример: небольшая квартира · импорт"), m.book.projects.map { it.title })
        assertEquals(2, m.book.theme)
        assertArrayEquals(garbage, m.store.rawCopy())
        assertEquals(m.book, model().book)
    }

    @Test fun pngAndCsvExportsLandInFilesAndCanBeDeleted() {
        val m = model(); val plan = m.book.projects[0]
        m.act { export(plan.id, "png") }
        assertEquals("Готово. Файл доступен в разделе «Файлы»", m.message)
        m.act { export(plan.id, "csv") }
        val png = m.outputs.single { it.type == "png" }; val csv = m.outputs.single { it.type == "csv" }
        assertEquals(listOf(plan.title, plan.title), listOf(png.title, csv.title))
        assertNotNull(BitmapFactory.decodeFile(png.file.path))
        val table = csv.file.readText()
        plan.rooms.forEachIndexed { i, room -> assertTrue(table.contains("\"Комната\";\"${i + 1}\";\"${room.name}\";\"\";\"${room.x}\";\"${room.y}\"")) }
        m.act { addProject("Пустой") {} }
        m.act { export(book.projects.last().id, "png") }
        assertEquals("Добавьте хотя бы один элемент плана", m.message)
        assertEquals(2, m.outputs.size)
        m.act { deleteOutput(png.name) }
        assertEquals(listOf(csv.name), m.outputs.map { it.name })
        assertFalse(png.file.exists())
    }

    @Test fun extensionCallsDoWhatTheySay() = runBlocking {
        damageStore()
        val m = model()
        assertTrue(m.loadBook().corrupt)
        val raw = m.exportRawOutput()
        assertArrayEquals(garbage, raw.file.readBytes())
        assertTrue(m.listOutputsAfterExportRaw().any { it.name == raw.name })
        val fresh = starterBook()
        val token = m.newAfterCorruptionRevision(fresh)
        assertEquals(LoadedBook(fresh, token), m.loadBook())
        assertArrayEquals(garbage, m.store.rawCopy())
        val csv = m.exportOutput("csv", fresh.projects[0])
        assertTrue(csv.file.readText().contains("Гостиная"))
        assertTrue(m.listOutputsAfterExport().any { it.name == csv.name })
        assertThrows(IllegalArgumentException::class.java) { runBlocking { m.exportOutput("svg", fresh.projects[0]) } }
        assertEquals(2, m.listOutputs().size)
        val copy = m.exportBookOutput(fresh)
        assertTrue(m.listOutputsAfterExportBook().any { it.name == copy.name })
        assertEquals(fresh, m.readImportParsed(Uri.fromFile(copy.file)))
        val imported = RoomBook(theme = 2)
        val importToken = m.acceptImportRevision(imported)
        assertEquals(LoadedBook(imported, importToken), m.loadBook())
        // saveRevision stores the model's own book (still the empty one it loaded) against its held revision.
        assertThrows(IllegalStateException::class.java) { runBlocking { m.saveRevision() } }
        m.revision = importToken
        assertEquals(LoadedBook(m.book, m.saveRevision()), m.loadBook())
        val target = File(app.cacheDir, "chosen.csv")
        m.saveToChosenFolder(Uri.fromFile(target), csv.name)
        assertEquals("Файл сохранён в выбранную папку", m.message)
        assertArrayEquals(csv.file.readBytes(), target.readBytes())
        assertTrue(m.deleteOutputFile(csv.name))
        assertTrue(m.listOutputsAfterDelete().none { it.name == csv.name })
    }

    @Test fun editRulesKeepHistoryMoveFurnitureAndKeepObjects() {
        val m = model(); val plan = m.book.projects[0]; val room = plan.rooms[0]
        fun now() = m.book.projects.first { it.id == plan.id }
        val inside = plan.objects.filter { it.roomId == room.id }
        repeat(21) { m.act { move(plan.id, room.id, 10, 0) } }
        assertEquals(20, m.undoCount)
        assertEquals(inside.map { it.x + 210 }, now().objects.filter { it.roomId == room.id }.map { it.x })
        repeat(21) { m.act { undo(plan.id) } }
        assertEquals(listOf(room.x + 10, 0, 20), listOf(now().rooms[0].x, m.undoCount, m.redoCount))
        m.act { redo(plan.id) }
        assertEquals(listOf(room.x + 20, 1, 19), listOf(now().rooms[0].x, m.undoCount, m.redoCount))
        val locked = now().objects.first { it.roomId == room.id }.copy(locked = true)
        m.act { saveObject(plan.id, locked) {} }
        assertEquals(0, m.redoCount)
        m.act { move(plan.id, locked.id, 50, 50) }
        assertEquals(locked, now().objects.first { it.id == locked.id })
        m.act { deleteRoom(plan.id, room.id) }
        assertEquals(plan.objects.map { it.id }, now().objects.map { it.id })
        assertTrue(now().objects.filter { o -> inside.any { it.id == o.id } }.all { it.roomId == "" })
    }
}

package store.tastyplay.roomdesk

import android.app.Application
import android.graphics.Color
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import kotlin.math.abs
import org.apache.pdfbox.Loader
import org.apache.pdfbox.rendering.PDFRenderer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** PDF export through the view model, read back with PDFBox, and its preview. */
@RunWith(AndroidJUnit4::class)
class PdfExportTest {
    private val app get() = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Model actions finish asynchronously, so each one is followed by settle() before its result
     * is read.
     */
    private fun RoomViewModel.act(action: RoomViewModel.() -> Unit) = apply { action(); settle() }
    private fun pages(file: File) = Loader.loadPDF(file).use { it.numberOfPages }

    /** Adds a plan and fills it through updateProject, as the editor's forms do. */
    private fun RoomViewModel.plan(change: (RoomProject) -> RoomProject): String {
        act { addProject("Проверка PDF") {} }
        // addProject appends, so the new plan is the last one.
        val id = book.projects.last().id
        act { updateProject(id, change) }
        return id
    }

    @Test fun pdfHasPlanSheetsAndTextPagesAndAPreview() {
        val m = RoomViewModel(app).also { it.settle() }
        val room = Room(x = 0, y = 0, w = 2000, h = 2000)
        val id = m.plan { it.copy(rooms = listOf(room), objects = listOf(newFurniture(0, room.id, 300, 300)),
            rulers = listOf(Ruler(x1 = 100, y1 = 1000, x2 = 1900, y2 = 1000))) }
        m.act { export(id, "pdf") }
        val overview = m.pdfOutput!!
        assertEquals("Проверка PDF", overview.title)
        assertEquals(2, pages(overview.file)) // one overview sheet and one text page
        // The plan area of the first page (36..806 × 98..537 pt) holds more than paper: the room's fill and lines.
        val image = Loader.loadPDF(overview.file).use { PDFRenderer(it).renderImage(0) }
        val drawn = (36 until 806).sumOf { x -> (98 until 537).count { y ->
            val c = image.getRGB(x, y); abs(Color.red(c) - 0xFB) + abs(Color.green(c) - 0xFA) + abs(Color.blue(c) - 0xF6) > 30 } }
        // More than a fifth of the 770 × 439 pt plan area must be drawn: 338,030 / 5 = 67,606
        // pixels.
        assertTrue("drawn pixels: $drawn", drawn > 770 * 439 / 5)
        val (bitmap, count) = RoomRender.preview(overview.file, 1)
        assertEquals(2, count)
        val pixels = IntArray(bitmap.width * bitmap.height).also { bitmap.getPixels(it, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height) }
        assertTrue(pixels.any { it != Color.WHITE })
        // At 1:50 the 2160 cm square bounds need 2 × 3 sheets of 770 × 439 pt.
        m.act { updateProject(id, { it.copy(exportMode = 1) }) }
        m.act { export(id, "pdf") }
        // 6 plan sheets plus the one text page.
        assertEquals(7, pages(m.pdfOutput!!.file))
    }

    @Test fun pageAndSheetLimitsRefuse() {
        val m = RoomViewModel(app).also { it.settle() }
        // Three rooms whose notes have 500 lines each need about 48 text pages.
        val id = m.plan { it.copy(rooms = List(3) { i -> Room(x = 100 + 600 * i, note = "x\n".repeat(500)) }) }
        m.act { export(id, "pdf") }
        assertEquals("PDF получится больше 40 страниц. Выберите обзор или уменьшите содержание.", m.message)
        assertNull(m.pdfOutput)
        // A refused export leaves no output behind.
        assertTrue(m.outputs.isEmpty())
        // A valid plan needs at most 4 × 7 sheets at 1:50, so the sheet limit is reached only by RoomRender itself.
        val wide = RoomProject(exportMode = 1, rulers = listOf(Ruler(x1 = 0, y1 = 0, x2 = 10_000, y2 = 10_000)))
        val file = File(app.cacheDir, "wide.pdf")
        val error = assertThrows(IllegalArgumentException::class.java) { RoomRender.pdf(wide, file) }
        assertEquals("Больше 36 листов плана. Выберите 1:100 или обзор.", error.message)
        // A failed export leaves no partial file.
        assertFalse(file.exists())
    }
}

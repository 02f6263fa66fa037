// Test-only stand-in for the host's (Android's) PDF renderer. Robolectric has no native PDF code:
// PdfDocument.startPage throws "document is closed!" and PdfRenderer fails in its constructor.
// These Robolectric shadows hand the real work to Apache PDFBox. PdfDocument pages are drawn into
// plain Bitmaps, and writeTo stores each one as a full-page image in a PDFBox document.
// PdfRenderer loads the file with PDFBox and renders pages into the caller's Bitmap.
// Only the members that RoomRender.pdf() and RoomRender.preview() call are shadowed
// (getIndex and getPages are also included, since the skipped real constructors would leave them
// returning wrong values).
package store.tastyplay.roomdesk.stubs

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.pdf.PdfDocument
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import java.awt.AlphaComposite
import java.awt.Rectangle
import java.awt.geom.AffineTransform
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.FileInputStream
import java.io.OutputStream
import java.nio.ByteBuffer
import kotlin.math.roundToInt
import org.apache.pdfbox.Loader
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.PDPageContentStream
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory
import org.apache.pdfbox.rendering.PDFRenderer
import org.apache.pdfbox.rendering.RenderDestination
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

@Implements(PdfDocument::class)
class ShadowPdfDocument {
    private val finished = mutableListOf<Pair<PdfDocument.PageInfo, Bitmap>>()
    private var currentPage: PdfDocument.Page? = null
    private var currentBitmap: Bitmap? = null
    private var closed = false

    // Skips the real constructor and its native document.
    @Implementation
    fun __constructor__() {}

    // Returns a real PdfDocument.Page whose canvas draws into a white bitmap of the page size, one
    // pixel per point.
    @Implementation
    fun startPage(info: PdfDocument.PageInfo): PdfDocument.Page {
        check(!closed) { "document is closed!" }
        check(currentPage == null) { "Current page not finished!" }
        val bitmap = Bitmap.createBitmap(info.pageWidth, info.pageHeight, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(Color.WHITE)
        val page = ReflectionHelpers.callConstructor(
            PdfDocument.Page::class.java,
            ClassParameter.from(Canvas::class.java, Canvas(bitmap)),
            ClassParameter.from(PdfDocument.PageInfo::class.java, info),
        )
        currentPage = page; currentBitmap = bitmap
        return page
    }

    @Implementation
    fun finishPage(page: PdfDocument.Page?) {
        check(!closed) { "document is closed!" }
        requireNotNull(page) { "page cannot be null" }
        require(page === currentPage) { "invalid page" }
        finished += page.info to currentBitmap!!
        // The real Page.finish() releases the canvas and marks the page finished.
        ReflectionHelpers.callInstanceMethod<Any>(page, "finish")
        currentPage = null; currentBitmap = null
    }

    @Implementation
    fun getPages(): List<PdfDocument.PageInfo> = finished.map { it.first }

    // One PDFBox page per finished page, with the page's bitmap drawn over the whole page.
    @Implementation
    fun writeTo(out: OutputStream) {
        check(!closed) { "document is closed!" }
        check(currentPage == null) { "Current page not finished!" }
        val bytes = ByteArrayOutputStream()
        PDDocument().use { document ->
            for ((info, bitmap) in finished) {
                val width = info.pageWidth.toFloat(); val height = info.pageHeight.toFloat()
                val page = PDPage(PDRectangle(width, height))
                document.addPage(page)
                val image = LosslessFactory.createFromImage(document, bitmap.toBufferedImage(BufferedImage.TYPE_INT_RGB))
                PDPageContentStream(document, page).use { it.drawImage(image, 0f, 0f, width, height) }
            }
            document.save(bytes)
        }
        out.write(bytes.toByteArray())
    }

    @Implementation
    fun close() {
        if (closed) return
        closed = true
        finished.forEach { it.second.recycle() }
        currentBitmap?.recycle()
        finished.clear(); currentPage = null; currentBitmap = null
    }
}

@Implements(PdfRenderer::class)
class ShadowPdfRenderer {
    @field:RealObject
    private lateinit var realRenderer: PdfRenderer
    internal var document: PDDocument? = null
    internal val renderer: PDFRenderer by lazy { PDFRenderer(document) }

    // Reads the whole file with positional reads, so the descriptor's offset is left alone. The
    // stream is not closed, because closing it would close the caller's descriptor.
    @Implementation
    fun __constructor__(input: ParcelFileDescriptor) {
        val channel = FileInputStream(input.fileDescriptor).channel
        val buffer = ByteBuffer.allocate(channel.size().toInt())
        while (buffer.hasRemaining() && channel.read(buffer, buffer.position().toLong()) >= 0) Unit
        document = Loader.loadPDF(buffer.array())
    }

    @Implementation
    fun getPageCount(): Int = openDocument().numberOfPages

    @Implementation
    fun openPage(index: Int): PdfRenderer.Page {
        // Android refuses to open a page while another page is open; this stub does not check
        // that.
        require(index in 0 until openDocument().numberOfPages) { "Invalid page index" }
        return ReflectionHelpers.callConstructor(
            PdfRenderer.Page::class.java,
            ClassParameter.from(PdfRenderer::class.java, realRenderer),
            ClassParameter.from(Int::class.javaPrimitiveType!!, index),
        )
    }

    @Implementation
    fun close() {
        // Android's PdfRenderer owns the descriptor and closes it on close(); this stub leaves the
        // descriptor open.
        document?.close(); document = null
    }

    internal fun openDocument(): PDDocument = checkNotNull(document) { "Already closed" }
}

@Implements(PdfRenderer.Page::class)
class ShadowPdfRendererPage {
    private lateinit var owner: ShadowPdfRenderer
    private var index = 0
    private var closed = false

    @Implementation
    fun __constructor__(renderer: PdfRenderer, index: Int) {
        owner = Shadow.extract(renderer); this.index = index
    }

    @Implementation
    fun getIndex(): Int = index

    @Implementation
    fun getWidth(): Int = size().first.roundToInt()

    @Implementation
    fun getHeight(): Int = size().second.roundToInt()

    // As on Android: with no transform the page is stretched over the whole bitmap, with no clip
    // the whole bitmap may be drawn on, and the page is drawn over what the bitmap already holds.
    @Implementation
    fun render(bitmap: Bitmap, clip: Rect?, transform: Matrix?, mode: Int) {
        check(!closed) { "Already closed" }
        val (pageWidth, pageHeight) = size()
        val layer = BufferedImage(bitmap.width, bitmap.height, BufferedImage.TYPE_INT_ARGB)
        val graphics = layer.createGraphics()
        try {
            graphics.background = java.awt.Color(0, 0, 0, 0)
            graphics.clip(if (clip == null) Rectangle(0, 0, bitmap.width, bitmap.height) else Rectangle(clip.left, clip.top, clip.width(), clip.height()))
            graphics.transform(
                if (transform == null) AffineTransform.getScaleInstance(bitmap.width / pageWidth.toDouble(), bitmap.height / pageHeight.toDouble())
                else FloatArray(9).also { transform.getValues(it) }.let { v -> AffineTransform(v[0], v[3], v[1], v[4], v[2], v[5]) },
            )
            val destination = if (mode == PdfRenderer.Page.RENDER_MODE_FOR_PRINT) RenderDestination.PRINT else RenderDestination.VIEW
            owner.renderer.renderPageToGraphics(index, graphics, 1f, 1f, destination)
        } finally { graphics.dispose() }
        val result = bitmap.toBufferedImage(BufferedImage.TYPE_INT_ARGB)
        result.createGraphics().apply { composite = AlphaComposite.SrcOver; drawImage(layer, 0, 0, null); dispose() }
        val pixels = result.getRGB(0, 0, bitmap.width, bitmap.height, null, 0, bitmap.width)
        bitmap.setPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
    }

    @Implementation
    fun close() {
        closed = true
    }

    // The page size in points as PDFBox renders it: the crop box, turned for 90° and 270° rotations.
    private fun size(): Pair<Float, Float> {
        val page = owner.openDocument().getPage(index)
        val box = page.cropBox
        return if (page.rotation % 180 != 0) box.height to box.width else box.width to box.height
    }
}

private fun Bitmap.toBufferedImage(type: Int): BufferedImage {
    val pixels = IntArray(width * height)
    getPixels(pixels, 0, width, 0, 0, width, height)
    return BufferedImage(width, height, type).apply { setRGB(0, 0, this@toBufferedImage.width, this@toBufferedImage.height, pixels, 0, this@toBufferedImage.width) }
}

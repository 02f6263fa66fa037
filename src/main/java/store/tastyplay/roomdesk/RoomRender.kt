/*
 * Draws a room project's plan onto an Android Canvas and exports it as a PNG image, a paged PDF
 * with a written schedule, or semicolon-separated CSV text, and renders a saved PDF page back into
 * a bitmap for preview. drawPlan is the shared core. It receives a scale and an origin that map
 * plan centimetres to canvas units (canvas = origin + world × scale). png fits the plan into one
 * area, while pdf either fits it to one sheet or tiles it at a fixed scale across several sheets.
 * Inside drawPlan, layers go down in a fixed order: grid, room fills and outlines, objects, room
 * labels and sizes, rulers, then the pending point. All text in one call shares an occupied list,
 * so later text that would overlap earlier text is skipped. pdf keeps its open page, page counter
 * and y cursor in local closures, so a page must be finished before the next one starts.
 */
package store.tastyplay.roomdesk

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.pdf.PdfDocument
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import java.io.File
import java.io.FileOutputStream
import kotlin.math.ceil
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sin

object RoomRender {
    /**
     * Background fill for plan areas and PNG exports; DARK is the default ink and ACTIVE marks the
     * selected element.
     */
    private const val PAPER = 0xFFFBFAF6.toInt()
    private const val DARK = 0xFF263E3A.toInt()
    private const val ACTIVE = 0xFFBD5B32.toInt()
    /**
     * Each call builds a new anti-aliased Paint, so callers can change style, width or effects
     * without touching other drawings.
     */
    private fun paint(color: Int = DARK, size: Float = 12f, bold: Boolean = false) =
        Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = color; textSize = size; typeface = Typeface.create("sans-serif", if (bold) Typeface.BOLD else Typeface.NORMAL) }
    /**
     * Largest uniform scale at which the bounds fit the area in both directions; extents are
     * clamped to at least 1 so a flat plan does not divide by zero. Example: area 800×400 with
     * bounds 1000×200 gives min(0.8, 2.0) = 0.8.
     */
    fun fit(area: RectF, bounds: WorldRect): Float = minOf(area.width() / bounds.width.coerceAtLeast(1f), area.height() / bounds.height.coerceAtLeast(1f))

    fun drawPlan(canvas: Canvas, p: RoomProject, area: RectF, scale: Float, originX: Float, originY: Float, selected: String = "", pendingPoint: WorldPoint? = null) {
        // A scale that is zero, negative, NaN or infinite draws nothing at all, not even the
        // background.
        if (scale <= 0f || !scale.isFinite()) return
        // Inverts the mapping for the area's edges to get the visible plan rectangle. The grid is
        // culled against it and text outside it is rejected. Example: area.left 24, originX 124,
        // scale 0.5 gives a world left of -200.
        val visibleWorld = WorldRect(
            (area.left - originX) / scale,
            (area.top - originY) / scale,
            (area.right - originX) / scale,
            (area.bottom - originY) / scale,
        )
        // The matching restore comes at the end of the method; the clip keeps a PDF tile from
        // painting past its own area.
        canvas.save()
        canvas.clipRect(area)
        canvas.drawColor(PAPER)
        canvas.translate(originX, originY)
        canvas.scale(scale, scale)
        // Widths are divided by scale so that, after canvas.scale, strokes stay about 1.3 canvas
        // units wide at any zoom.
        val line = paint().apply { style = Paint.Style.STROKE; strokeWidth = 1.3f / scale }
        val labelPaint = paint(size = 12f / scale)
        // Holds the plan-space boxes of every text drawn so far in this call: labels, sizes and
        // ruler lengths.
        val occupied = mutableListOf<RectF>()
        if (p.showGrid) {
            var step = p.grid.toFloat()
            // Doubles the grid step until lines are at least 14 canvas units apart. Example: grid
            // 10 at scale 0.5 goes 10, 20, 40, and stops at 40 because 40 × 0.5 = 20.
            while (step * scale < 14f) step *= 2f
            line.color = 0xFFDDE4E0.toInt(); line.strokeWidth = .7f / scale
            // Grid lines cover only the overlap of the visible rectangle with 0..MAX_COORD.
            val minimumX = maxOf(0f, visibleWorld.left)
            val minimumY = maxOf(0f, visibleWorld.top)
            val maximumX = minOf(MAX_COORD.toFloat(), visibleWorld.right)
            val maximumY = minOf(MAX_COORD.toFloat(), visibleWorld.bottom)
            // Rounding up to a multiple of step keeps the lines at the same plan positions while
            // panning.
            var x = ceil(minimumX / step) * step
            while (x <= maximumX) { canvas.drawLine(x, minimumY, x, maximumY, line); x += step }
            var y = ceil(minimumY / step) * step
            while (y <= maximumY) { canvas.drawLine(minimumX, y, maximumX, y, line); y += step }
        }
        for (room in p.rooms) {
            val polygon = roomPolygon(room)
            // Builds a closed path through the polygon points; it is filled with the room colour,
            // then stroked with the shared line paint.
            val path = Path().apply { moveTo(polygon[0].x, polygon[0].y); polygon.drop(1).forEach { lineTo(it.x, it.y) }; close() }
            canvas.drawPath(path, paint(ROOM_COLORS[room.color]))
            // The selected room gets the highlight colour and a 3-unit outline instead of 1.8.
            line.color = if (room.id == selected) ACTIVE else DARK
            line.strokeWidth = if (room.id == selected) 3f / scale else 1.8f / scale
            canvas.drawPath(path, line)
        }
        // Hidden objects are skipped. Kind 16 sorts first so it lies beneath the rest, and the
        // stable sort keeps the list order among the others.
        val visibleObjects = p.objects.filter { it.visible }.sortedBy { if (it.kind == 16) 0 else 1 }
        for (item in visibleObjects) {
            val bounds = objectBounds(item)
            // Rotates about the centre of the object's bounds, then shifts to the object's
            // top-left so drawObject can draw in local 0..w, 0..h.
            canvas.save(); canvas.translate(bounds.centerX, bounds.centerY); canvas.rotate(item.rotation.toFloat())
            canvas.translate(-item.w / 2f, -item.h / 2f); drawObject(canvas, item, scale, item.id == selected); canvas.restore()
        }
        // Counts every room even when labels are off, so plan numbers match the 1-based room
        // numbers in the PDF schedule and the CSV.
        var labelNumber = 0
        for (room in p.rooms) {
            labelNumber++
            if (p.showLabels) {
                // The label goes into the part of the room with the largest width × height.
                val area = roomParts(room).maxBy { it.width * it.height }
                labelPaint.typeface = Typeface.create("sans-serif", Typeface.BOLD)
                var primary = "$labelNumber · ${room.name}"
                // If "number · name" is too wide for the part (with a 10-unit margin), only the
                // number is shown.
                if (labelPaint.measureText(primary) >= area.width - 10f / scale) primary = labelNumber.toString()
                val text = primary
                val areaText = number(roomArea(room)) + " м²"
                // The box fits the wider of the two lines plus a margin; its height of 31 canvas
                // units holds both lines.
                val width = maxOf(labelPaint.measureText(text), labelPaint.measureText(areaText)) + 6f / scale
                val height = 31f / scale
                // Label spots tried in order: centre first, then lower and upper parts of the room.
                val candidates = listOf(.5f to .5f, .5f to .85f, .75f to .75f, .25f to .75f, .5f to .2f, .75f to .25f, .25f to .25f)
                    .map { (fx, fy) -> WorldPoint(area.left + area.width * fx, area.top + area.height * fy) }
                // Picks the first candidate spot whose box lies wholly inside the part and whose
                // intersection with each visible object's bounds is at most .5.
                val placement = candidates.firstOrNull { point ->
                    val rectangle = WorldRect(point.x - width / 2, point.y - height / 2, point.x + width / 2, point.y + height / 2)
                    rectangle.left >= area.left && rectangle.right <= area.right && rectangle.top >= area.top && rectangle.bottom <= area.bottom &&
                        visibleObjects.none { intersection(rectangle, objectBounds(it)) > .5f }
                }
                // The name sits 3 units above the spot and the area 13 below. Either line can
                // still be dropped if it leaves the view or collides with earlier text.
                if (placement != null) {
                    drawPlanSafeText(labelPaint, visibleWorld, occupied, scale, canvas, text, placement.x, placement.y - 3f / scale, bold = true, background = true)
                    drawPlanSafeText(labelPaint, visibleWorld, occupied, scale, canvas, areaText, placement.x, placement.y + 13f / scale, background = true)
                } else {
                    // With no free spot, only the number is tried, near the part's top-left
                    // corner.
                    drawPlanSafeText(labelPaint, visibleWorld, occupied, scale, canvas, labelNumber.toString(), area.left + 13f / scale, area.top + 18f / scale, bold = true, background = true)
                }
            }
            if (p.showDimensions) {
                // The width goes above the top edge and the height to the right of the right edge.
                // Both use the room's x, y, w and h whatever its shape.
                drawPlanSafeText(labelPaint, visibleWorld, occupied, scale, canvas, "${room.w} см", room.x + room.w / 2f, room.y - 7f / scale, background = true)
                drawPlanSafeText(labelPaint, visibleWorld, occupied, scale, canvas, "${room.h} см", room.x + room.w + 28f / scale, room.y + room.h / 2f, background = true)
            }
        }
        for (ruler in p.rulers) {
            // Dash lengths and the stroke width are divided by scale, so the dash pattern stays
            // the same on screen.
            line.color = if (ruler.id == selected) ACTIVE else 0xFF55757F.toInt(); line.strokeWidth = 1.5f / scale
            line.pathEffect = DashPathEffect(floatArrayOf(5f / scale, 3f / scale), 0f)
            canvas.drawLine(ruler.x1.toFloat(), ruler.y1.toFloat(), ruler.x2.toFloat(), ruler.y2.toFloat(), line)
            line.pathEffect = null
            // End-point dots use a fresh paint in the ruler's colour, so the dash effect is not
            // applied to them.
            canvas.drawCircle(ruler.x1.toFloat(), ruler.y1.toFloat(), 3f / scale, paint(line.color)); canvas.drawCircle(ruler.x2.toFloat(), ruler.y2.toFloat(), 3f / scale, paint(line.color))
            val text = number(rulerLength(ruler)) + " см"
            // If the length label above the midpoint is rejected, it is retried 19 units higher;
            // if that also fails, the ruler gets no label.
            if (!drawPlanSafeText(labelPaint, visibleWorld, occupied, scale, canvas, text, (ruler.x1 + ruler.x2) / 2f, (ruler.y1 + ruler.y2) / 2f - 8f / scale, background = true, color = line.color)) {
                drawPlanSafeText(labelPaint, visibleWorld, occupied, scale, canvas, text, (ruler.x1 + ruler.x2) / 2f, (ruler.y1 + ruler.y2) / 2f - 27f / scale, background = true, color = line.color)
            }
        }
        if (pendingPoint != null) canvas.drawCircle(pendingPoint.x, pendingPoint.y, 5f / scale, paint(ACTIVE))
        canvas.restore()
    }

    // Draws the text only if it stays inside the visible area and does not overlap earlier labels.
    private fun drawPlanSafeText(
        textPaint: Paint,
        visible: WorldRect,
        occupied: MutableList<RectF>,
        scale: Float,
        canvas: Canvas,
        text: String,
        x: Float,
        y: Float,
        bold: Boolean = false,
        color: Int = DARK,
        background: Boolean = false,
    ): Boolean {
        // Changes the caller's shared paint; the typeface and colour stay set until the next call.
        textPaint.typeface = Typeface.create("sans-serif", if (bold) Typeface.BOLD else Typeface.NORMAL)
        textPaint.color = color
        val half = textPaint.measureText(text) / 2f
        val metrics = textPaint.fontMetrics
        // The box is centred on x and runs from the baseline y plus the font's (negative) top down
        // to its bottom, in plan units.
        val allocation = RectF(x - half, y + metrics.top, x + half, y + metrics.bottom)
        // Text that would stick out of the visible rectangle is dropped entirely, not clipped.
        if (allocation.left < visible.left || allocation.right > visible.right ||
            allocation.top < visible.top || allocation.bottom > visible.bottom
        ) return false
        // RectF.intersects needs positive overlap, so boxes that only touch edges still both draw.
        if (occupied.any { RectF.intersects(it, allocation) }) return false
        // A near-opaque white rounded backing, padded by 2 canvas units, keeps text readable over
        // lines and fills.
        if (background) {
            val fill = paint(0xF5FFFFFF.toInt())
            val padding = 2f / scale
            canvas.drawRoundRect(
                RectF(allocation.left - padding, allocation.top - padding, allocation.right + padding, allocation.bottom + padding),
                padding,
                padding,
                fill,
            )
        }
        // The box is centred, so its left edge is the draw x and y stays the baseline.
        canvas.drawText(text, allocation.left, y, textPaint)
        // Only the unpadded box of text actually drawn is recorded, so later text may overlap the
        // backing padding.
        occupied += allocation
        return true
    }

    /**
     * Draws one object in its local box 0..w, 0..h, which drawPlan has already rotated and placed.
     * A selected object uses ACTIVE and a stroke twice as thick.
     */
    private fun drawObject(canvas: Canvas, item: Furnishing, scale: Float, active: Boolean) {
        val w = item.w.toFloat(); val h = item.h.toFloat()
        val color = if (active) ACTIVE else INK_COLORS[item.color]
        val line = paint(color).apply { style = Paint.Style.STROKE; strokeWidth = if (active) 2.6f / scale else 1.3f / scale }
        val fill = paint(ROOM_COLORS[item.color])
        val glass = paint(0xFFFDFDFC.toInt())
        // Each rectangle is filled first, then outlined with the same corner radius.
        fun rect(l: Float, t: Float, r: Float, b: Float, radius: Float = 0f, paintUsed: Paint = fill) { val rectangle = RectF(l, t, r, b); canvas.drawRoundRect(rectangle, radius, radius, paintUsed); canvas.drawRoundRect(rectangle, radius, radius, line) }
        fun segment(x1: Float, y1: Float, x2: Float, y2: Float) = canvas.drawLine(x1, y1, x2, y2, line)
        // Each kind number has its own outline-and-detail figure; any other kind gets a box
        // crossed by both diagonals.
        when (item.kind) {
            0 -> { rect(0f, 0f, w, h, minOf(w, h) * .08f); rect(w * .1f, h * .1f, w * .9f, h * .8f, 4f); segment(w / 2f, h * .12f, w / 2f, h * .8f) }
            1 -> { rect(0f, 0f, w, h, 3f); rect(w * .06f, h * .04f, w * .46f, h * .18f, 3f, glass); rect(w * .54f, h * .04f, w * .94f, h * .18f, 3f, glass); segment(0f, h * .25f, w, h * .25f) }
            2 -> { rect(0f, 0f, w, h); segment(w / 3f, 0f, w / 3f, h); segment(w * 2f / 3f, 0f, w * 2f / 3f, h) }
            3 -> rect(0f, 0f, w, h, minOf(w, h) * .1f)
            4 -> { rect(0f, 0f, w, h, 4f); segment(w * .1f, h * .2f, w * .9f, h * .2f) }
            5 -> { rect(0f, 0f, w, h, 2f); rect(w * .3f, h * .1f, w * .7f, h * .3f, 0f, glass); segment(w * .4f, h * .45f, w * .6f, h * .45f) }
            6 -> { rect(0f, 0f, w, h); segment(0f, h / 2f, w, h / 2f) }
            7 -> { rect(0f, 0f, w, h, 2f); for (x in listOf(.28f, .72f)) for (y in listOf(.28f, .72f)) canvas.drawCircle(w * x, h * y, minOf(w, h) * .13f, line) }
            8 -> { rect(0f, 0f, w, h, 3f); segment(0f, h * .28f, w, h * .28f) }
            9 -> { rect(0f, 0f, w, h, minOf(w, h) * .16f); canvas.drawOval(RectF(w * .07f, h * .15f, w * .93f, h * .85f), line) }
            10 -> { rect(w * .05f, 0f, w * .95f, h * .3f, 2f); canvas.drawOval(RectF(w * .1f, h * .28f, w * .9f, h), fill); canvas.drawOval(RectF(w * .1f, h * .28f, w * .9f, h), line) }
            11 -> { rect(0f, 0f, w, h, 4f); canvas.drawOval(RectF(w * .12f, h * .12f, w * .88f, h * .88f), line); canvas.drawCircle(w / 2f, h / 2f, minOf(w, h) * .045f, line) }
            12 -> { rect(0f, 0f, w, h, 2f); canvas.drawCircle(w / 2f, h * .55f, minOf(w, h) * .31f, line); segment(w * .1f, h * .13f, w * .9f, h * .13f) }
            // Six circles sit at 60° steps around the centre, at .55 of cell from it, over a light
            // disc.
            13 -> { val cell = minOf(w, h) * .35f; canvas.drawCircle(w / 2f, h / 2f, minOf(w, h) * .47f, glass); repeat(6) { index -> val angle = index * Math.PI / 3.0; canvas.drawCircle(cos(angle).toFloat() * cell * .55f + w / 2f, sin(angle).toFloat() * cell * .55f + h / 2f, cell * .45f, fill) }; canvas.drawCircle(w / 2f, h / 2f, cell * .35f, paint(color)) }
            // The dashed quarter arc is centred on the local origin with radii w and h, sweeping
            // 0° to 90°, from +x toward +y.
            14 -> { segment(0f, 0f, w, 0f); segment(0f, 0f, 0f, h); line.pathEffect = DashPathEffect(floatArrayOf(4f / scale, 3f / scale), 0f); canvas.drawArc(RectF(-w, -h, w, h), 0f, 90f, false, line); line.pathEffect = null }
            15 -> { rect(0f, 0f, w, h, 0f, glass); segment(0f, h / 2f, w, h / 2f); segment(w / 2f, 0f, w / 2f, h) }
            // Masking keeps the RGB and reduces alpha to its 0x40 bit, so an opaque ink becomes
            // about 25% opacity for the inner lines.
            16 -> { rect(0f, 0f, w, h, minOf(w, h) * .12f); line.color = INK_COLORS[item.color] and 0x40FFFFFF; repeat(6) { segment(w * (it + 1) / 7f, h * .08f, w * (it + 1) / 7f, h * .92f) } }
            17 -> { rect(0f, 0f, w, h); repeat(9) { segment(0f, h * (it + 1) / 10f, w, h * (it + 1) / 10f) } }
            18 -> rect(0f, 0f, w, h, paintUsed = paint(color))
            else -> { rect(0f, 0f, w, h, 3f); segment(0f, 0f, w, h); segment(w, 0f, 0f, h) }
        }
        // Locked objects get a dot in the top-right corner, 3.5 canvas units in radius at any
        // scale.
        if (item.locked) { val radius = 7f / scale; canvas.drawCircle(w - radius, radius, radius / 2f, paint(color)) }
    }

    // Wraps text to the given width, preferring breaks at spaces and never splitting surrogate pairs.
    private fun lines(value: String, font: Paint, width: Float): List<String> {
        val result = mutableListOf<String>()
        // Carriage returns are removed and tabs become two spaces. Each newline starts a new
        // paragraph, and an empty paragraph still yields an empty line.
        for (raw in value.replace("\r", "").replace("\t", "  ").split('\n')) {
            var text = raw
            if (text.isEmpty()) result += ""
            while (text.isNotEmpty()) {
                // breakText counts how many characters fit; forcing at least 1 keeps the loop
                // moving when even one character is too wide.
                var count = font.breakText(text, true, width, null).coerceAtLeast(1)
                // If the break lands just after a high surrogate, it moves back one so the pair
                // stays on one line.
                if (count < text.length && count > 0 && Character.isHighSurrogate(text[count - 1])) count--
                if (count <= 0) count = minOf(2, text.length)
                // Breaks at the last space only when it lies past half the fitted count. Example:
                // count 20 with a space at 14 gives 14; with a space at 6 it stays 20.
                if (count < text.length) { val space = text.lastIndexOf(' ', count - 1); if (space > count / 2) count = space }
                // Trailing spaces are trimmed from the line and leading spaces from the remainder.
                result += text.take(count).trimEnd(); text = text.drop(count).trimStart()
            }
        }
        return result
    }

    fun png(p: RoomProject, file: File) {
        // Export refuses a plan with no rooms, objects or rulers, throwing
        // IllegalArgumentException with that message.
        require(p.rooms.isNotEmpty() || p.objects.isNotEmpty() || p.rulers.isNotEmpty()) { "Добавьте хотя бы один элемент плана" }
        val bounds = planBounds(p)
        val aspect = bounds.width / bounds.height
        // The longer side gets 2048 pixels and the shorter side is scaled by the aspect and
        // clamped to 640..2048. Example: bounds 1000×500 give 2048×1024; bounds 1000×4000 give
        // 512, raised to 640, by 2048.
        val width = if (aspect >= 1f) 2048 else (2048 * aspect).roundToInt().coerceIn(640, 2048)
        val height = if (aspect >= 1f) (2048 / aspect).roundToInt().coerceIn(640, 2048) else 2048
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        // The bitmap is recycled in finally, even when drawing or compression throws.
        try {
            val canvas = Canvas(bitmap); canvas.drawColor(PAPER)
            val title = paint(size = 28f, bold = true); var y = 38f
            // The title wraps to the image width minus margins, 34 pixels per line; y ends below
            // the last line.
            for (line in lines(p.title, title, width - 48f)) { canvas.drawText(line, 24f, y, title); y += 34f }
            canvas.drawText("Схематический план · размеры в см", 24f, y + 3f, paint(size = 18f))
            // The plan area starts below the subtitle and ends 50 pixels above the bottom, leaving
            // room for the footer.
            val area = RectF(24f, y + 26f, width - 24f, height - 50f)
            val scale = fit(area, bounds)
            // The origin maps the centre of the plan bounds onto the centre of the area.
            drawPlan(canvas, p, area, scale, area.centerX() - bounds.centerX * scale, area.centerY() - bounds.centerY * scale)
            canvas.drawText("План рядом · положение и размеры задаёте вы", 24f, height - 22f, paint(size = 16f))
            // A false result from compress becomes an IllegalArgumentException with the PNG
            // message.
            FileOutputStream(file).use { stream -> require(bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)) { "Не удалось создать PNG" } }
        } finally { bitmap.recycle() }
    }

    fun pdf(p: RoomProject, file: File) {
        require(p.rooms.isNotEmpty() || p.objects.isNotEmpty() || p.rulers.isNotEmpty()) { "Добавьте хотя бы один элемент плана" }
        // The page counter, open page and y cursor are shared by the local functions below; y is
        // the baseline of the next schedule line.
        val document = PdfDocument(); var pageNumber = 0; var current: PdfDocument.Page? = null; var y = 92f
        // Opens an 842×595-point page, draws the wrapped title, subtitle and footer, and records
        // it as current. It throws once 40 pages have been started, counting plan sheets and
        // schedule pages together.
        fun startPage(title: String, subtitle: String): PdfDocument.Page {
            if (pageNumber >= 40) throw IllegalArgumentException("PDF получится больше 40 страниц. Выберите обзор или уменьшите содержание.")
            pageNumber++; val page = document.startPage(PdfDocument.PageInfo.Builder(842, 595, pageNumber).create())
            current = page; page.canvas.drawColor(Color.WHITE)
            val header = paint(size = 14f, bold = true); var lineY = 33f
            for (line in lines(title, header, 770f)) { page.canvas.drawText(line, 36f, lineY, header); lineY += 17f }
            page.canvas.drawText(subtitle, 36f, lineY + 2f, paint(size = 9f))
            page.canvas.drawText("План рядом · страница $pageNumber · размеры введены пользователем", 36f, 575f, paint(size = 8f))
            return page
        }
        // Does nothing when no page is open, so it can be called freely.
        fun finishPage() { current?.let { document.finishPage(it); current = null } }
        // Wraps the text and writes it line by line. A new schedule page starts when none is open
        // or the next line would pass y 548, with y reset to 92.
        fun paragraph(text: String, bold: Boolean = false, size: Float = 10f) {
            val font = paint(size = size, bold = bold); val height = size + 4f
            for (line in lines(text, font, 770f)) {
                if (current == null || y + height > 548f) { finishPage(); startPage(p.title, "Ведомость и введённые размеры · положение X/Y от начала плана").also { y = 92f } }
                current!!.canvas.drawText(line, 36f, y, font); y += height
            }
            // Adds a 4-point gap after each paragraph.
            y += 4f
        }
        try {
            val bounds = planBounds(p); val area = RectF(36f, 98f, 806f, 537f)
            // PDF points per plan centimetre at 1:50 and 1:100.
            val scale = when (p.exportMode) { 1 -> 0.5669291f; 2 -> 0.28346455f; else -> fit(area, bounds) }
            // Fixed-scale modes tile the plan; columns is the plan width in points over the area
            // width, rounded up. Example: 3000 cm at 1:50 is about 1700.8 points, over 770 that
            // rounds up to 3 columns.
            val columns = if (p.exportMode == 0) 1 else ceil(bounds.width * scale / area.width()).toInt().coerceAtLeast(1)
            val rows = if (p.exportMode == 0) 1 else ceil(bounds.height * scale / area.height()).toInt().coerceAtLeast(1)
            // The long product cannot overflow; above 36 sheets, export stops before any page is
            // drawn.
            require(rows.toLong() * columns <= 36) { "Больше 36 листов плана. Выберите 1:100 или обзор." }
            // Sheets run row by row, across then down.
            for (row in 0 until rows) for (column in 0 until columns) {
                val modeName = if (p.exportMode == 0) "Обзор целиком · масштаб подгоняется под лист" else "1:${if (p.exportMode == 1) 50 else 100} при печати 100% · лист ${column + 1}/$columns, ${row + 1}/$rows · без наложения"
                val page = startPage(p.title, modeName)
                // Each further column shifts the origin left by one area width, so adjacent sheets
                // join with no overlap.
                val originX = if (p.exportMode != 0) area.left - bounds.left * scale - column * area.width() else area.centerX() - bounds.centerX * scale
                val originY = if (p.exportMode != 0) area.top - bounds.top * scale - row * area.height() else area.centerY() - bounds.centerY * scale
                // Each plan sheet is finished at once, leaving current null so the first paragraph
                // opens a fresh page.
                drawPlan(page.canvas, p, area, scale, originX, originY); finishPage()
            }
            y = 92f
            paragraph("Комнаты: ${p.rooms.size}. Предметы: ${p.objects.size}. Линейки: ${p.rulers.size}.", bold = true)
            paragraph("Сумма площадей: ${number(p.rooms.sumOf { roomArea(it) }, 2)} м². Перекрытия не вычитаются; это не площадь объединённого контура.")
            val overlaps = overlapPairs(p); val outside = outOfRoom(p)
            paragraph("Пары комнат с пересечением: ${overlaps.size}. Предметы вне границ указанной комнаты: ${outside.size}.")
            if (p.note.isNotBlank()) paragraph(p.note)
            // rm.corner indexes a four-entry list, so it must be 0..3 for cut-out rooms.
            p.rooms.forEachIndexed { index, rm -> paragraph("Комната ${index + 1}. ${rm.name}", bold = true); paragraph("X ${rm.x}, Y ${rm.y} см; ${rm.w} × ${rm.h} см; ${number(roomArea(rm), 2)} м²; периметр ${number(roomPerimeter(rm), 2)} м."); if (rm.shape == 1) paragraph("Г-форма: вырез ${rm.cutW} × ${rm.cutH} см, угол ${listOf("верхний правый", "нижний правый", "нижний левый", "верхний левый")[rm.corner]}."); if (rm.note.isNotBlank()) paragraph(rm.note) }
            // The object's room is looked up by id; with no match, the unlinked text is written
            // instead.
            p.objects.forEachIndexed { index, item -> paragraph("Предмет ${index + 1}. ${item.name}", bold = true); val room = p.rooms.firstOrNull { it.id == item.roomId }; paragraph("${OBJECT_NAMES[item.kind]}; ${dimensions(item)}; X ${item.x}, Y ${item.y} см; комната: ${room?.name ?: "без привязки"}. ${if (item.visible) "Виден. " else "Скрыт на плане. "}${if (item.locked) "Закреплён." else ""}"); if (item.note.isNotBlank()) paragraph(item.note) }
            p.rulers.forEachIndexed { index, ruler -> paragraph("Линейка ${index + 1}. ${ruler.name}: ${number(rulerLength(ruler))} см", bold = true); paragraph("(${ruler.x1}; ${ruler.y1}) → (${ruler.x2}; ${ruler.y2}) см") }
            paragraph("Двери и окна — условные предметы; стены не вырезаются автоматически. При движении комнаты связанные предметы перемещаются вместе. Линейки остаются в координатах плана.")
            paragraph("Перед покупкой измерьте реальные предметы и проходы. Схема не заменяет рабочую строительную документацию.")
            // The last schedule page must be finished before writeTo.
            finishPage(); file.outputStream().use { document.writeTo(it) }
        } finally { current?.let { runCatching { document.finishPage(it) } }; document.close() }
    }

    /**
     * Renders one page of a saved PDF into a new bitmap of the given width and returns it with the
     * page count; the caller owns the bitmap.
     */
    fun preview(file: File, page: Int, width: Int = 1100): Pair<Bitmap, Int> {
        // Files over 30 MiB, or paths that are not regular files, are refused.
        require(file.isFile && file.length() <= 30L * 1024L * 1024L) { "PDF недоступен" }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY).use { descriptor ->
            PdfRenderer(descriptor).use { renderer ->
                require(renderer.pageCount in 1..40) { "PDF больше 40 страниц" }
                // An out-of-range page index is clamped, so the first or last page is shown
                // instead.
                renderer.openPage(page.coerceIn(0, renderer.pageCount - 1)).use { item ->
                    val height = (width.toLong() * item.height / item.width).toInt().coerceIn(1, 2000)
                    // Pre-filling with white means any area the page leaves unpainted shows white,
                    // not transparent.
                    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888); bitmap.eraseColor(Color.WHITE)
                    item.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                    // Returning from inside the use blocks still closes the page, the renderer and
                    // the descriptor.
                    return bitmap to renderer.pageCount
                }
            }
        }
    }

    fun csv(p: RoomProject): String {
        val rows = mutableListOf(listOf("Тип", "Номер", "Название", "Комната", "X см", "Y см", "Ширина см", "Глубина см", "Поворот", "Площадь м²", "Заметка или расстояние"))
        // Rooms, objects and rulers are each numbered from 1 within their type; room rows leave
        // the room and rotation columns empty.
        p.rooms.forEachIndexed { index, room -> rows += listOf("Комната", (index + 1).toString(), room.name, "", room.x.toString(), room.y.toString(), room.w.toString(), room.h.toString(), "", number(roomArea(room), 2), room.note) }
        p.objects.forEachIndexed { index, item -> val room = p.rooms.firstOrNull { it.id == item.roomId }; rows += listOf(OBJECT_NAMES[item.kind], (index + 1).toString(), item.name, room?.name ?: "", item.x.toString(), item.y.toString(), item.w.toString(), item.h.toString(), item.rotation.toString(), "", item.note) }
        // Ruler rows put x1, y1, x2, y2 in the X, Y, width and depth columns, and the length with
        // units in the last column.
        p.rulers.forEachIndexed { index, ruler -> rows += listOf("Линейка", (index + 1).toString(), ruler.name, "", ruler.x1.toString(), ruler.y1.toString(), ruler.x2.toString(), ruler.y2.toString(), "", "", number(rulerLength(ruler)) + " см") }
        // A byte-order mark, CRLF row ends and semicolon separators. Every cell is quoted with
        // inner quotes doubled, so a"b becomes "a""b".
        return "\uFEFF" + rows.joinToString("\r\n") { row ->
            row.joinToString(";") { cell ->
                // Cells that a spreadsheet would read as a formula get a leading apostrophe.
                val safe = if (cell.startsWith("=") || cell.startsWith("+") || cell.startsWith("-") || cell.startsWith("@") || cell.startsWith("\t") || cell.startsWith("\r")) "'$cell" else cell
                "\"${safe.replace("\"", "\"\"")}\""
            }
        } + "\r\n"
    }
}

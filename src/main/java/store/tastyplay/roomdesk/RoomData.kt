/*
 * Geometry, validation and sample data for room plans made of rooms, furnishings and rulers in
 * centimetre coordinates. Rectangular and L-shaped rooms are split into rectangles by roomParts,
 * and hit tests, room overlap and out-of-room checks all run on those rectangles through
 * intersection. objectBounds gives an object's footprint after rotation, and validation and
 * planBounds both use it. validateBook checks that ids are unique across all projects and then
 * runs validateProject on each, which throws on the first broken rule. copiedProject and
 * shiftedProject return new copies rather than changing their input, and starterBook builds two
 * sample projects.
 */
package store.tastyplay.roomdesk

import java.util.Locale
import java.util.UUID
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.min

const val MAX_BOOK_BYTES = 12 * 1024 * 1024
/**
 * validateProject keeps every room, object and ruler coordinate within 0..MAX_COORD on both axes.
 */
const val MAX_COORD = 5000
const val MAX_OBJECTS = 160
const val MAX_PROJECTS = 30
const val MAX_PROJECT_TEXT = 60000
const val MAX_ROOMS = 40
const val MAX_RULERS = 40

/**
 * Room.color indexes ROOM_COLORS and Furnishing.color indexes INK_COLORS, and validation limits
 * both to the list indices.
 */
val ROOM_COLORS = listOf(0xFFE2EFE9.toInt(), 0xFFF7E6CC.toInt(), 0xFFE0EAF4.toInt(), 0xFFECE1EF.toInt(), 0xFFF4DFDA.toInt(), 0xFFE4E6DB.toInt())
val INK_COLORS = listOf(0xFF28635D.toInt(), 0xFF8A5A24.toInt(), 0xFF3C628A.toInt(), 0xFF785A85.toInt(), 0xFF98544A.toInt(), 0xFF687441.toInt())
/**
 * OBJECT_NAMES and OBJECT_SIZES are parallel lists indexed by kind, so they must keep the same
 * order and length. For example, kind 4 gets 45 × 45.
 */
val OBJECT_NAMES = listOf("Диван", "Кровать", "Шкаф", "Стол", "Стул", "Рабочий стол", "Тумба", "Плита", "Холодильник", "Ванна", "Унитаз", "Раковина", "Стиральная машина", "Растение", "Дверь", "Окно", "Ковёр", "Лестница", "Перегородка", "Свой предмет")
val OBJECT_SIZES = listOf(200 to 90, 160 to 200, 160 to 60, 140 to 80, 45 to 45, 120 to 60, 60 to 45, 60 to 60, 60 to 65, 170 to 75, 40 to 70, 60 to 50, 60 to 60, 45 to 45, 90 to 90, 120 to 15, 200 to 140, 100 to 280, 200 to 10, 100 to 60)
data class WorldPoint(val x: Float, val y: Float)
fun uid() = UUID.randomUUID().toString()
fun stamp() = System.currentTimeMillis()

/**
 * The L outline removes a cutW × cutH notch at the top right before mirroring. For w=480, h=400
 * and a 140×130 cut at corner 0, the vertices are
 * (0,0),(340,0),(340,130),(480,130),(480,400),(0,400), each offset by x and y.
 */
fun roomPolygon(r: Room): List<WorldPoint> {
    val w = r.w.toFloat(); val h = r.h.toFloat()
    val local = if (r.shape == 0) listOf(WorldPoint(0f, 0f), WorldPoint(w, 0f), WorldPoint(w, h), WorldPoint(0f, h))
    else listOf(WorldPoint(0f, 0f), WorldPoint(w - r.cutW, 0f), WorldPoint(w - r.cutW, r.cutH.toFloat()), WorldPoint(w, r.cutH.toFloat()), WorldPoint(w, h), WorldPoint(0f, h))
    // An L-shaped room is mirrored horizontally for corners 2 and 3, vertically for corners 1 and 2
    return local.map {
        val wx = if (r.shape == 1 && r.corner in listOf(2, 3)) w - it.x else it.x
        val wy = if (r.shape == 1 && r.corner in listOf(1, 2)) h - it.y else it.y
        WorldPoint(r.x + wx, r.y + wy)
    }
}
/**
 * The product is computed in Long, and the result is converted from cm² to m². For example,
 * 480×400 − 140×130 = 173800, which gives 17.38.
 */
fun roomArea(r: Room): Double = (r.w.toLong() * r.h - if (r.shape == 1) r.cutW.toLong() * r.cutH else 0L) / 10000.0
/**
 * An L room has the same perimeter as its bounding rectangle, so the notch needs no term. For
 * example, 500×360 gives 17.2 m.
 */
fun roomPerimeter(r: Room): Double = (r.w + r.h) * 2 / 100.0
/**
 * The L shape splits into a full-height strip of width w−cutW and a strip below the cut, mirrored
 * by the same corner rules as roomPolygon. The two parts never overlap, so summed intersections
 * count each area once.
 */
fun roomParts(r: Room): List<WorldRect> {
    if (r.shape == 0) return listOf(WorldRect(r.x.toFloat(), r.y.toFloat(), (r.x + r.w).toFloat(), (r.y + r.h).toFloat()))
    val local = listOf(WorldRect(0f, 0f, (r.w - r.cutW).toFloat(), r.h.toFloat()), WorldRect((r.w - r.cutW).toFloat(), r.cutH.toFloat(), r.w.toFloat(), r.h.toFloat()))
    return local.map {
        val left = if (r.corner in listOf(2, 3)) r.w - it.right else it.left
        val right = if (r.corner in listOf(2, 3)) r.w - it.left else it.right
        val top = if (r.corner in listOf(1, 2)) r.h - it.bottom else it.top
        val bottom = if (r.corner in listOf(1, 2)) r.h - it.top else it.bottom
        WorldRect(r.x + left, r.y + top, r.x + right, r.y + bottom)
    }
}
fun roomHit(r: Room, x: Float, y: Float) = roomParts(r).any { it.contains(x, y) }

fun objectBounds(o: Furnishing): WorldRect {
    // Rotation is validated to multiples of 90, so 90 and 270 swap width and depth. The footprint
    // stays anchored at x, y.
    val swap = o.rotation % 180 != 0
    return WorldRect(o.x.toFloat(), o.y.toFloat(), (o.x + if (swap) o.h else o.w).toFloat(), (o.y + if (swap) o.w else o.h).toFloat())
}
/**
 * Each axis is clamped at zero, so disjoint rectangles give 0 instead of a positive product of two
 * negative spans.
 */
fun intersection(a: WorldRect, b: WorldRect): Float =
    max(0f, min(a.right, b.right) - max(a.left, b.left)) * max(0f, min(a.bottom, b.bottom) - max(a.top, b.top))
/**
 * Each unordered pair is checked once. The 0.5 cm² threshold ignores rooms that only share an
 * edge, which gives zero area.
 */
fun overlapPairs(p: RoomProject): List<Pair<Room, Room>> = buildList {
    for (i in p.rooms.indices) for (j in i + 1 until p.rooms.size) {
        val overlap = roomParts(p.rooms[i]).sumOf { a -> roomParts(p.rooms[j]).sumOf { b -> intersection(a, b).toDouble() } }
        if (overlap > 0.5) add(p.rooms[i] to p.rooms[j])
    }
}
fun outOfRoom(p: RoomProject): List<Furnishing> = p.objects.filter { item ->
    val room = p.rooms.firstOrNull { it.id == item.roomId } ?: return@filter false
    // Kinds 14, 15, 17 and 18 (the door, window, stairs and partition entries of OBJECT_NAMES) are
    // exempt.
    if (item.kind == 14 || item.kind == 15 || item.kind == 17 || item.kind == 18) return@filter false
    val bounds = objectBounds(item)
    // An object is reported when the area covered by its room's parts is more than 0.5 cm² short
    // of its own footprint.
    roomParts(room).sumOf { intersection(it, bounds).toDouble() } < bounds.width * bounds.height - 0.5
}

fun planBounds(p: RoomProject): WorldRect {
    // Rooms use their full bounding box, including any L notch, and hidden objects are left out.
    val rects = p.rooms.map { WorldRect(it.x.toFloat(), it.y.toFloat(), (it.x + it.w).toFloat(), (it.y + it.h).toFloat()) } +
        p.objects.filter { it.visible }.map(::objectBounds) +
        p.rulers.map { WorldRect(min(it.x1, it.x2).toFloat(), min(it.y1, it.y2).toFloat(), max(it.x1, it.x2).toFloat(), max(it.y1, it.y2).toFloat()) }
    // With nothing to frame, a fixed 700 × 500 area is returned. Otherwise an 80 cm margin
    // surrounds the content.
    if (rects.isEmpty()) return WorldRect(0f, 0f, 700f, 500f)
    val margin = 80f
    return WorldRect(rects.minOf { it.left } - margin, rects.minOf { it.top } - margin, rects.maxOf { it.right } + margin, rects.maxOf { it.bottom } + margin)
}
/**
 * For example, (400,600)–(475,600) gives 75.
 */
fun rulerLength(r: Ruler) = hypot((r.x2 - r.x1).toDouble(), (r.y2 - r.y1).toDouble())

/**
 * The Russian locale uses a decimal comma, so 17.38 with one place becomes "17,4".
 */
fun number(value: Double, places: Int = 1) = String.format(Locale("ru", "RU"), "%.${places}f", value)
/**
 * Shows the unrotated width and depth together with the rotation.
 */
fun dimensions(o: Furnishing) = "${o.w} × ${o.h} см · ${o.rotation}°"
fun newFurniture(kind: Int, roomId: String = "", x: Int = 150, y: Int = 150): Furnishing {
    val (w, h) = OBJECT_SIZES[kind]
    // kind % 6 keeps color inside INK_COLORS, so kind 15 gives 3. A kind outside OBJECT_SIZES
    // throws, and the default empty roomId leaves the object unassigned.
    return Furnishing(name = OBJECT_NAMES[kind], kind = kind, x = x, y = y, w = w, h = h, color = kind % 6, roomId = roomId)
}

// Rejects unpaired surrogates and control characters; multiline text may contain line breaks and tabs
private fun validText(s: String, multiline: Boolean): Boolean {
    var i = 0
    while (i < s.length) {
        val c = s[i]
        // A valid surrogate pair is skipped as one unit. A high surrogate at the end or followed
        // by anything else fails.
        if (Character.isHighSurrogate(c)) { if (i + 1 >= s.length || !Character.isLowSurrogate(s[i + 1])) return false; i += 2; continue }
        if (Character.isLowSurrogate(c)) return false
        if (Character.isISOControl(c) && (!multiline || c !in "\n\r\t")) return false
        i++
    }
    return true
}

/**
 * Each require throws IllegalArgumentException with the message shown, stopping at the first
 * failure.
 */
fun validateProject(p: RoomProject) {
    require(p.title.isNotBlank() && p.title.length <= 80) { "Название: 1–80 символов" }
    require(validText(p.title, false) && validText(p.note, true)) { "Название в одну строку; без управляющих символов" }
    require(p.note.length <= 2_000) { "Заметка плана: до 2000 символов" }
    require(p.rooms.size <= MAX_ROOMS && p.objects.size <= MAX_OBJECTS && p.rulers.size <= MAX_RULERS) { "Слишком много элементов" }
    require(p.grid in listOf(1, 5, 10, 25, 50) && p.exportMode in 0..2) { "Неподдерживаемый шаг или экспорт" }
    val roomIds = p.rooms.mapTo(HashSet()) { it.id }
    val ids = listOf(p.id) + p.rooms.map { it.id } + p.objects.map { it.id } + p.rulers.map { it.id }
    require(ids.toSet().size == ids.size) { "Повторяющиеся идентификаторы" }
    // The round-trip comparison accepts only canonical lowercase UUID text, rejecting forms that
    // fromString parses but prints differently.
    require(ids.all { runCatching { UUID.fromString(it).toString() == it }.getOrDefault(false) }) { "Некорректный идентификатор" }
    p.rooms.forEach { r ->
        require(r.name.isNotBlank() && r.name.length <= 80 && r.note.length <= 1_000) { "Название/заметка комнаты слишком длинные" }
        require(validText(r.name, false) && validText(r.note, true)) { "Название комнаты в одну строку; без управляющих символов" }
        // The x limit keeps the right edge at or below MAX_COORD. For example, w=2000 allows x up
        // to 3000.
        require(r.w in 100..2_000 && r.h in 100..2_000 && r.x in 0..(MAX_COORD - r.w) && r.y in 0..(MAX_COORD - r.h)) { "Комната: стороны 100–2000 см; координаты в пределах 5000 см" }
        require(r.shape in 0..1 && r.corner in 0..3 && r.color in ROOM_COLORS.indices) { "Некорректная форма или цвет" }
        // For rectangles the cut only has to fit in the room, and the geometry functions ignore
        // it.
        require(r.cutW in 0..r.w && r.cutH in 0..r.h) { "Некорректный вырез" }
        // The cut must leave at least 50 cm on the remaining sides. For example, w=480 allows cutW
        // from 20 to 430.
        if (r.shape == 1) require(r.cutW in 20..(r.w - 50) && r.cutH in 20..(r.h - 50)) { "У Г-комнаты вырез от 20 см, оставшиеся стороны от 50 см" }
    }
    p.objects.forEach { o ->
        require(o.name.isNotBlank() && o.name.length <= 80 && o.note.length <= 1_000) { "Название/заметка предмета слишком длинные" }
        require(validText(o.name, false) && validText(o.note, true)) { "Название предмета в одну строку; без управляющих символов" }
        require(o.kind in OBJECT_NAMES.indices && o.color in INK_COLORS.indices && o.rotation in listOf(0, 90, 180, 270)) { "Неподдерживаемый предмет/цвет/поворот" }
        require(o.w in 10..1_500 && o.h in 5..1_500) { "Размеры предмета: ширина 10–1500, глубина 5–1500 см" }
        // The range check uses the rotated footprint, so a turned object must fit with its sides
        // swapped.
        val bounds = objectBounds(o)
        require(bounds.left >= 0f && bounds.top >= 0f && bounds.right <= MAX_COORD && bounds.bottom <= MAX_COORD) { "Предмет выходит за 5000 × 5000 см" }
        // An empty roomId means the object belongs to no room.
        require(o.roomId.isEmpty() || o.roomId in roomIds) { "У предмета нет указанной комнаты" }
    }
    p.rulers.forEach { r ->
        require(r.name.isNotBlank() && r.name.length <= 80) { "Имя линейки: 1–80 символов" }
        require(validText(r.name, false)) { "Название линейки в одну строку" }
        require(listOf(r.x1, r.x2, r.y1, r.y2).all { it in 0..MAX_COORD }) { "Точки линейки: 0–5000 см" }
        require(r.x1 != r.x2 || r.y1 != r.y2) { "Точки линейки совпадают" }
    }
    // The total counts every name and note in the plan against the shared limit.
    require(p.title.length + p.note.length + p.rooms.sumOf { it.name.length + it.note.length } +
        p.objects.sumOf { it.name.length + it.note.length } + p.rulers.sumOf { it.name.length } <= MAX_PROJECT_TEXT) { "В плане больше 60 000 символов" }
    require(p.createdAt >= 0 && p.updatedAt >= 0) { "Некорректное время записи" }
}

fun validateBook(b: RoomBook) {
    require(b.projects.size <= MAX_PROJECTS && b.theme in 0..2) { "В книге до 30 планов; три темы" }
    // Ids are compared across all projects before each project is checked on its own.
    val ids = b.projects.flatMap { p -> listOf(p.id) + p.rooms.map { it.id } + p.objects.map { it.id } + p.rulers.map { it.id } }
    require(ids.toSet().size == ids.size) { "Повторяющиеся идентификаторы книги" }
    b.projects.forEach(::validateProject)
}

fun copiedProject(p: RoomProject, suffix: String): RoomProject {
    // Each room gets a fresh id, and roomMap repoints objects to their copied rooms. getValue
    // throws if an object names a room that is not in the project.
    val roomMap = p.rooms.associate { it.id to uid() }
    return p.copy(
        id = uid(), title = (p.title.take((80 - suffix.length).coerceAtLeast(1)) + suffix).take(80), sample = false,
        createdAt = stamp(), updatedAt = stamp(),
        rooms = p.rooms.map { it.copy(id = roomMap.getValue(it.id)) },
        objects = p.objects.map { it.copy(id = uid(), roomId = if (it.roomId.isEmpty()) "" else roomMap.getValue(it.roomId)) },
        rulers = p.rulers.map { it.copy(id = uid()) })
}

fun shiftedProject(p: RoomProject, selected: String, dx: Int, dy: Int): RoomProject {
    // Moving a room moves it together with every object assigned to it, locked or not. Moving an
    // object moves only that object, and only when it is unlocked. Neither path checks bounds.
    val room = p.rooms.firstOrNull { it.id == selected }
    return if (room != null) p.copy(
        rooms = p.rooms.map { if (it.id == selected) it.copy(x = it.x + dx, y = it.y + dy) else it },
        objects = p.objects.map { if (it.roomId == selected) it.copy(x = it.x + dx, y = it.y + dy) else it })
    else p.copy(objects = p.objects.map { if (it.id == selected && !it.locked) it.copy(x = it.x + dx, y = it.y + dy) else it })
}

/**
 * The objects link to their rooms through the ids carried by the Room instances built just above.
 */
fun starterBook(): RoomBook {
    val living = Room(name = "Гостиная", x = 100, y = 100, w = 500, h = 360, color = 0)
    val kitchen = Room(name = "Кухня", x = 100, y = 460, w = 300, h = 300, color = 1)
    val hall = Room(name = "Прихожая", x = 400, y = 460, w = 200, h = 300, color = 2)
    val smallRooms = listOf(living, kitchen, hall)
    // The positions keep each item inside its room. For example, the 200×90 sofa at (135,120) lies
    // within the living room's 100..600 × 100..460.
    val smallFurniture = listOf(
        newFurniture(0, living.id, 135, 120), newFurniture(2, living.id, 435, 120).copy(w = 130),
        newFurniture(3, living.id, 320, 305).copy(w = 120, h = 65), newFurniture(4, living.id, 250, 335),
        newFurniture(16, living.id, 175, 205).copy(w = 200, h = 130), newFurniture(15, living.id, 230, 100),
        newFurniture(7, kitchen.id, 120, 475), newFurniture(8, kitchen.id, 195, 475),
        newFurniture(11, kitchen.id, 270, 475), newFurniture(3, kitchen.id, 150, 625).copy(w = 110, h = 70),
        newFurniture(2, hall.id, 480, 520).copy(w = 90, h = 45), newFurniture(14, hall.id, 400, 665))
    // The ruler measures a 75 cm passage.
    val smallRuler = listOf(Ruler(name = "Проход", x1 = 400, y1 = 600, x2 = 475, y2 = 600))
    val small = RoomProject(title = "Пример: небольшая квартира", sample = true, rooms = smallRooms,
        objects = smallFurniture, rulers = smallRuler,
        note = "Свой учебный план. Адреса и реального жилища нет. Размеры условные; перед покупкой измерьте помещение и мебель.")

    // The 140×130 cut fits the L rules for 480×400, which allow cutW from 20 to 430 and cutH from
    // 20 to 350.
    val study = Room(name = "Кабинет", x = 100, y = 100, w = 480, h = 400, shape = 1,
        cutW = 140, cutH = 130, color = 3)
    val ownRooms = listOf(study)
    val ownFurniture = listOf(newFurniture(5, study.id, 130, 120), newFurniture(4, study.id, 175, 190),
        newFurniture(2, study.id, 475, 265).copy(w = 80, h = 170), newFurniture(0, study.id, 130, 385).copy(w = 180, h = 80),
        newFurniture(13, study.id, 375, 335), newFurniture(15, study.id, 155, 100))
    val own = RoomProject(title = "Пример: кабинет с нишей", sample = true, rooms = ownRooms, objects = ownFurniture,
        note = "Собственный вымышленный пример Г-комнаты. Переместите рабочий стол и сравните отдельные копии.")
    return RoomBook(listOf(small, own))
}

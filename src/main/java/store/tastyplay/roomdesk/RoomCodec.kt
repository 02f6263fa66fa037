package store.tastyplay.roomdesk

import java.io.ByteArrayOutputStream
import java.io.InputStream
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * The stored book and its exported copies share one format: UTF-8 JSON with a format marker, so an
 * unrelated JSON file is refused instead of being read as an empty book.
 */
object RoomCodec {
    /**
     * decode accepts only this exact marker and version number. Raising VERSION therefore makes
     * every earlier file unreadable unless decode also accepts the old number.
     */
    private const val FORMAT = "roomdesk-book"
    private const val VERSION = 1

    fun encode(book: RoomBook): ByteArray = JSONObject().put("format", FORMAT).put("version", VERSION)
        .put("theme", book.theme).put("projects", array(book.projects) { projectJson(it) })
        .toString().toByteArray(Charsets.UTF_8)

    /**
     * Every field must be present with its type; any parse failure becomes one short Russian
     * message, while a well-formed but invalid book keeps the message from validateBook.
     */
    fun decode(bytes: ByteArray): RoomBook {
        val book = try {
            // Invalid UTF-8 fails here instead of silently turning into U+FFFD.
            val root = JSONObject(bytes.decodeToString(throwOnInvalidSequence = true))
            // get throws when a key is missing. Values are compared with equals, so the version
            // must parse as the integer 1; a string "1" or 1.0 is refused.
            if (root.get("format") != FORMAT || root.get("version") != VERSION) throw JSONException("Unknown format")
            RoomBook(projects = list(root, "projects") { project(it) }, theme = root.getInt("theme"))
        } catch (error: Exception) { null } catch (error: StackOverflowError) {
            // The JSON parser is recursive, so a deeply nested file can exhaust the stack.
            null
        }
        if (book == null) throw IllegalArgumentException("Файл повреждён или не является копией книги")
        validateBook(book)
        return book
    }

    /**
     * project() requires every key written here on decode, so a key added here must also be read
     * there, and the reverse.
     */
    private fun projectJson(p: RoomProject): JSONObject = JSONObject().put("id", p.id).put("title", p.title)
        .put("note", p.note).put("rooms", array(p.rooms) { roomJson(it) })
        .put("objects", array(p.objects) { itemJson(it) }).put("rulers", array(p.rulers) { rulerJson(it) })
        .put("grid", p.grid).put("showGrid", p.showGrid).put("showDimensions", p.showDimensions)
        .put("showLabels", p.showLabels).put("exportMode", p.exportMode).put("sample", p.sample)
        .put("createdAt", p.createdAt).put("updatedAt", p.updatedAt)

    private fun roomJson(r: Room): JSONObject = JSONObject().put("id", r.id).put("name", r.name).put("x", r.x)
        .put("y", r.y).put("w", r.w).put("h", r.h).put("shape", r.shape).put("cutW", r.cutW).put("cutH", r.cutH)
        .put("corner", r.corner).put("color", r.color).put("note", r.note)

    private fun itemJson(o: Furnishing): JSONObject = JSONObject().put("id", o.id).put("name", o.name)
        .put("kind", o.kind).put("x", o.x).put("y", o.y).put("w", o.w).put("h", o.h).put("rotation", o.rotation)
        .put("color", o.color).put("roomId", o.roomId).put("locked", o.locked).put("visible", o.visible)
        .put("note", o.note)

    private fun rulerJson(r: Ruler): JSONObject = JSONObject().put("id", r.id).put("name", r.name)
        .put("x1", r.x1).put("y1", r.y1).put("x2", r.x2).put("y2", r.y2)

    private fun project(o: JSONObject) = RoomProject(id = o.text("id"), title = o.text("title"), note = o.text("note"),
        rooms = list(o, "rooms") { room(it) }, objects = list(o, "objects") { item(it) },
        rulers = list(o, "rulers") { ruler(it) }, grid = o.getInt("grid"), showGrid = o.flag("showGrid"),
        showDimensions = o.flag("showDimensions"), showLabels = o.flag("showLabels"),
        exportMode = o.getInt("exportMode"), sample = o.flag("sample"),
        createdAt = o.getLong("createdAt"), updatedAt = o.getLong("updatedAt"))

    /**
     * Unlike text and flag, getInt still accepts a number written as a string and drops any
     * fraction, so "12.7" reads as 12.
     */
    private fun room(o: JSONObject) = Room(id = o.text("id"), name = o.text("name"), x = o.getInt("x"),
        y = o.getInt("y"), w = o.getInt("w"), h = o.getInt("h"), shape = o.getInt("shape"), cutW = o.getInt("cutW"),
        cutH = o.getInt("cutH"), corner = o.getInt("corner"), color = o.getInt("color"), note = o.text("note"))

    private fun item(o: JSONObject) = Furnishing(id = o.text("id"), name = o.text("name"), kind = o.getInt("kind"),
        x = o.getInt("x"), y = o.getInt("y"), w = o.getInt("w"), h = o.getInt("h"), rotation = o.getInt("rotation"),
        color = o.getInt("color"), roomId = o.text("roomId"), locked = o.flag("locked"),
        visible = o.flag("visible"), note = o.text("note"))

    private fun ruler(o: JSONObject) = Ruler(id = o.text("id"), name = o.text("name"), x1 = o.getInt("x1"),
        y1 = o.getInt("y1"), x2 = o.getInt("x2"), y2 = o.getInt("y2"))

    private fun <T> array(items: List<T>, json: (T) -> JSONObject): JSONArray =
        JSONArray().apply { items.forEach { put(json(it)) } }

    private fun <T> list(o: JSONObject, name: String, read: (JSONObject) -> T): List<T> =
        o.getJSONArray(name).let { items -> List(items.length()) { read(items.getJSONObject(it)) } }

    // getString and getBoolean would coerce numbers and "true" strings, so texts and flags are
    // checked by their parsed type.
    private fun JSONObject.text(name: String): String = get(name) as? String ?: throw JSONException("Not a string: $name")
    private fun JSONObject.flag(name: String): Boolean = get(name) as? Boolean ?: throw JSONException("Not a boolean: $name")
}

/**
 * Reads at most limit + 1 bytes, so an endless or oversized stream fails as soon as it passes the
 * limit instead of filling memory first.
 */
fun readLimited(input: InputStream, limit: Int): ByteArray {
    val out = ByteArrayOutputStream()
    val buffer = ByteArray(64 * 1024)
    while (true) {
        // The request shrinks as out grows, so at most limit + 1 bytes are ever held. While
        // out.size() is at most limit the length is at least 1, so read never gets a zero length,
        // which would return 0 forever. limit + 1 overflows at Int.MAX_VALUE, so limit must be
        // smaller.
        val count = input.read(buffer, 0, minOf(buffer.size, limit + 1 - out.size()))
        if (count < 0) return out.toByteArray()
        out.write(buffer, 0, count)
        if (out.size() > limit) throw IllegalArgumentException("Файл больше 12 МиБ")
    }
}

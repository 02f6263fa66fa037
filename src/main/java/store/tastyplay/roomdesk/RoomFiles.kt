/*
 * Manages app-private export files: generators write results into a directory of timestamped
 * files, each with a JSON sidecar holding its title and type. Every public operation runs under
 * one shared lock, so listing, size limits, creation, copying, sharing and deletion see a
 * consistent directory. Create writes to a temporary part file, checks its size against per-file
 * and total limits, renames it into place, then writes metadata. Names are checked against a fixed
 * pattern before they become paths.
 */
package store.tastyplay.roomdesk

import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File
import java.io.FileInputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.json.JSONObject

class RoomFiles(private val context: Context) {
    private val dir = File(context.filesDir, "exports").apply { mkdirs() }
    // Accepts only generated output names that resolve directly inside the exports directory.
    private fun file(name: String): File {
        // The pattern allows no slashes or dots beyond the extension, and the canonical-parent
        // check confirms the file sits directly inside the exports directory.
        require(pattern.matches(name)) { "Недопустимое имя выходного файла" }
        return File(dir, name).also { require(it.canonicalFile.parentFile == dir.canonicalFile) { "Файл вне каталога приложения" } }
    }
    /**
     * Only names matching the pattern are listed, so .part and .meta.json siblings are skipped. A
     * missing directory gives an empty list, and results are sorted newest first.
     */
    fun list(): List<RoomOutput> = synchronized(lock) { (dir.listFiles() ?: emptyArray()).filter { it.isFile && pattern.matches(it.name) }.map {
        val meta = runCatching {
            val metaFile = File(dir, "${it.name}.meta.json")
            // Metadata larger than 8192 bytes, unreadable or malformed yields null, and the file
            // name becomes the title.
            require(metaFile.length() <= 8192)
            JSONObject(metaFile.readText(Charsets.UTF_8))
        }.getOrNull()
        RoomOutput(it.name, meta?.optString("title")?.take(160)?.ifBlank { it.name } ?: it.name, it.length(), it.lastModified(), it.extension, it) }.sortedByDescending { it.createdAt } }
    fun resolve(name: String): RoomOutput = list().find { it.name == name } ?: error("Файл уже удалён. Создайте его ещё раз.")
    /**
     * The lock is reentrant, so the nested list and resolve calls on the same thread do not block.
     */
    fun create(type: String, title: String, generate: (File) -> Unit): RoomOutput = synchronized(lock) {
        require(type in listOf("pdf", "png", "csv", "roombook", "raw")) { "Неподдерживаемый формат" }
        val existing = list()
        // These limits are checked before generation: 59 existing files pass, 60 fail.
        require(existing.size < 60) { "Уже 60 файлов. Удалите ненужные результаты в разделе «Файлы»." }
        require(existing.sumOf { it.bytes } < MAX_TOTAL) { "Файлы заняли 100 МиБ. Удалите ненужные результаты." }
        // The timestamp is precise to the second, and the uid suffix separates names created
        // within the same second. file() rejects the name unless the suffix is lowercase hex.
        val name = "plan-${SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(Date())}-${uid().take(8)}.$type"
        val out = file(name)
        // Output is generated into a temporary .part file and renamed only after the size checks pass.
        val partial = File(dir, "$name.part")
        try {
            generate(partial)
            val partialBytes = partial.length()
            require(partialBytes in 1..MAX_FILE) { "Выходной файл пустой или больше 30 МиБ" }
            // The total is checked again with the new size included: 95 MiB of existing files plus
            // a 6 MiB output fails here, even though the earlier check passed.
            require(existing.sumOf { it.bytes } + partialBytes <= MAX_TOTAL) { "Этот результат превысит 100 МиБ; освободите место." }
            require(partial.renameTo(out)) { "Не удалось сохранить результат на устройстве" }
            File(dir, "$name.meta.json").writeText(JSONObject().put("title", title.take(160)).put("type", type).toString(), Charsets.UTF_8)
            resolve(name)
        } catch (error: Exception) {
            // Cleanup removes any partially created output and metadata, then rethrows the
            // original exception.
            partial.delete(); out.delete(); File(dir, "$name.meta.json").delete(); throw error
        } finally { partial.delete() }
    }
    /**
     * Returns the byte count reported by copyTo.
     */
    fun saveTo(uri: Uri, name: String): Long = synchronized(lock) {
        val source = file(name)
        require(source.isFile && source.length() <= MAX_FILE) { "Готовый файл не найден" }
        val output = context.contentResolver.openOutputStream(uri, "w") ?: error("Папка недоступна")
        try {
            output.use { FileInputStream(source).use { input -> input.copyTo(it, 32768) } }
        } catch (error: Exception) {
            // Any failure is replaced by a generic message, and the original exception is not
            // attached as the cause.
            throw IllegalStateException("Не удалось сохранить файл. Проверьте папку и свободное место; незавершённый файл может остаться в ней.")
        }
    }
    fun shareIntent(name: String): Intent = synchronized(lock) {
        val output = resolve(name)
        val uri = FileProvider.getUriForFile(context, "${context.packageName}.files", output.file)
        Intent(Intent.ACTION_SEND).setType(output.mime).putExtra(Intent.EXTRA_STREAM, uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION).also {
            // The clip data carries the same uri, so the read grant also covers the shared stream.
            it.clipData = ClipData.newUri(context.contentResolver, output.title, uri)
        }
    }
    fun delete(name: String): Boolean = synchronized(lock) {
        val output = file(name)
        // A file that is already missing counts as deleted; the result reflects only whether the
        // sidecar was removed.
        require(!output.exists() || output.delete()) { "Не удалось удалить готовый файл" }
        File(dir, "$name.meta.json").delete()
    }
    companion object {
        private const val MAX_FILE = 30L * 1024 * 1024
        private const val MAX_TOTAL = 100L * 1024 * 1024
        private val pattern = Regex("plan-[0-9]{8}-[0-9]{6}-[a-f0-9]{8}\\.(pdf|png|csv|roombook|raw)")
        /**
         * One lock is shared across all instances.
         */
        private val lock = Any()
    }
}

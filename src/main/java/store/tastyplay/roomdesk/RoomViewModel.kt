/*
 * Keeps a room-plan book as Compose state and runs each user action as a coroutine job that the
 * `busy` flag and a mutex serialize. At startup the book is loaded on the IO dispatcher; a
 * revision of "missing" triggers `store.create`, and the `ready` deferred is completed whether or
 * not loading succeeds. Jobs wait for `ready`, refuse edits while the book is read-only unless
 * told otherwise, and turn any thrown exception into `message`. Project edits go through
 * `updateProject`, which validates, saves through `commit` with the current revision token, and
 * keeps a per-project undo/redo history capped at 20 steps. Export, import and recovery write
 * files on the IO dispatcher and then refresh `outputs`.
 */
package store.tastyplay.roomdesk

import android.app.Application
import android.net.Uri
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import java.util.ArrayDeque
import java.util.concurrent.CancellationException
import kotlin.math.round
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class RoomViewModel(application: Application) : AndroidViewModel(application) {
    internal val store = RoomStore(application)
    val files = RoomFiles(application)
    var book by mutableStateOf(RoomBook()); private set
    /**
     * Starts true, so `job` rejects actions until the init block's finally clears it.
     */
    var busy by mutableStateOf(true); private set
    var loaded by mutableStateOf(false); private set
    var readOnly by mutableStateOf(false); private set
    var message by mutableStateOf<String?>(null); internal set
    var previewImport by mutableStateOf<RoomBook?>(null); private set
    var outputs by mutableStateOf<List<RoomOutput>>(emptyList()); private set
    var pdfOutput by mutableStateOf<RoomOutput?>(null); private set
    var undoCount by mutableStateOf(0); private set
    var redoCount by mutableStateOf(0); private set
    /**
     * The token from the last load, create or save; `commit` passes it to `store.save` and
     * replaces it with the returned token.
     */
    internal var revision = "missing"
    /**
     * Id of the project that the undo and redo stacks belong to; switching to another id empties
     * both.
     */
    private var historyId: String? = null
    private val gate = Mutex()
    /**
     * Completed exactly once, in the init finally block, so waiting jobs proceed even when loading
     * failed.
     */
    private val ready = CompletableDeferred<Unit>()
    /**
     * Both stacks hold whole project snapshots, with the newest at the end.
     */
    private val undo = ArrayDeque<RoomProject>()
    private val redo = ArrayDeque<RoomProject>()

    init {
        viewModelScope.launch {
            try {
                val result = withContext(Dispatchers.IO) { store.load() }
                book = result.book; revision = result.revision; readOnly = result.corrupt
                // A book stored with `create` is given a real token, so later `store.save` calls
                // have a revision to pass.
                if (revision == "missing") revision = withContext(Dispatchers.IO) { store.create(book) }
                outputs = withContext(Dispatchers.IO) { files.list() }
                if (readOnly) message = "Книга не читается. Прежний исходник сохранён; изменения отключены."
            } catch (error: CancellationException) { throw error } catch (_: Exception) {
                readOnly = true; message = "Не удалось прочитать книгу. Изменения отключены."
            } finally { loaded = true; busy = false; ready.complete(Unit) }
        }
    }

    fun notice(text: String) { message = text }
    fun clearMessage() { message = null }
    fun closePdf() { pdfOutput = null }

    /**
     * Does nothing for the current id; otherwise adopts the id and discards both stacks.
     */
    private fun history(id: String) { if (historyId != id) { historyId = id; undo.clear(); redo.clear(); sync() } }

    fun openHistory(id: String) { history(id) }

    /**
     * Copies the stack sizes into observable state, so it must follow every stack change.
     */
    private fun sync() { undoCount = undo.size; redoCount = redo.size }

    /**
     * A call made while busy is dropped with a message, not queued. `busy` is set before the
     * launch so two quick taps cannot both start, and the mutex serializes work that still
     * overlaps. The `require` failure and any other exception end up as `message`, cut to 220
     * characters.
     */
    private fun job(allowReadOnly: Boolean = false, block: suspend () -> Unit) {
        if (busy) { message = "Дождитесь сохранения текущего действия"; return }
        busy = true
        viewModelScope.launch {
            try {
                ready.await(); gate.withLock {
                    require(allowReadOnly || !readOnly) { "Изменения отключены: сначала восстановите книгу" }
                    block()
                }
            } catch (error: CancellationException) { throw error } catch (error: Exception) {
                message = error.message?.take(220) ?: "Не удалось выполнить действие"
            } finally { busy = false }
        }
    }

    /**
     * `book` and `revision` change only after the save returns; if `store.save` throws, both keep
     * their old values.
     */
    private suspend fun commit(next: RoomBook) {
        val token = withContext(Dispatchers.IO) { store.save(next, revision) }
        book = next; revision = token
    }

    private suspend fun replace(id: String, project: RoomProject) {
        val current = book
        val next = current.copy(projects = current.projects.map { if (it.id == id) project else it })
        // The presence check runs after mapping, so a project removed meanwhile is reported, not
        // silently skipped.
        if (current.projects.any { it.id == id }) commit(next) else throw IllegalArgumentException("План уже удалён")
    }

    fun updateProject(id: String, change: (RoomProject) -> RoomProject, after: () -> Unit = {}) = job {
        val old = book.projects.firstOrNull { it.id == id } ?: throw IllegalStateException("План уже удалён")
        // Every edit clears the sample mark and restamps the project, and is validated before
        // anything is stored.
        val new = change(old).copy(sample = false, updatedAt = stamp()); validateProject(new)
        // The old snapshot is pushed only after `replace` succeeds; a failed change, validation or
        // save leaves the stacks as they were. The oldest entry is dropped once there are more
        // than 20, and any new edit empties redo.
        history(id); replace(id, new); undo.addLast(old); while (undo.size > 20) undo.removeFirst(); redo.clear(); sync(); after()
    }

    fun addProject(title: String, after: (String) -> Unit) = job {
        if (book.projects.size >= MAX_PROJECTS) throw IllegalArgumentException("В книге уже 30 планов")
        val item = RoomProject(title = title.trim()); validateProject(item)
        // The new project's history starts empty because `history` switches to its id after the
        // save.
        commit(book.copy(projects = book.projects + item)); history(item.id); after(item.id)
    }

    fun copyProject(id: String) = job {
        if (book.projects.size >= MAX_PROJECTS) throw IllegalArgumentException("В книге уже 30 планов")
        val source = book.projects.firstOrNull { it.id == id } ?: throw IllegalStateException("План уже удалён")
        commit(book.copy(projects = book.projects + copiedProject(source, " · копия")))
        message = "Создан отдельный вариант; прежний план сохранён"
    }

    fun deleteProject(id: String, after: () -> Unit) = job {
        // An unknown id still writes the unchanged list back through `commit`.
        commit(book.copy(projects = book.projects.filterNot { it.id == id }))
        // Stacks that belong to the deleted project are discarded so they cannot restore it.
        if (historyId == id) { historyId = null; undo.clear(); redo.clear(); sync() }
        after()
    }

    fun saveRoom(projectId: String, room: Room, after: () -> Unit) = updateProject(projectId, { project ->
        val previous = project.rooms.firstOrNull { it.id == room.id }
        // For an existing room, the move offset is passed to `shiftedProject` before the room is
        // swapped in. Example: previous x 100 and new x 130 give dx 30.
        val base = if (previous == null) project else shiftedProject(project, room.id, room.x - previous.x, room.y - previous.y)
        if (previous == null && base.rooms.size >= MAX_ROOMS) throw IllegalArgumentException("В плане уже 40 комнат")
        base.copy(rooms = if (previous == null) base.rooms + room else base.rooms.map { if (it.id == room.id) room else it })
    }, after)

    fun deleteRoom(projectId: String, id: String) = updateProject(projectId, { project ->
        project.copy(rooms = project.rooms.filterNot { it.id == id }, objects = project.objects.map {
            if (it.roomId == id) it.copy(roomId = "") else it })
    })

    fun saveObject(projectId: String, obj: Furnishing, after: () -> Unit) = updateProject(projectId, { project ->
        val exists = project.objects.any { it.id == obj.id }
        if (!exists && project.objects.size >= MAX_OBJECTS) throw IllegalArgumentException("В плане уже 160 предметов")
        project.copy(objects = if (exists) project.objects.map { if (it.id == obj.id) obj else it } else project.objects + obj)
    }, after)

    fun deleteObject(projectId: String, id: String) = updateProject(projectId, { project ->
        project.copy(objects = project.objects.filterNot { it.id == id }) })

    fun rotateObject(projectId: String, id: String) = updateProject(projectId, { project -> project.copy(objects = project.objects.map {
        if (it.id != id) it else {
            // Turns in 90-degree steps around the box centre, with 270 wrapping to 0. Example: w
            // 60, h 20 and rotation 0 give 90 with width 20 and height 60; for a centre of (130,
            // 110), x = round(130 − 10) = 120 and y = round(110 − 30) = 80.
            val box = objectBounds(it); val next = (it.rotation + 90) % 360
            val width = if (next % 180 == 0) it.w else it.h; val height = if (next % 180 == 0) it.h else it.w
            it.copy(rotation = next, x = round(box.centerX - width / 2f).toInt(), y = round(box.centerY - height / 2f).toInt())
        } }) })

    fun copyObject(projectId: String, id: String) = updateProject(projectId, { project ->
        if (project.objects.size >= MAX_OBJECTS) throw IllegalArgumentException("В плане уже 160 предметов")
        // `first` throws if the id is gone, and `job` reports that as the message.
        val source = project.objects.first { it.id == id }; val box = objectBounds(source)
        // The copy gets a new id and is unlocked. It is offset by 20 on each axis but clamped so
        // its box does not pass `MAX_COORD`.
        project.copy(objects = project.objects + source.copy(id = uid(), name = source.name.take(70) + " · копия",
            x = (source.x + 20).coerceAtMost(MAX_COORD - box.width.toInt()), y = (source.y + 20).coerceAtMost(MAX_COORD - box.height.toInt()), locked = false))
    })

    /**
     * A zero offset returns Unit without starting a job, so nothing is saved and no undo step is
     * recorded.
     */
    fun move(projectId: String, id: String, dx: Int, dy: Int) = if (dx != 0 || dy != 0) updateProject(projectId, { project -> shiftedProject(project, id, dx, dy) }) else Unit

    fun saveRuler(projectId: String, r: Ruler, after: () -> Unit) = updateProject(projectId, { project ->
        val exists = project.rulers.any { it.id == r.id }
        if (!exists && project.rulers.size >= MAX_RULERS) throw IllegalArgumentException("В плане уже 40 линеек")
        project.copy(rulers = if (exists) project.rulers.map { if (it.id == r.id) r else it } else project.rulers + r)
    }, after)

    fun deleteRuler(projectId: String, id: String) = updateProject(projectId, { project -> project.copy(rulers = project.rulers.filterNot { it.id == id }) })

    fun undo(projectId: String) = job {
        history(projectId)
        // The snapshot is restored with a fresh `updatedAt`, and the stacks move only after
        // `replace` succeeds. The current project goes onto redo.
        if (undo.isNotEmpty()) { val current = book.projects.first { it.id == projectId }; replace(projectId, undo.last().copy(updatedAt = stamp())); undo.removeLast(); redo.addLast(current); sync() }
    }

    fun redo(projectId: String) = job {
        history(projectId)
        // Mirrors undo: the current project goes onto the undo stack.
        if (redo.isNotEmpty()) { val current = book.projects.first { it.id == projectId }; replace(projectId, redo.last().copy(updatedAt = stamp())); redo.removeLast(); undo.addLast(current); sync() }
    }

    fun theme(value: Int) = job { commit(book.copy(theme = value)) }

    fun export(projectId: String, type: String) = job {
        val project = book.projects.firstOrNull { it.id == projectId } ?: throw IllegalStateException("План уже удалён")
        val output = withContext(Dispatchers.IO) { exportOutput(type, project) }
        outputs = withContext(Dispatchers.IO) { files.list() }
        // PDF output is held in `pdfOutput` for display; other types only get a notice.
        if (type == "pdf") pdfOutput = output else message = "Готово. Файл доступен в разделе «Файлы»"
    }

    /**
     * `book` is captured before switching threads, so the export uses the book as it was when the
     * job started.
     */
    fun exportBook() = job { val current = book; withContext(Dispatchers.IO) { exportBookOutput(current) }; outputs = withContext(Dispatchers.IO) { files.list() }; message = "Копия книги создана; сохраните её в выбранную папку" }

    fun readImport(uri: Uri) = job(allowReadOnly = true) {
        val result = withContext(Dispatchers.IO) { readImportParsed(uri) }
        // The project limit is skipped when read-only, because accepting then builds a new book
        // instead of appending.
        if (book.projects.size + result.projects.size > MAX_PROJECTS && !readOnly) throw IllegalArgumentException("После импорта будет больше 30 планов")
        previewImport = result
    }

    fun cancelImport() { previewImport = null }

    fun acceptImport() = job(allowReadOnly = true) {
        val incoming = previewImport ?: throw IllegalStateException("Выберите копию ещё раз")
        val copies = incoming.projects.map { copiedProject(it, " · импорт") }
        // When read-only, the unreadable book is replaced by one made only of the copies and the
        // incoming theme. It is written with `create` rather than `save`, and editing is turned
        // back on.
        val next = if (readOnly) RoomBook(copies, incoming.theme) else book.copy(projects = book.projects + copies)
        if (readOnly) {
            val token = withContext(Dispatchers.IO) { store.create(next) }
            book = next; revision = token; readOnly = false; previewImport = null
            message = "Книга восстановлена из копии; прежний нечитаемый исходник сохранён внутри приложения"
        } else { commit(next); previewImport = null; message = "Добавлены независимые копии; текущие записи сохранены" }
    }

    fun exportRaw() = job(allowReadOnly = true) { withContext(Dispatchers.IO) { exportRawOutput() }; outputs = withContext(Dispatchers.IO) { files.list() }; message = "Исходник доступен в разделе «Файлы»" }

    fun newAfterCorruption() = job(allowReadOnly = true) {
        // The local `book` shadows the property, hence `this.book` below.
        require(readOnly) { "Книга уже доступна" }; val book = starterBook()
        val token = withContext(Dispatchers.IO) { store.create(book) }
        revision = token; this.book = book; readOnly = false
        message = "Новая книга создана. Прежний нечитаемый исходник сохранён внутри приложения."
    }

    fun deleteOutput(name: String) = job(allowReadOnly = true) {
        withContext(Dispatchers.IO) { files.delete(name) }
        outputs = withContext(Dispatchers.IO) { files.list() }
    }

    fun saveTo(uri: Uri, name: String) {
        viewModelScope.launch {
            // Awaiting `ready` first means a call made during loading is not rejected by the
            // initial `busy = true`, since `busy` is cleared just before `ready` completes.
            ready.await(); job(allowReadOnly = true) { saveToChosenFolder(uri, name) }
        }
    }
}

/*
 * Reads the chosen document through the app's content resolver with readLimited and
 * MAX_BOOK_BYTES, then decodes it into a RoomBook.
 */
package store.tastyplay.roomdesk

import android.app.Application
import android.net.Uri

suspend fun RoomViewModel.readImportParsed(uri: Uri): RoomBook {
    // A null stream reaches error(), which throws IllegalStateException; use closes the stream
    // after reading.
    val bytes = getApplication<Application>().contentResolver.openInputStream(uri)?.use { readLimited(it, MAX_BOOK_BYTES) } ?: error("Не удалось открыть файл")
    return RoomCodec.decode(bytes)
}

/*
 * Saves files into the chosen folder on the IO dispatcher, then sets the message.
 */
package store.tastyplay.roomdesk

import android.net.Uri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun RoomViewModel.saveToChosenFolder(uri: Uri, name: String) {
    withContext(Dispatchers.IO) {
        files.saveTo(uri, name)
    }
    // If saveTo throws, this line is skipped.
    message = "Файл сохранён в выбранную папку"
}

/*
 * Writes the bytes returned by store.rawCopy, unchanged, into a "raw" output.
 */
package store.tastyplay.roomdesk

suspend fun RoomViewModel.exportRawOutput(): RoomOutput =
    files.create("raw", "Нечитаемый исходник книги") { file ->
        file.writeBytes(store.rawCopy())
    }

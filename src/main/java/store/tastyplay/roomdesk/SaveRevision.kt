/*
 * Saves the current book with its revision through store and returns the resulting String.
 */
package store.tastyplay.roomdesk

suspend fun RoomViewModel.saveRevision(): String = store.save(book, revision)

/*
 * Loads the book from store and returns its LoadedBook unchanged.
 */
package store.tastyplay.roomdesk

suspend fun RoomViewModel.loadBook(): LoadedBook = store.load()

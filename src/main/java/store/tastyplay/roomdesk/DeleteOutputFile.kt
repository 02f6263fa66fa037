/*
 * Deletes the named output through files and returns the Boolean that call gives.
 */
package store.tastyplay.roomdesk

suspend fun RoomViewModel.deleteOutputFile(name: String): Boolean = files.delete(name)

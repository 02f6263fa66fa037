/*
 * Fetches the current list of outputs from files, with no filtering.
 */
package store.tastyplay.roomdesk

suspend fun RoomViewModel.listOutputs(): List<RoomOutput> = files.list()

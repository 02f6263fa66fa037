/*
 * Re-reads the output list from files, the same call as listOutputs.
 */
package store.tastyplay.roomdesk

suspend fun RoomViewModel.listOutputsAfterExport(): List<RoomOutput> = files.list()

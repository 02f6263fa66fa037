/*
 * Re-reads the output list from files, the same call as listOutputs.
 */
package store.tastyplay.roomdesk

suspend fun RoomViewModel.listOutputsAfterExportRaw(): List<RoomOutput> = files.list()

package store.tastyplay.roomdesk

/**
 * Replaces the stored book with the imported one, checked against the current revision.
 */
suspend fun RoomViewModel.acceptImportRevision(next: RoomBook): String = store.restore(next, revision)

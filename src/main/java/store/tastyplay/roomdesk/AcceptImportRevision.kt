package store.tastyplay.roomdesk

/**
 * Replaces the stored book with the imported one; create keeps an unreadable stored book aside first.
 */
suspend fun RoomViewModel.acceptImportRevision(next: RoomBook): String = store.create(next)

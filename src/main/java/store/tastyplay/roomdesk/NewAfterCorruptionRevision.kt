package store.tastyplay.roomdesk

/**
 * Puts a new book in place of the damaged one, using the held revision.
 */
suspend fun RoomViewModel.newAfterCorruptionRevision(next: RoomBook): String =
    store.restore(next, revision)

package store.tastyplay.roomdesk

/**
 * Puts a new book in place of the damaged one; create keeps the damaged source aside first.
 */
suspend fun RoomViewModel.newAfterCorruptionRevision(next: RoomBook): String =
    store.create(next)

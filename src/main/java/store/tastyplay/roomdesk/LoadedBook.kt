package store.tastyplay.roomdesk

/** Книга + ревизия + признак повреждения. */
data class LoadedBook(val book: RoomBook, val revision: String, val corrupt: Boolean = false)

package store.tastyplay.roomdesk

/** Набор проектов и тема. */
data class RoomBook(
    val projects: List<RoomProject> = emptyList(),
    val theme: Int = 0
)

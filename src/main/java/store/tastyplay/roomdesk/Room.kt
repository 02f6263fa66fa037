package store.tastyplay.roomdesk

/** Комната. */
data class Room(
    val id: String = uid(),
    val name: String = "Комната",
    val x: Int = 100,
    val y: Int = 100,
    val w: Int = 500,
    val h: Int = 400,
    val shape: Int = 0,
    val cutW: Int = 100,
    val cutH: Int = 100,
    val corner: Int = 0,
    val color: Int = 0,
    val note: String = ""
)

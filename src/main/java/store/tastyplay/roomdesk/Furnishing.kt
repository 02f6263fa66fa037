package store.tastyplay.roomdesk

/** Предмет мебели / оборудования. */
data class Furnishing(
    val id: String = uid(),
    val name: String = "Свой предмет",
    val kind: Int = 19,
    val x: Int = 150,
    val y: Int = 150,
    val w: Int = 100,
    val h: Int = 60,
    val rotation: Int = 0,
    val color: Int = 0,
    val roomId: String = "",
    val locked: Boolean = false,
    val visible: Boolean = true,
    val note: String = ""
)

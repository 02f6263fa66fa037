/*
 * Holds one plan as an immutable value: rooms, furnishings, rulers, grid size, display toggles and
 * timestamps.
 */
package store.tastyplay.roomdesk

/**
 * Default arguments are evaluated per construction, so uid() and stamp() run afresh for each
 * instance built without them.
 */
data class RoomProject(
    val id: String = uid(),
    val title: String = "Новый план",
    val note: String = "",
    val rooms: List<Room> = emptyList(),
    val objects: List<Furnishing> = emptyList(),
    val rulers: List<Ruler> = emptyList(),
    val grid: Int = 10,
    val showGrid: Boolean = true,
    val showDimensions: Boolean = true,
    val showLabels: Boolean = true,
    val exportMode: Int = 0,
    val sample: Boolean = false,
    val createdAt: Long = stamp(),
    val updatedAt: Long = stamp()
)

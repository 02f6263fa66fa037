/*
 * Named segment between two integer points; defaults give a horizontal 200-unit line.
 */
package store.tastyplay.roomdesk

data class Ruler(
    val id: String = uid(),
    val name: String = "Расстояние",
    val x1: Int = 100,
    val y1: Int = 100,
    val x2: Int = 300,
    val y2: Int = 100
)

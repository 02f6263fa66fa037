/*
 * Float rectangle from its edges, with derived size and centre, inclusive hit test and integer
 * shift.
 */
package store.tastyplay.roomdesk

data class WorldRect(val left: Float, val top: Float, val right: Float, val bottom: Float) {
    val width get() = right - left
    val height get() = bottom - top
    val centerX get() = (left + right) / 2f
    val centerY get() = (top + bottom) / 2f
    /**
     * Edges count as inside; (0,0,10,10) contains (10,10).
     */
    fun contains(x: Float, y: Float) = x >= left && x <= right && y >= top && y <= bottom
    /**
     * Returns a new rect; shifting (0,0,10,10) by (5,-2) gives (5,-2,15,8).
     */
    fun shifted(dx: Int, dy: Int) = WorldRect(left + dx, top + dy, right + dx, bottom + dy)
}

/*
 * Adapts a per-room content-type function into a lookup by position in items.
 */
package store.tastyplay.roomdesk

class EditorItemsContentType(
    private val contentType: (Room) -> Any?,
    private val items: List<Room>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? =
        contentType(items[index])
}

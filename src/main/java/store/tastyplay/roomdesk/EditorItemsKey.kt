/*
 * Maps a list position to the key its room gets from key.
 */
package store.tastyplay.roomdesk

class EditorItemsKey(
    private val key: (Room) -> Any,
    private val items: List<Room>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any =
        key(items[index])
}

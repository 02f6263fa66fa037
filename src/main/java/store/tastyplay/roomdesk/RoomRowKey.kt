package store.tastyplay.roomdesk

/** Maps a list index to the key of the row at that position. */
internal class RoomRowKey(val key: (List<Int>) -> Any, val items: List<List<Int>>) : (Int) -> Any {
  /**
   * Index must be valid for items; keys should be unique across rows.
   */
  override fun invoke(i: Int): Any = key(items[i])
}

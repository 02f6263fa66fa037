package store.tastyplay.roomdesk

/** Maps a list index to the content type of the row at that position. */
internal class RoomRowContentType(val contentType: (List<Int>) -> Any?, val items: List<List<Int>>) : (Int) -> Any? {
  /**
   * Index must be valid for items; the result is passed through unchanged.
   */
  override fun invoke(i: Int): Any? = contentType(items[i])
}

package store.tastyplay.roomdesk

/** Maps a list index to the key of the ruler at that position. */
internal class RulerKey(val key: (Ruler) -> Any, val items: List<Ruler>) : (Int) -> Any {
  /**
   * Index must be valid for items; the key should be unique across the list.
   */
  override fun invoke(i: Int): Any = key(items[i])
}

package store.tastyplay.roomdesk

/** Maps a list index to the content type of the ruler at that position. */
internal class RulerContentType(val contentType: (Ruler) -> Any?, val items: List<Ruler>) : (Int) -> Any? {
  /**
   * Index must be valid for items; the result is passed through unchanged.
   */
  override fun invoke(i: Int): Any? = contentType(items[i])
}

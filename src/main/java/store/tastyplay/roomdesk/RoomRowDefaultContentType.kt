package store.tastyplay.roomdesk

/** Default content type for kind rows: none. */
internal object RoomRowDefaultContentType : (List<Int>) -> Nothing? {
  /**
   * Returning null puts every row in one content type.
   */
  override fun invoke(row: List<Int>): Nothing? = null
}

package store.tastyplay.roomdesk

/** Default content type for ruler items: none. */
internal object RulerDefaultContentType : (Ruler) -> Nothing? {
  /**
   * Returning null puts every ruler in one content type.
   */
  override fun invoke(r: Ruler): Nothing? = null
}

package store.tastyplay.roomdesk

/**
 * Gives every room the same null content type.
 */
object EditorNullItemType : (Room) -> Any? {
    override fun invoke(p1: Room): Any? = null
}

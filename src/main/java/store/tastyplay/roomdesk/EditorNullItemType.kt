/*
 * Gives every room a null content type, whatever the room.
 */
package store.tastyplay.roomdesk

object EditorNullItemType : (Room) -> Any? {
    override fun invoke(room: Room): Any? = null
}

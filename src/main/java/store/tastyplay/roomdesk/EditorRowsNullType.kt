/*
 * Gives every plan point a null content type, whatever its value.
 */
package store.tastyplay.roomdesk

object EditorRowsNullType : (LabeledPoint) -> Any? {
    override fun invoke(point: LabeledPoint): Any? = null
}

/*
 * Turns the view model's book export into a no-argument callback that runs exportBook each time it
 * is invoked.
 */
package store.tastyplay.roomdesk

internal class ExportBookAction(private val model: RoomViewModel) : () -> Unit {
    override fun invoke() = model.exportBook()
}

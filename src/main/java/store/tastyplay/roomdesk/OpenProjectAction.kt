/*
 * Binds one project to the open callback, so each call passes that project's id to onOpen.
 */
package store.tastyplay.roomdesk

internal class OpenProjectAction(
    private val onOpen: (String) -> Unit,
    private val project: RoomProject,
) : () -> Unit {
    override fun invoke() = onOpen(project.id)
}

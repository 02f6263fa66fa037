/*
 * Wraps startNewObject in a lambda that captures the project and state holders, so the call
 * happens on a later click.
 */
package store.tastyplay.roomdesk

import androidx.compose.runtime.MutableState

private fun startObjectAction(
    project: RoomProject,
    selected: MutableState<String>,
    newRoomLink: MutableState<String>,
    page: MutableState<String>
) = { startNewObject(project, selected, newRoomLink, page) }

/*
 * Renders one project as a csv, png or pdf output, labelled with the project's title.
 */
package store.tastyplay.roomdesk

suspend fun RoomViewModel.exportOutput(type: String, project: RoomProject): RoomOutput =
    files.create(type, project.title) { file ->
        when (type) {
            "csv" -> file.writeText(RoomRender.csv(project), Charsets.UTF_8)
            "png" -> RoomRender.png(project, file)
            "pdf" -> RoomRender.pdf(project, file)
            else -> error("Неизвестный формат")
        }
    }

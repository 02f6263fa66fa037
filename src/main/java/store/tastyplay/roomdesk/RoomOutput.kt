/*
 * Describes one exported file by its size, creation time and format type.
 */
package store.tastyplay.roomdesk

import java.io.File

data class RoomOutput(
    val name: String,
    val title: String,
    val bytes: Long,
    val createdAt: Long,
    val type: String,
    val file: File
) {
    /**
     * Recomputed on each read; unknown types such as "svg" map to application/octet-stream.
     */
    val mime get() = when (type) {
        "pdf" -> "application/pdf"
        "png" -> "image/png"
        "csv" -> "text/csv"
        "roombook" -> "application/json"
        else -> "application/octet-stream"
    }
}

/*
 * Encodes the whole book with RoomCodec and writes the bytes into a "roombook" output.
 */
package store.tastyplay.roomdesk

suspend fun RoomViewModel.exportBookOutput(book: RoomBook): RoomOutput =
    files.create("roombook", "Копия всей книги") { file ->
        file.writeBytes(RoomCodec.encode(book))
    }

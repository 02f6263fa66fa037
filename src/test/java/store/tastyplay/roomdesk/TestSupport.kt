package store.tastyplay.roomdesk

import android.os.Looper
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.lifecycle.ViewModelProvider
import org.robolectric.Shadows.shadowOf

/** Runs the main looper until the view model has loaded and no action is in flight. */
fun RoomViewModel.settle(timeoutMs: Long = 20_000) {
    val end = System.currentTimeMillis() + timeoutMs
    do {
        shadowOf(Looper.getMainLooper()).idle()
        if (loaded && !busy) return
        Thread.sleep(5)
    } while (System.currentTimeMillis() < end)
    error("The view model is still busy")
}

/** The activity's own model, as MainActivity gets it. */
val AndroidComposeTestRule<*, MainActivity>.model: RoomViewModel
    get() = ViewModelProvider(activity)[RoomViewModel::class.java]

/** Waits for the model's current action and the recomposition after it. */
fun AndroidComposeTestRule<*, MainActivity>.settle() {
    waitUntil(20_000) { model.loaded && !model.busy }
    waitForIdle()
}

/**
 * Clears the process-wide AndroidViewModelFactory before a test's activity starts: it keeps the
 * first test's Application, so a later model would read an earlier test's files (robolectric#6251).
 */
fun freshModelFactory() = ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance")
    .run { isAccessible = true; set(null, null) }

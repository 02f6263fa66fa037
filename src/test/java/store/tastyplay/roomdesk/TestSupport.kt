package store.tastyplay.roomdesk

import android.os.Looper
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import org.junit.rules.ExternalResource
import org.junit.rules.TestRule
import org.robolectric.Shadows.shadowOf

/** Runs the main looper until the view model has loaded and no action is in flight. */
fun RoomViewModel.settle(timeoutMs: Long = 20_000) {
    val end = System.currentTimeMillis() + timeoutMs
    do {
        // Runs the tasks posted to the main looper. The sleep gives background work time to post
        // its result.
        shadowOf(Looper.getMainLooper()).idle()
        if (loaded && !busy) return
        Thread.sleep(5)
    } while (System.currentTimeMillis() < end)
    // Fails the test if the model is not loaded and idle before the time runs out.
    error("The view model is still busy")
}

/** The activity's own model, as MainActivity gets it. */
val AndroidComposeTestRule<*, MainActivity>.model: RoomViewModel
    get() = ViewModelProvider(activity)[RoomViewModel::class.java]

/** Waits for the model's current action and the recomposition after it. */
fun AndroidComposeTestRule<*, MainActivity>.settle() {
    waitUntil(20_000) { model.loaded && !model.busy }
    // Waits for idle after the model is done, so the UI shows its new state.
    waitForIdle()
}

/**
 * Clears the process-wide AndroidViewModelFactory before a test's activity starts: it keeps the
 * first test's Application, so a later model would read an earlier test's files (robolectric#6251).
 */
fun freshModelFactory() = ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance")
    .run { isAccessible = true; set(null, null) }

/** The rule form, to run before the compose rule starts the activity. */
fun freshModelRule(): TestRule = object : ExternalResource() {
    override fun before() = freshModelFactory()
    // Also clears the factory after the test, so the next test does not inherit this Application.
    override fun after() = freshModelFactory()
}

/** Opens the first sample plan in the editor from the home list; returns its id. */
fun AndroidComposeTestRule<*, MainActivity>.openSample(): String {
    waitUntil(10_000) { onAllNodesWithText("Пример: небольшая квартира").fetchSemanticsNodes().isNotEmpty() }
    settle()
    val id = model.book.projects.first { it.title == "Пример: небольшая квартира" }.id
    // The first "Открыть" button is expected to belong to the first sample plan.
    onAllNodesWithText("Открыть")[0].performClick()
    settle()
    return id
}

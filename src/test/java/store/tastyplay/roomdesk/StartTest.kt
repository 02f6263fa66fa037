/*
 * Launches MainActivity with a fresh model factory, waits for the sample book, prints every text
 * on the first screen and draws the window into target/screen.png. Rule order 0 makes the factory
 * reset run before the compose rule starts the activity.
 */
package store.tastyplay.roomdesk

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/**
 * Starts the app as the launcher does. Also the README's start command: it prints the texts of the
 * first screen and writes target/screen.png.
 */
@RunWith(AndroidJUnit4::class)
class StartTest {
    @get:Rule(order = 0) val fresh = freshModelRule()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    @Test fun firstStartShowsTheSampleBook() {
        compose.waitUntil(10_000) { compose.onAllNodesWithText("Пример: небольшая квартира").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Пример: кабинет с нишей").assertExists()
        // The unmerged tree lists each Text node on its own rather than merged into its parent's
        // node.
        compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true).fetchSemanticsNodes()
            .flatMap { it.config[SemanticsProperties.Text] }.forEach { println("screen: ${it.text}") }
        val view = compose.activity.window.decorView
        // Sized to the decor view, which has been laid out by the time the sample text appears.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // A path relative to the test's working directory; the quality value has no effect for
        // lossless PNG.
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}

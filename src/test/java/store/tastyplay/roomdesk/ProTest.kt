/*
 * Drives MainActivity to check the PRO screen and that the PDF and CSV exports open it instead of
 * exporting, while PNG export does not. The rule chain clears the model factory before the compose
 * rule starts the activity. Whether the PRO screen is open is judged by any node showing
 * BuildConfig.PRO_NAME, and the result of each action is read from the latest Robolectric toast.
 */
package store.tastyplay.roomdesk

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.rules.TestRule
import org.junit.runner.RunWith
import org.junit.runners.model.Statement
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** The PRO screen and the guard of the PRO exports. PRO is never active here. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "h1400dp")
class ProTest {
    /**
     * Used only as the inner rule of the chain below, so the activity starts after the factory is
     * reset.
     */
    private val compose = createAndroidComposeRule<MainActivity>()

    // The model must get this test's Application, not the one a previous test left in the
    // process-wide AndroidViewModelFactory (robolectric/robolectric#6251).
    @get:Rule val rules: RuleChain = RuleChain.outerRule(TestRule { base, _ ->
        object : Statement() { override fun evaluate() { freshModelFactory(); base.evaluate() } }
    }).around(compose)

    private fun text(value: String) = compose.onNodeWithText(value)

    /**
     * Counts matching nodes instead of asserting, so it returns false when the screen is closed.
     */
    private fun proShown() = compose.onAllNodesWithText(BuildConfig.PRO_NAME).fetchSemanticsNodes().isNotEmpty()

    @Test fun proScreenOpensFromHomeAndRefusesAnUnsignedCode() {
        compose.settle()
        text("PRO").performClick()
        text(BuildConfig.PRO_NAME).assertExists()
        text(BuildConfig.PRO_VALUE_LONG).assertExists()
        text("399 ₽").assertExists()

        text("Оформить").performClick()
        val browser = shadowOf(compose.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        // The purchase button must open a VIEW intent for COMMERCE_URL followed by "/" and
        // PRO_PRODUCT.
        assertEquals(Uri.parse(BuildConfig.COMMERCE_URL + "/" + BuildConfig.PRO_PRODUCT), browser.data)

        // A code without a valid signature, which the check must refuse: toast "Код не
        // подтверждён", PRO inactive, and the screen stays open.
        text("Код лицензии Apps&Pay").performTextReplacement("eyJwcm9kdWN0Ijoic3RvcmUudGFzdHlwbGF5LnJvb21kZXNrLnBybyJ9.c2lnbmF0dXJl")
        text("Проверить код").performClick()
        compose.waitForIdle()
        assertEquals("Код не подтверждён", ShadowToast.getTextOfLatestToast())
        assertFalse(ProPurchase(compose.activity).active())
        assertTrue(proShown())

        // Scrolled into view first, because the button may lie below the visible part of the
        // screen.
        text("Закрыть").performScrollTo().performClick()
        compose.waitForIdle()
        assertFalse(proShown())
        text("Новый план").assertExists()
    }

    @Test fun pdfAndCsvExportsAreGuardedButPngIsNot() {
        compose.settle()
        // onFirst because both sample plans have an "Открыть" button and "Экспорт" can match more
        // than one node.
        compose.onAllNodesWithText("Открыть").onFirst().performClick()
        compose.onAllNodesWithText("Экспорт").onFirst().performClick()
        // Each guarded export must show "<scope> — функция PRO", open the PRO screen and leave no
        // output and no PDF preview.
        for ((button, scope) in listOf("Экспорт PDF" to "PDF", "Экспорт CSV" to "CSV")) {
            text(button).performClick()
            compose.waitForIdle()
            assertEquals("$scope — функция PRO", ShadowToast.getTextOfLatestToast())
            assertTrue(proShown())
            text("Закрыть").performScrollTo().performClick()
            compose.settle()
            assertFalse(proShown())
            assertTrue(compose.model.outputs.isEmpty())
            assertTrue(compose.model.pdfOutput == null)
        }
        // PNG is not guarded: it yields exactly one output of type "png" and does not open the PRO
        // screen.
        text("Экспорт PNG").performClick()
        compose.settle()
        assertEquals("png", compose.model.outputs.single().type)
        assertFalse(proShown())
    }
}

package store.tastyplay.roomdesk

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Base64
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import org.json.JSONObject
import java.security.KeyFactory
import java.security.Signature
import java.security.spec.X509EncodedKeySpec
import java.util.WeakHashMap

// ProUi's own map is private, so ProShell finds the activity's controller here. Weak keys keep a
// destroyed activity collectable; WeakHashMap is not thread-safe, hence the synchronized access.
private val shownControllers = WeakHashMap<ComponentActivity, ProController>()

/**
 * Returns null for an activity that never created a ProController. ProShell then draws only its
 * content.
 */
private fun controllerOf(activity: ComponentActivity): ProController? =
    synchronized(shownControllers) { shownControllers[activity] }

/** Экран подписки PRO одной активности; рисуется через [ProShell]. */
class ProController(private val activity: ComponentActivity) {
    // Snapshot state, so Screen recomposes by itself; revision is bumped too for outside observers.
    private var visible by mutableStateOf(false)

    init {
        // Keep the first controller, like ProUi.install: ProUi.show talks to that one, so the shell
        // must draw the same instance.
        synchronized(shownControllers) { shownControllers.getOrPut(activity) { this } }
    }

    fun show() { visible = true; ProUi.revision++ }

    fun hide() { visible = false; ProUi.revision++ }

    @Composable
    internal fun Screen() {
        // Returning before BackHandler means Back is intercepted only while the screen is shown.
        if (!visible) return
        // Registered after the app's own handlers, so Back closes this screen first.
        BackHandler(onBack = ::hide)
        // Lives only while the screen is shown: closing it discards a half-typed code.
        var code by rememberSaveable { mutableStateOf("") }
        // A plain Surface swallows touches, so the app underneath cannot be used through it.
        Surface(Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
            Column(
                Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                Text(BuildConfig.PRO_NAME, style = MaterialTheme.typography.headlineSmall)
                Text(BuildConfig.PRO_VALUE_LONG, style = MaterialTheme.typography.bodyLarge)
                Text("${BuildConfig.PRO_PRICE_RUB} ₽", style = MaterialTheme.typography.titleLarge)
                // Buying stays disabled unless the build marks commerce as ready. Code entry works
                // either way.
                Button(onClick = ::openStore, enabled = BuildConfig.COMMERCE_READY) { Text("Оформить") }
                OutlinedTextField(
                    value = code,
                    onValueChange = { code = it },
                    label = { Text("Код лицензии Apps&Pay") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                // A blank code is never checked. Surrounding whitespace in a pasted code is
                // trimmed later in accept.
                Button(onClick = { checkCode(code) }, enabled = code.isNotBlank()) { Text("Проверить код") }
                TextButton(onClick = ::hide) { Text("Закрыть") }
            }
        }
    }

    // Payment happens on the Apps&Pay web page; the app only receives the resulting licence code.
    private fun openStore() {
        runCatching {
            // The page address joins the build's store URL and product id. Any failure to start
            // the activity becomes a toast, not a crash.
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("${BuildConfig.COMMERCE_URL}/${BuildConfig.PRO_PRODUCT}")))
        }.onFailure { toast(if (it is ActivityNotFoundException) "Браузер не найден" else "Не удалось открыть страницу") }
    }

    // accept() stores the code only when its signature verifies, so a rejected code leaves nothing.
    private fun checkCode(code: String) {
        // A fresh ProPurchase per check is enough, because it holds no state beyond the activity's
        // preferences.
        if (ProPurchase(activity).accept(code)) {
            toast("PRO активирован")
            // The screen closes only on success. A rejected code stays in the field for
            // correction.
            hide()
        } else {
            toast("Код не подтверждён")
        }
    }

    private fun toast(text: String) = Toast.makeText(activity, text, Toast.LENGTH_SHORT).show()
}

/**
 * Проверка лицензии PRO.
 *
 * Token format: `base64url(payload).base64url(signature)` (URL-safe alphabet, padding optional).
 * - payload: UTF-8 JSON object with `"product"` equal to [BuildConfig.PRO_PRODUCT]; other fields
 *   are allowed and ignored.
 * - signature: SHA256withRSA over the exact payload bytes, made with the private key whose public
 *   half is [BuildConfig.LICENCE_PUBLIC_KEY] (Base64 X.509 SubjectPublicKeyInfo).
 *
 * The token is stored in SharedPreferences "pro", key "licence", and re-verified on every
 * [active] call; a result is never cached, so a replaced or corrupted token stops working at once.
 */
class ProPurchase(private val activity: ComponentActivity) {
    /**
     * This is a getter, so every read fetches the preferences through the activity again.
     */
    private val prefs get() = activity.getSharedPreferences("pro", Context.MODE_PRIVATE)

    /**
     * With no stored token the value is null, and verifies returns false before any decoding.
     */
    fun active(): Boolean = verifies(prefs.getString("licence", null))

    /** Сохраняет [code] только если он проходит ту же проверку, что и [active]. */
    fun accept(code: String): Boolean {
        // Trimming before both verifying and storing means the saved token is exactly the string
        // that passed, so active() checks the same bytes.
        val token = code.trim()
        if (!verifies(token)) return false
        // apply writes to disk in the background, but SharedPreferences updates its in-memory copy
        // at once, so an immediate active() already sees the token.
        prefs.edit().putString("licence", token).apply()
        return true
    }

    // Any failure (no token, malformed parts, bad key, bad signature, bad JSON) means "not licensed".
    private fun verifies(token: String?): Boolean = token != null && runCatching {
        val parts = token.split('.')
        // Zero dots or more than one dot fail here, and so does an empty token.
        require(parts.size == 2)
        val payload = Base64.decode(parts[0], Base64.URL_SAFE)
        val key = KeyFactory.getInstance("RSA")
            .generatePublic(X509EncodedKeySpec(Base64.decode(BuildConfig.LICENCE_PUBLIC_KEY, Base64.DEFAULT)))
        val signed = Signature.getInstance("SHA256withRSA").run {
            initVerify(key)
            update(payload)
            // A wrong signature returns false. Malformed bytes that make verify throw are caught
            // by runCatching. Either way the token is rejected.
            verify(Base64.decode(parts[1], Base64.URL_SAFE))
        }
        // The product is checked only on signed bytes, so it cannot be swapped after signing.
        signed && JSONObject(String(payload, Charsets.UTF_8)).getString("product") == BuildConfig.PRO_PRODUCT
    }.getOrDefault(false)
}

/** Показывает [content] и поверх него экран PRO текущей активности, когда его просят показать. */
@Composable
fun ProShell(content: @Composable () -> Unit) {
    // as? rather than as: a preview or wrapped context simply gets no PRO screen instead of a crash.
    val activity = LocalContext.current as? ComponentActivity
    // Reading ProUi.revision here subscribes the shell, so ProUi.show from anywhere recomposes it
    // and the lookup is redone (e.g. for a controller registered after the first frame).
    val controller = remember(activity, ProUi.revision) { activity?.let(::controllerOf) }
    // Screen is drawn after content in the same Box, so it covers the app when visible.
    Box(Modifier.fillMaxSize()) {
        content()
        controller?.Screen()
    }
}

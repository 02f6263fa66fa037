package store.tastyplay.roomdesk

import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue
import java.util.concurrent.ConcurrentHashMap

/** Общая интеграция с экраном подписки PRO. */
object ProUi {
    /** Наблюдаемая ревизия. */
    var revision by mutableIntStateOf(0)
    /**
     * Keyed by activity instance; an entry stays referenced until release removes it.
     */
    private val controllers = ConcurrentHashMap<ComponentActivity, ProController>()

    fun install(activity: ComponentActivity) {
        // A repeated install for the same activity keeps the first controller instead of replacing
        // it.
        if (controllers.containsKey(activity)) return
        controllers[activity] = ProController(activity)
    }

    fun release(activity: ComponentActivity) {
        controllers.remove(activity)
    }

    /** Показать экран подписки для активности, если он установлен. */
    fun show(activity: ComponentActivity) {
        // Does nothing when install was not called for this activity.
        controllers[activity]?.show()
    }

    /**
     * Выполняет [action] только при активной подписке [ProPurchase.active];
     * иначе сообщает, что функция доступна в PRO, и показывает экран подписки.
     */
    fun guard(activity: ComponentActivity, scope: String, action: () -> Unit) {
        // The subscription is checked again on every call; no result is cached here.
        val purchase = ProPurchase(activity)
        if (purchase.active()) {
            action()
        } else {
            Toast.makeText(activity, "$scope — функция PRO", Toast.LENGTH_LONG).show()
            show(activity)
        }
    }
}

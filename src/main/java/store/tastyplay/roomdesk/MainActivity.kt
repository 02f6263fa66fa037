/*
 * Hosts the app screen: it registers this activity with ProUi, gets the RoomViewModel and renders
 * RoomDeskApp inside ProShell.
 */
package store.tastyplay.roomdesk

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.lifecycle.ViewModelProvider

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registers the controller before content is set, so ProUi.show can find it for this
        // activity.
        ProUi.install(this)
        // ViewModelProvider returns the same model after configuration changes.
        val model = ViewModelProvider(this)[RoomViewModel::class.java]
        setContent {
            ProShell {
                RoomDeskApp(model)
            }
        }
    }

    // Drops this activity's PRO controller; a recreated activity installs its own in onCreate.
    override fun onDestroy() {
        ProUi.release(this)
        super.onDestroy()
    }
}

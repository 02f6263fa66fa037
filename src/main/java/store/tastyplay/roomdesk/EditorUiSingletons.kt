/*
 * Holds fixed Compose content blocks for the editor screen as values of one object. Each block is
 * built once, when the object is first accessed, and the same lambda instance is then handed to
 * every caller. The receiver type decides where a block fits: RowScope blocks go into Row-based
 * slots such as button content, LazyItemScope blocks go into item content of a lazy list, and
 * receiver-less blocks go into plain icon slots. None take parameters or hold state of their own,
 * so everything they show is fixed here.
 */
package store.tastyplay.roomdesk

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.CenterFocusStrong
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material.icons.filled.Redo
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Undo
import androidx.compose.material.icons.filled.ZoomIn
import androidx.compose.material.icons.filled.ZoomOut
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Static composable contents shared by the editor screen.
internal object EditorUiSingletons {
    /**
     * Icon-only slot: no Text sits beside the icon, so its contentDescription is the only label
     * accessibility services can announce for it.
     */
    internal val backIcon: @Composable () -> Unit = {
        Icon(Icons.Default.ArrowBack, contentDescription = "\u041d\u0430\u0437\u0430\u0434")
    }
    /**
     * Also icon-only, so the long contentDescription is the whole spoken label; shortening it
     * changes what screen readers say for this control.
     */
    internal val filesIcon: @Composable () -> Unit = {
        Icon(
            Icons.Default.Folder,
            contentDescription = "\u0413\u043e\u0442\u043e\u0432\u044b\u0435 \u0444\u0430\u0439\u043b\u044b \u0438 \u043a\u043e\u043f\u0438\u044f \u043a\u043d\u0438\u0433\u0438"
        )
    }
    internal val settingsIcon: @Composable () -> Unit = {
        Icon(
            Icons.Default.Settings,
            contentDescription = "\u041d\u0430\u0437\u0432\u0430\u043d\u0438\u0435 \u0438 \u043e\u0444\u043e\u0440\u043c\u043b\u0435\u043d\u0438\u0435 \u043f\u043b\u0430\u043d\u0430"
        )
    }
    /**
     * Icon plus label for a RowScope slot. The Icon's contentDescription is null, so accessibility
     * services skip it and the Text alone labels the control rather than both being read.
     */
    internal val `lambda$685884387`: @Composable RowScope.() -> Unit = {
        Icon(Icons.Default.Add, contentDescription = null)
        Text("\u0414\u043e\u0431\u0430\u0432\u0438\u0442\u044c \u043a\u043e\u043c\u043d\u0430\u0442\u0443")
    }
    /**
     * This slot and objectPlanLabel and lambda$_1339149901 use the same escaped string but are
     * separate values; changing one leaves the others as they are.
     */
    internal val roomPlanLabel: @Composable RowScope.() -> Unit = {
        Text("\u041d\u0430 \u043f\u043b\u0430\u043d\u0435")
    }
    /**
     * roomEditLabel, lambda$1002831562 and lambda$1117786972 hold the same escaped string as
     * separate values, so editing one leaves the other two unchanged.
     */
    internal val roomEditLabel: @Composable RowScope.() -> Unit = {
        Text("\u0418\u0437\u043c\u0435\u043d\u0438\u0442\u044c")
    }
    /**
     * Delete icon for the rooms list. Its contentDescription differs from the other two Delete
     * icons in this object, so each list keeps its own spoken label.
     */
    internal val roomDeleteIcon: @Composable () -> Unit = {
        Icon(
            Icons.Default.Delete,
            contentDescription = "\u0423\u0434\u0430\u043b\u0438\u0442\u044c \u043a\u043e\u043c\u043d\u0430\u0442\u0443"
        )
    }
    /**
     * Meant as item content placed after the rooms. The 14.dp Spacer only adds space at the bottom
     * and draws nothing.
     */
    internal val roomsFooter: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(14.dp))
    }
    /**
     * Same Icon-then-Text layout as lambda$685884387 and lambda$677885413; the enclosing Row
     * places the two children in the order written here.
     */
    internal val `lambda$_1465598748`: @Composable RowScope.() -> Unit = {
        Icon(Icons.Default.Add, contentDescription = null)
        Text("\u0414\u043e\u0431\u0430\u0432\u0438\u0442\u044c \u0438\u0437 \u043a\u0430\u0442\u0430\u043b\u043e\u0433\u0430")
    }
    internal val objectPlanLabel: @Composable RowScope.() -> Unit = {
        Text("\u041d\u0430 \u043f\u043b\u0430\u043d\u0435")
    }
    internal val `lambda$1002831562`: @Composable RowScope.() -> Unit = {
        Text("\u0418\u0437\u043c\u0435\u043d\u0438\u0442\u044c")
    }
    /**
     * Delete icon for the objects list with its own contentDescription. Being icon-only, it has no
     * Text to fall back on.
     */
    internal val `lambda$673321331`: @Composable () -> Unit = {
        Icon(
            Icons.Default.Delete,
            contentDescription = "\u0423\u0434\u0430\u043b\u0438\u0442\u044c \u043f\u0440\u0435\u0434\u043c\u0435\u0442"
        )
    }
    /**
     * The note uses 12.sp and a 14.dp gap after it, which matches the Spacer in roomsFooter.
     */
    internal val objectsFooter: @Composable LazyItemScope.() -> Unit = {
        Text(
            "\u041f\u0435\u0440\u0435\u043c\u0435\u0449\u0430\u0439\u0442\u0435 \u0432\u044b\u0431\u0440\u0430\u043d\u043d\u044b\u0439 \u043f\u0440\u0435\u0434\u043c\u0435\u0442 \u043d\u0430 \u043f\u043b\u0430\u043d\u0435. \u0417\u0430\u043a\u0440\u0435\u043f\u043b\u0451\u043d\u043d\u044b\u0439 \u043f\u0440\u0435\u0434\u043c\u0435\u0442 \u043c\u043e\u0436\u043d\u043e \u0438\u0437\u043c\u0435\u043d\u0438\u0442\u044c \u0447\u0438\u0441\u043b\u0435\u043d\u043d\u043e, \u043d\u043e \u043d\u0435\u043b\u044c\u0437\u044f \u043f\u043e\u0442\u044f\u043d\u0443\u0442\u044c.",
            fontSize = 12.sp
        )
        Spacer(Modifier.height(14.dp))
    }
    /**
     * The third Add-icon label. Like the other two, it leaves the Icon undescribed and relies on
     * its Text.
     */
    internal val `lambda$677885413`: @Composable RowScope.() -> Unit = {
        Icon(Icons.Default.Add, contentDescription = null)
        Text("\u0414\u043e\u0431\u0430\u0432\u0438\u0442\u044c \u043b\u0438\u043d\u0435\u0439\u043a\u0443")
    }
    /**
     * The third copy of the plan label covered by the note on roomPlanLabel. Being a distinct
     * lambda object, it is not equal to the other two under reference comparison.
     */
    internal val `lambda$_1339149901`: @Composable RowScope.() -> Unit = {
        Text("\u041d\u0430 \u043f\u043b\u0430\u043d\u0435")
    }
    internal val `lambda$1117786972`: @Composable RowScope.() -> Unit = {
        Text("\u0418\u0437\u043c\u0435\u043d\u0438\u0442\u044c")
    }
    /**
     * Delete icon for the rulers list. As with the other icon-only slots, this description is the
     * control's only accessible label.
     */
    internal val `lambda$1114323731`: @Composable () -> Unit = {
        Icon(
            Icons.Default.Delete,
            contentDescription = "\u0423\u0434\u0430\u043b\u0438\u0442\u044c \u043b\u0438\u043d\u0435\u0439\u043a\u0443"
        )
    }
    /**
     * Unlike objectsFooter, the gap after this 12.sp note is 12.dp, not 14.dp. The footers are
     * independent values, so changing one does not change the other.
     */
    internal val rulersFooter: @Composable LazyItemScope.() -> Unit = {
        Text(
            "\u041d\u0430 \u0432\u043a\u043b\u0430\u0434\u043a\u0435 \u00ab\u041f\u043b\u0430\u043d\u00bb \u0440\u0435\u0436\u0438\u043c \u00ab\u041b\u0438\u043d\u0435\u0439\u043a\u0430\u00bb \u0437\u0430\u0434\u0430\u0451\u0442 \u0434\u0432\u0435 \u0442\u043e\u0447\u043a\u0438 \u043a\u0430\u0441\u0430\u043d\u0438\u044f\u043c\u0438. \u041b\u0438\u043d\u0435\u0439\u043a\u0438 \u043d\u0435 \u043f\u0440\u0438\u0432\u044f\u0437\u0430\u043d\u044b \u043a \u0434\u0432\u0438\u0436\u0435\u043d\u0438\u044e \u043a\u043e\u043c\u043d\u0430\u0442\u044b.",
            fontSize = 12.sp
        )
        Spacer(Modifier.height(12.dp))
    }
    /**
     * Uses 13.sp text, one sp larger than the footer notes, and adds no trailing Spacer, so
     * whatever follows it in the list sits directly under it.
     */
    internal val `lambda$1202710795`: @Composable LazyItemScope.() -> Unit = {
        Text(
            "\u0423\u0441\u043b\u043e\u0432\u043d\u044b\u0435 \u0440\u0430\u043c\u043a\u0438 \u043d\u0435 \u043f\u0440\u043e\u0432\u0435\u0440\u044f\u044e\u0442 \u043e\u0442\u043a\u0440\u044b\u0432\u0430\u043d\u0438\u0435 \u0440\u0435\u0430\u043b\u044c\u043d\u043e\u0439 \u043c\u0435\u0431\u0435\u043b\u0438, \u043c\u043e\u043d\u0442\u0430\u0436\u043d\u044b\u0435 \u0437\u0430\u0437\u043e\u0440\u044b \u0438 \u0431\u0435\u0437\u043e\u043f\u0430\u0441\u043d\u043e\u0441\u0442\u044c \u043f\u0440\u043e\u0445\u043e\u0434\u043e\u0432. \u0414\u043b\u044f \u043f\u043e\u043a\u0443\u043f\u043a\u0438 \u0438\u0437\u043c\u0435\u0440\u044c\u0442\u0435 \u0440\u0435\u0430\u043b\u044c\u043d\u044b\u0435 \u0440\u0430\u0437\u043c\u0435\u0440\u044b.",
            fontSize = 13.sp
        )
    }
    /**
     * lambda$_1089396520, lambda$523675798 and lambda$1032242111 are text-only RowScope labels
     * with no icon, so each gives its slot a single Text child.
     */
    internal val `lambda$_1089396520`: @Composable RowScope.() -> Unit = {
        Text("\u0421\u043e\u0437\u0434\u0430\u0442\u044c PDF \u0438 \u043f\u043e\u0441\u043c\u043e\u0442\u0440\u0435\u0442\u044c")
    }
    internal val `lambda$523675798`: @Composable RowScope.() -> Unit = {
        Text("PNG \u0432\u0441\u0435\u0433\u043e \u043f\u043b\u0430\u043d\u0430")
    }
    internal val `lambda$1032242111`: @Composable RowScope.() -> Unit = {
        Text("\u0412\u0435\u0434\u043e\u043c\u043e\u0441\u0442\u044c CSV")
    }
    /**
     * The only label here that pairs a ContentCopy icon with text; the icon again has a null
     * description, leaving the Text as the label.
     */
    internal val copyPlanLabel: @Composable RowScope.() -> Unit = {
        Icon(Icons.Default.ContentCopy, contentDescription = null)
        Text("\u041e\u0442\u0434\u0435\u043b\u044c\u043d\u044b\u0439 \u0432\u0430\u0440\u0438\u0430\u043d\u0442 \u043f\u043b\u0430\u043d\u0430")
    }
    internal val planSettingsLabel: @Composable RowScope.() -> Unit = {
        Text("\u041d\u0430\u0437\u0432\u0430\u043d\u0438\u0435, \u0441\u0435\u0442\u043a\u0430 \u0438 \u043f\u043e\u0434\u043f\u0438\u0441\u0438")
    }
    internal val `lambda$_913385173`: @Composable RowScope.() -> Unit = {
        Text("\u041e\u0442\u043a\u0440\u044b\u0442\u044c \u0433\u043e\u0442\u043e\u0432\u044b\u0435 \u0444\u0430\u0439\u043b\u044b")
    }
    /**
     * Text-only, with no Delete icon, unlike the per-list delete slots above, which are icon-only.
     */
    internal val deletePlanLabel: @Composable RowScope.() -> Unit = {
        Text("\u0423\u0434\u0430\u043b\u0438\u0442\u044c \u044d\u0442\u043e\u0442 \u043f\u043b\u0430\u043d")
    }
    /**
     * Icon-only slot using the filled CheckCircle icon; the description is what gets announced.
     */
    internal val checksIcon: @Composable () -> Unit = {
        Icon(
            Icons.Default.CheckCircle,
            contentDescription = "\u041a\u043e\u043d\u0442\u0440\u043e\u043b\u044c \u043f\u043b\u043e\u0449\u0430\u0434\u0435\u0439 \u0438 \u0433\u0440\u0430\u043d\u0438\u0446"
        )
    }
    /**
     * zoomOutIcon, zoomInIcon and fitIcon are icon-only slots taken from the filled Material set
     * through Icons.Default, so each depends on its contentDescription to be announced.
     */
    internal val zoomOutIcon: @Composable () -> Unit = {
        Icon(Icons.Default.ZoomOut, contentDescription = "\u0423\u043c\u0435\u043d\u044c\u0448\u0438\u0442\u044c")
    }
    internal val zoomInIcon: @Composable () -> Unit = {
        Icon(Icons.Default.ZoomIn, contentDescription = "\u0423\u0432\u0435\u043b\u0438\u0447\u0438\u0442\u044c")
    }
    internal val fitIcon: @Composable () -> Unit = {
        Icon(Icons.Default.CenterFocusStrong, contentDescription = "\u0412\u0435\u0441\u044c \u043f\u043b\u0430\u043d")
    }
    /**
     * undoIcon and redoIcon use the filled Undo and Redo icons. As with the zoom icons, the
     * description is the only label each slot has.
     */
    internal val undoIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Undo, contentDescription = "\u041e\u0442\u043c\u0435\u043d\u0438\u0442\u044c")
    }
    internal val redoIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Redo, contentDescription = "\u041f\u043e\u0432\u0442\u043e\u0440\u0438\u0442\u044c")
    }
    /**
     * From here to the end, every value is a single-Text RowScope label with no icon, each its own
     * lambda instance.
     */
    internal val `lambda$_2003977986`: @Composable RowScope.() -> Unit = {
        Text("\u0414\u0430\u043d\u043d\u044b\u0435")
    }
    internal val `lambda$1948169817`: @Composable RowScope.() -> Unit = {
        Text("\u041f\u043e\u0432\u043e\u0440\u043e\u0442")
    }
    internal val `lambda$_1811765040`: @Composable RowScope.() -> Unit = {
        Text("\u041a\u043e\u043f\u0438\u044f")
    }
    internal val `lambda$946653012`: @Composable RowScope.() -> Unit = {
        Text("\u041a\u043e\u043c\u043d\u0430\u0442\u0430")
    }
    /**
     * A value defined here is only shown where a caller passes it into a slot; declaring it alone
     * renders nothing.
     */
    internal val `lambda$_1328798645`: @Composable RowScope.() -> Unit = {
        Text("\u041f\u0440\u0435\u0434\u043c\u0435\u0442")
    }
}

/*
 * Shows the ruler on the plan by setting selected to its id, then switching page to "plan".
 */
package store.tastyplay.roomdesk

import androidx.compose.runtime.MutableState

fun RulerPlanClick(r: Ruler, selected: MutableState<String>, page: MutableState<String>) {
            selected.value=r.id; page.value="plan" }

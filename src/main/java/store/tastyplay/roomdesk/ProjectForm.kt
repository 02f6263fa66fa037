/*
 * Provides two edit forms, one for a ruler and one for a project's plan settings. Each form keeps
 * its edited fields in saveable state keyed by the item's id. It compares those fields with the
 * original item to decide whether anything changed, then hands the changed flag and a save action
 * to FormShell. The ruler form edits metres as text but stores hundredths, parsing them with
 * parseDimension both when checking for changes and when saving. The project form saves by giving
 * model.updateProject a function that copies the edited values into the project.
 */
package store.tastyplay.roomdesk

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import kotlin.math.roundToInt

/**
 * Accepts either a comma or a dot as the decimal mark, scales by 100 and rounds, so " 1,234 "
 * becomes 123. A value that does not parse throws from error(), and an out-of-range value throws
 * from require(); callers catch both.
 */
private fun parseDimension(value: String, label: String): Int {
    val parsed = value.trim().replace(',', '.').toDoubleOrNull()
        ?: error("$label должен быть числом")
    val result = (parsed * 100).roundToInt()
    // Rounding happens before the range check, so 0.015 becomes 2 and passes, while 0.014 becomes
    // 1 and is rejected; the upper limit of 100000 allows at most 1000.00.
    require(result in 2..100000) { "$label должен быть больше нуля" }
    return result
}

@Composable
private fun MetreRulerForm(model: RoomViewModel, rulerId: String, ruler: Ruler, onBack: () -> Unit, onDone: () -> Unit) {
    // Keying on ruler.id keeps edits across recomposition, but starts again from the stored values
    // when a ruler with a different id is passed in.
    val label = rememberSaveable(ruler.id) { mutableStateOf(ruler.name) }
    val x1 = rememberSaveable(ruler.id) { mutableStateOf(number(ruler.x1 / 100.0, 2)) }
    val y1 = rememberSaveable(ruler.id) { mutableStateOf(number(ruler.y1 / 100.0, 2)) }
    val x2 = rememberSaveable(ruler.id) { mutableStateOf(number(ruler.x2 / 100.0, 2)) }
    val y2 = rememberSaveable(ruler.id) { mutableStateOf(number(ruler.y2 / 100.0, 2)) }
    // The name is compared after trimming, so added surrounding spaces alone do not count as a
    // change. Dimensions are compared in hundredths, so "1.5" and "1,50" count as equal; a field
    // that does not parse counts as a change.
    val dirty = runCatching { rulerFormLabel(label).trim() != ruler.name ||
        parseDimension(rulerFormX1(x1), "X1") != ruler.x1 ||
        parseDimension(rulerFormY1(y1), "Y1") != ruler.y1 ||
        parseDimension(rulerFormX2(x2), "X2") != ruler.x2 ||
        parseDimension(rulerFormY2(y2), "Y2") != ruler.y2 }.getOrDefault(true)
    // The lambda reads the state holders when it runs, so it saves what is typed at click time.
    val onSave = { rulerFormSave(model, rulerId, ruler, onDone, label, x1, y1, x2, y2) }
    FormShell("Линейка", dirty, model.busy, onBack, onSave) {
        Field(rulerFormLabel(label), { label.value = it }, "Название", 80)
        CmField(rulerFormX1(x1), { x1.value = it }, "X1, метры")
        CmField(rulerFormY1(y1), { y1.value = it }, "Y1, метры")
        CmField(rulerFormX2(x2), { x2.value = it }, "X2, метры")
        CmField(rulerFormY2(y2), { y2.value = it }, "Y2, метры")
    }
}

private fun rulerFormLabel(state: MutableState<String>): String = state.value

private fun rulerFormX1(state: MutableState<String>): String = state.value

private fun rulerFormY1(state: MutableState<String>): String = state.value

private fun rulerFormX2(state: MutableState<String>): String = state.value

private fun rulerFormY2(state: MutableState<String>): String = state.value

/**
 * All four coordinates are parsed before saveRuler is called, so if any field fails nothing is
 * saved and the error text is shown instead.
 */
private fun rulerFormSave(
    model: RoomViewModel,
    rulerId: String,
    ruler: Ruler,
    onDone: () -> Unit,
    label: MutableState<String>,
    x1: MutableState<String>,
    y1: MutableState<String>,
    x2: MutableState<String>,
    y2: MutableState<String>,
) {
    try {
        model.saveRuler(rulerId, ruler.copy(
            name = rulerFormLabel(label).trim(),
            x1 = parseDimension(rulerFormX1(x1), "X1"),
            y1 = parseDimension(rulerFormY1(y1), "Y1"),
            x2 = parseDimension(rulerFormX2(x2), "X2"),
            y2 = parseDimension(rulerFormY2(y2), "Y2"),
        ), onDone)
    } catch (error: Exception) {
        // The generic prompt is used only when the thrown exception carries no message.
        model.notice(error.message ?: "Проверьте поля")
    }
}

@Composable
fun ProjectForm(model: RoomViewModel, project: RoomProject, onBack: () -> Unit, onSaved: () -> Unit) {
    val title = rememberSaveable(project.id) { mutableStateOf(project.title) }
    val note = rememberSaveable(project.id) { mutableStateOf(project.note) }
    // The grid uses an int state holder, read through intValue rather than value.
    val grid = rememberSaveable(project.id) { mutableIntStateOf(project.grid) }
    val showGrid = rememberSaveable(project.id) { mutableStateOf(project.showGrid) }
    val showDimensions = rememberSaveable(project.id) { mutableStateOf(project.showDimensions) }
    val showLabels = rememberSaveable(project.id) { mutableStateOf(project.showLabels) }
    // Unlike the ruler form, the title is compared without trimming, so adding spaces marks the
    // form as changed even though saving trims them.
    val dirty = projectFormTitle(title) != project.title ||
        projectFormNote(note) != project.note ||
        projectFormGrid(grid) != project.grid ||
        projectFormShowGrid(showGrid) != project.showGrid ||
        projectFormShowDimensions(showDimensions) != project.showDimensions ||
        projectFormShowLabels(showLabels) != project.showLabels
    FormShell("Оформление плана", dirty, model.busy, onBack, {
        // The copy runs on the project that updateProject supplies as it, so any field not listed
        // here keeps that project's value. onSaved is passed through to updateProject.
        model.updateProject(project.id, {
            it.copy(
                title = projectFormTitle(title).trim(),
                note = projectFormNote(note),
                grid = projectFormGrid(grid),
                showGrid = projectFormShowGrid(showGrid),
                showDimensions = projectFormShowDimensions(showDimensions),
                showLabels = projectFormShowLabels(showLabels),
            )
        }, onSaved)
    }) {
        projectFormContent(title, model, note, grid, showGrid, showDimensions, showLabels)
    }
}

private fun projectFormTitle(state: MutableState<String>): String = state.value

private fun projectFormNote(state: MutableState<String>): String = state.value

private fun projectFormGrid(state: MutableIntState): Int = state.intValue

private fun projectFormShowGrid(state: MutableState<Boolean>): Boolean = state.value

/**
 * Writing a state holder here makes ProjectForm recompose, which recomputes the changed flag.
 */
private fun setProjectFormShowGrid(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun projectFormShowDimensions(state: MutableState<Boolean>): Boolean = state.value

private fun setProjectFormShowDimensions(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun projectFormShowLabels(state: MutableState<Boolean>): Boolean = state.value

private fun setProjectFormShowLabels(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

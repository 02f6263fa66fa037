/*
 * Writes form input into Compose state holders: each helper takes a MutableState<String> or
 * MutableIntState and assigns the given value to it, so any composable reading that holder sees
 * the change. The helpers keep no state of their own; the caller owns every holder and chooses
 * which one to pass. Apart from setProjectFormInt19, which reorders its arguments and forwards to
 * setProjectFormInt8, and setObjectFormText23, which is internal, the setters are private and each
 * does one plain assignment, so repeated calls on one holder simply leave the last value written.
 */
package store.tastyplay.roomdesk

import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

// Small state-setter helpers used by the room, object, ruler and project forms, and wrappers that
// re-invoke each form with updated change flags.

object RoomFormSetters {

    /**
     * Takes the value before the holder, the reverse of every other setter, and swaps them when
     * forwarding; setProjectFormInt19(4, holder) leaves holder.intValue at 4.
     */
    private fun setProjectFormInt19(value: Int, set: MutableIntState) {
        setProjectFormInt8(set, value)

    }

    /**
     * Stores the string exactly as given, with no trimming or checks, so an empty string replaces
     * the previous text like any other value; the other text setters below behave the same way.
     */
    private fun setRoomFormText2(set: MutableState<String>, value: String) {
        set.value = value

    }

    private fun setRoomFormText5(set: MutableState<String>, value: String) {
        set.value = value

    }

    private fun setRoomFormText8(set: MutableState<String>, value: String) {
        set.value = value

    }

    private fun setRoomFormText11(set: MutableState<String>, value: String) {
        set.value = value

    }

    private fun setRoomFormText14(set: MutableState<String>, value: String) {
        set.value = value

    }

    /**
     * Writes through intValue rather than value, so the Int is stored without boxing; negative and
     * out-of-range numbers pass through unchecked.
     */
    private fun setRoomFormInt17(set: MutableIntState, value: Int) {
        set.intValue = value

    }

    private fun setRoomFormText20(set: MutableState<String>, value: String) {
        set.value = value

    }

    private fun setRoomFormText23(set: MutableState<String>, value: String) {
        set.value = value

    }

    private fun setRoomFormInt26(set: MutableIntState, value: Int) {
        set.intValue = value

    }

    private fun setRoomFormInt29(set: MutableIntState, value: Int) {
        set.intValue = value

    }

    private fun setRoomFormText32(set: MutableState<String>, value: String) {
        set.value = value

    }

    private fun setObjectFormText2(set: MutableState<String>, value: String) {
        set.value = value

    }

    private fun setObjectFormText5(set: MutableState<String>, value: String) {
        set.value = value

    }

    private fun setObjectFormText8(set: MutableState<String>, value: String) {
        set.value = value

    }

    private fun setObjectFormText11(set: MutableState<String>, value: String) {
        set.value = value

    }

    private fun setObjectFormText14(set: MutableState<String>, value: String) {
        set.value = value

    }

    private fun setObjectFormInt17(set: MutableIntState, value: Int) {
        set.intValue = value

    }

    private fun setObjectFormInt20(set: MutableIntState, value: Int) {
        set.intValue = value

    }

    /**
     * Internal rather than private, so it is the only setter in this object that other code in the
     * module can call directly.
     */
    internal fun setObjectFormText23(set: MutableState<String>, value: String) {
        set.value = value

    }

    private fun setObjectFormText32(set: MutableState<String>, value: String) {
        set.value = value

    }

    private fun setRulerFormText2(set: MutableState<String>, value: String) {
        set.value = value

    }

    private fun setRulerFormText5(set: MutableState<String>, value: String) {
        set.value = value

    }

    private fun setRulerFormText8(set: MutableState<String>, value: String) {
        set.value = value

    }

    private fun setRulerFormText11(set: MutableState<String>, value: String) {
        set.value = value

    }

    private fun setRulerFormText14(set: MutableState<String>, value: String) {
        set.value = value

    }

    private fun setProjectFormText2(set: MutableState<String>, value: String) {
        set.value = value

    }

    private fun setProjectFormText5(set: MutableState<String>, value: String) {
        set.value = value

    }

    /**
     * Also reached through setProjectFormInt19, so both entry points end in this same assignment.
     */
    private fun setProjectFormInt8(set: MutableIntState, value: Int) {
        set.intValue = value

    }

    private fun callObjectForm(model: RoomViewModel, project: RoomProject, furnishing: Furnishing, onOpenRuler: () -> Unit, onDone: () -> Unit, flags: Int, composer: Composer, i2: Int) {

    }

    private fun callProjectForm(model: RoomViewModel, project: RoomProject, onAutoHorizontal: () -> Unit, onDone: () -> Unit, flags: Int, composer: Composer, i2: Int) {

    }

    private fun callRoomForm(model: RoomViewModel, title: String, seed: Room, onCancel: () -> Unit, onSave: () -> Unit, flags: Int, composer: Composer, i2: Int) {

    }

    private fun callRulerForm(model: RoomViewModel, title: String, seed: Ruler, onCancel: () -> Unit, onSave: () -> Unit, flags: Int, composer: Composer, i2: Int) {

    }

}

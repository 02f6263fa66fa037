/*
 * Holds fixed Compose UI fragments, each built once as a property of a single object, so every
 * composition reuses the same lambda instance instead of creating a new one. Each property wraps
 * one constant icon, text label or spacer in composableLambdaInstance and casts the result back to
 * a composable function type. That type's receiver, which is none, RowScope or LazyItemScope,
 * decides which kind of content slot the fragment can fill. No body reads parameters or outside
 * state, so nothing here depends on call order and no fragment changes at run time.
 */
package store.tastyplay.roomdesk

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Each property name repeats the integer passed as the first argument of its own
 * composableLambdaInstance call. All thirty integers in this object are distinct, so a new entry
 * needs a fresh one used in both places.
 */
object `ComposableSingletons$RoomUiKt` {
  /**
   * The false argument is the tracked flag; the body captures nothing, so there is no changing
   * input to follow. The cast gives back a plain composable function type that callers can pass
   * straight into a slot.
   */
  internal val `lambda$-426261363` : @Composable () -> Unit =
      composableLambdaInstance(-426261363, false, @Composable {
        // The content description is the only text this icon has, so it is what accessibility
        // services announce for it.
        Icon(Icons.Default.ArrowBack, "К плану")
      }) as @Composable () -> Unit

  /**
   * The RowScope receiver matches the content lambda of a Material3 button, so this label can sit
   * inside one next to other row children.
   */
  internal val `lambda$1334335454` : @Composable RowScope.() -> Unit =
      composableLambdaInstance(1334335454, false, @Composable fun RowScope.() {
        Text("Отмена")
      }) as @Composable RowScope.() -> Unit

  internal val `lambda$1583643833` : @Composable () -> Unit =
      composableLambdaInstance(1583643833, false, @Composable {
        Text("Состав копии")
      }) as @Composable () -> Unit

  internal val `lambda$1868824059` : @Composable RowScope.() -> Unit =
      composableLambdaInstance(1868824059, false, @Composable fun RowScope.() {
        // The null description marks the icon as decorative, because the Text beside it already
        // names the action. Adding a description here would make screen readers announce the
        // action twice.
        Icon(Icons.Default.Add, null)
        Text("Новый план")
      }) as @Composable RowScope.() -> Unit

  internal val `lambda$-209736026` : @Composable () -> Unit =
      composableLambdaInstance(-209736026, false, @Composable {
        Text("Найти план")
      }) as @Composable () -> Unit

  internal val `lambda$310512184` : @Composable RowScope.() -> Unit =
      composableLambdaInstance(310512184, false, @Composable fun RowScope.() {
        Text("Открыть")
      }) as @Composable RowScope.() -> Unit

  /**
   * The LazyItemScope receiver means this fragment fits only the item content of a lazy list, not
   * an ordinary column or row.
   */
  internal val `lambda$-220909811` : @Composable LazyItemScope.() -> Unit =
      composableLambdaInstance(-220909811, false, @Composable fun LazyItemScope.() {
        // A fixed 12.dp gap with no text, used as a whole list item of its own.
        Spacer(Modifier.height(12.dp))
      }) as @Composable LazyItemScope.() -> Unit

  internal val `lambda$1210554102` : @Composable RowScope.() -> Unit =
      composableLambdaInstance(1210554102, false, @Composable fun RowScope.() {
        Text("Создать")
      }) as @Composable RowScope.() -> Unit

  internal val `lambda$780895796` : @Composable RowScope.() -> Unit =
      composableLambdaInstance(780895796, false, @Composable fun RowScope.() {
        // This label matches the ones at the other two Отмена entries, but each is a separate
        // instance, so changing one wording leaves the others as they are.
        Text("Отмена")
      }) as @Composable RowScope.() -> Unit

  internal val `lambda$906051535` : @Composable () -> Unit =
      composableLambdaInstance(906051535, false, @Composable {
        Text("Новый план")
      }) as @Composable () -> Unit

  internal val `lambda$-1897782764` : @Composable () -> Unit =
      composableLambdaInstance(-1897782764, false, @Composable {
        Text("Название")
      }) as @Composable () -> Unit

  internal val `lambda$1764557337` : @Composable RowScope.() -> Unit =
      composableLambdaInstance(1764557337, false, @Composable fun RowScope.() {
        Text("Скопировать исходник")
      }) as @Composable RowScope.() -> Unit

  internal val `lambda$-2022577436` : @Composable RowScope.() -> Unit =
      composableLambdaInstance(-2022577436, false, @Composable fun RowScope.() {
        Text("Начать новую книгу")
      }) as @Composable RowScope.() -> Unit

  internal val `lambda$-308552527` : @Composable RowScope.() -> Unit =
      composableLambdaInstance(-308552527, false, @Composable fun RowScope.() {
        Text("Создать копию книги")
      }) as @Composable RowScope.() -> Unit

  internal val `lambda$839641256` : @Composable RowScope.() -> Unit =
      composableLambdaInstance(839641256, false, @Composable fun RowScope.() {
        Text("Импортировать с просмотром")
      }) as @Composable RowScope.() -> Unit

  internal val `lambda$-1804339332` : @Composable RowScope.() -> Unit =
      composableLambdaInstance(-1804339332, false, @Composable fun RowScope.() {
        Text("Сохранить")
      }) as @Composable RowScope.() -> Unit

  internal val `lambda$429677093` : @Composable RowScope.() -> Unit =
      composableLambdaInstance(429677093, false, @Composable fun RowScope.() {
        // This label is the same as the later Передать entry, and each is edited separately.
        Text("Передать")
      }) as @Composable RowScope.() -> Unit

  internal val `lambda$1333485788` : @Composable () -> Unit =
      composableLambdaInstance(1333485788, false, @Composable {
        // The description names the single file being removed, so the icon stays clear to screen
        // readers even where it is the only control in its row.
        Icon(Icons.Default.Delete, "Удалить этот готовый файл")
      }) as @Composable () -> Unit

  /**
   * This is a whole lazy-list item that puts a note above a 12.dp gap, so the order of the two
   * children sets the visual order.
   */
  internal val `lambda$-947488113` : @Composable LazyItemScope.() -> Unit =
      composableLambdaInstance(-947488113, false, @Composable fun LazyItemScope.() {
        // A 12.sp font size makes this note smaller than the default-sized labels in the rest of
        // this object.
        Text("Удаление результата не меняет план. Внешние копии и файлы в других папках удаляются отдельно.",
            fontSize = 12.sp)
        Spacer(Modifier.height(12.dp))
      }) as @Composable LazyItemScope.() -> Unit

  internal val `lambda$492090068` : @Composable RowScope.() -> Unit =
      composableLambdaInstance(492090068, false, @Composable fun RowScope.() {
        Text("Политика конфиденциальности")
      }) as @Composable RowScope.() -> Unit

  internal val `lambda$-524887134` : @Composable () -> Unit =
      composableLambdaInstance(-524887134, false, @Composable {
        Text("Документ")
      }) as @Composable () -> Unit

  internal val `lambda$1842558179` : @Composable () -> Unit =
      composableLambdaInstance(1842558179, false, @Composable {
        // The same icon and description appear again at the later ArrowBack entry, as two
        // independent instances.
        Icon(Icons.Default.ArrowBack, "Назад")
      }) as @Composable () -> Unit

  internal val `lambda$-1859562374` : @Composable RowScope.() -> Unit =
      composableLambdaInstance(-1859562374, false, @Composable fun RowScope.() {
        Text("Назад")
      }) as @Composable RowScope.() -> Unit

  internal val `lambda$879348387` : @Composable RowScope.() -> Unit =
      composableLambdaInstance(879348387, false, @Composable fun RowScope.() {
        Text("Далее")
      }) as @Composable RowScope.() -> Unit

  internal val `lambda$1758374731` : @Composable RowScope.() -> Unit =
      composableLambdaInstance(1758374731, false, @Composable fun RowScope.() {
        Text("Сохранить PDF")
      }) as @Composable RowScope.() -> Unit

  internal val `lambda$523614985` : @Composable RowScope.() -> Unit =
      composableLambdaInstance(523614985, false, @Composable fun RowScope.() {
        Text("Передать")
      }) as @Composable RowScope.() -> Unit

  internal val `lambda$686673610` : @Composable RowScope.() -> Unit =
      composableLambdaInstance(686673610, false, @Composable fun RowScope.() {
        Text("Подтвердить")
      }) as @Composable RowScope.() -> Unit

  internal val `lambda$-1881148724` : @Composable RowScope.() -> Unit =
      composableLambdaInstance(-1881148724, false, @Composable fun RowScope.() {
        // This is the third separate Отмена label, and it takes a RowScope receiver like the other
        // two.
        Text("Отмена")
      }) as @Composable RowScope.() -> Unit

  internal val `lambda$-1446315415` : @Composable () -> Unit =
      composableLambdaInstance(-1446315415, false, @Composable {
        Icon(Icons.Default.ArrowBack, "Назад")
      }) as @Composable () -> Unit

  internal val `lambda$-2011702566` : @Composable RowScope.() -> Unit =
      composableLambdaInstance(-2011702566, false, @Composable fun RowScope.() {
        // The same Сохранить wording appears in an earlier entry, so both need to change together
        // to keep the wording the same.
        Text("Сохранить")
      }) as @Composable RowScope.() -> Unit
}

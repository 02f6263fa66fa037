package store.tastyplay.roomdesk

/** Rank key (smaller first): furnishings of kind 16 sort ahead of everything else. */
internal class FurnishingKindComparator<T> : Comparator<T> {
  override fun compare(a: T, b: T): Int {
    // The cast throws if the compared values are not Furnishing; all other kinds share rank 1, so
    // their order is left to a stable sort.
    val ra = if ((a as Furnishing).kind == 16) 0 else 1
    val rb = if ((b as Furnishing).kind == 16) 0 else 1
    return compareValues(ra, rb)
  }
}

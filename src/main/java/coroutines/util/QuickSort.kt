/*
 * Sorts array2 from left to right inclusive, ascending or descending, by partitioning around the
 * middle element and recursing on both sides. Every swap is repeated in array1, so the pairs keep
 * their positions together; a null or empty array1 leaves both arrays untouched.
 */
@file:JvmName("CoroutineUtilsKt")
@file:JvmMultifileClass

package coroutines.util

fun quickSortAscending(
    left: Int,
    right: Int,
    array1: IntArray?,
    array2: IntArray
) {
    if(array1 == null || array1.isEmpty()) return
    if (left >= right) return

    // E.g. array2 [3,1,2]: pivot 1, i stops at 0, j at 1, swapping gives [1,3,2] with i 1 and j 0;
    // only the range 1..2 is sorted again.
    val pivot = array2[(left + right) / 2]

    var i = left
    var j = right

    while (i <= j) {
        while (array2[i] < pivot) {
            i++
        }
        while (array2[j] > pivot) {
            j--
        }
        if (i <= j) {
            val temp = array2[i]
            array2[i] = array2[j]
            array2[j] = temp
            val tempG = array1[i]
            array1[i] = array1[j]
            array1[j] = tempG
            i++
            j--
        }
    }

    if (left < j)
        quickSortAscending(left, j, array1, array2)
    if (i < right)
        quickSortAscending(i, right, array1, array2)
}

fun quickSortDescending(
    left: Int,
    right: Int,
    array1: IntArray?,
    array2: IntArray) {
    if(array1 == null || array1.isEmpty()) return
    if (left >= right) return

    val pivot = array2[(left + right) / 2]

    var i = left
    var j = right

    while (i <= j) {
        // Same partition with the comparisons reversed, so larger values end up first.
        while (array2[i] > pivot) {
            i++
        }
        while (array2[j] < pivot) {
            j--
        }
        if (i <= j) {
            val temp = array2[i]
            array2[i] = array2[j]
            array2[j] = temp
            val tempg = array1[i]
            array1[i] = array1[j]
            array1[j] = tempg
            i++
            j--
        }
    }

    if (left < j)
        quickSortDescending(left, j, array1, array2)
    if (i < right)
        quickSortDescending(i, right, array1, array2)
}

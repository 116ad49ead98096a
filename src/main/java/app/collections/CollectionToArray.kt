package app.collections

private val EMPTY_ARRAY = emptyArray<Any?>()

/** Largest array size requested when the array has to grow. */
private const val MAX_SIZE = Int.MAX_VALUE - 2

/**
 * Returns an array containing all of the elements of [collection].
 * The array grows if the collection yields more elements than its reported size,
 * and is trimmed if it yields fewer.
 * */
fun toArray(collection: Collection<*>): Array<Any?> {
    val thisSize = collection.size
    // The reported size is only used as a starting capacity; empty results share one zero-length
    // array, which cannot be written into.
    if (thisSize == 0) return EMPTY_ARRAY
    val iterator = collection.iterator()
    if (!iterator.hasNext()) return EMPTY_ARRAY

    var result = arrayOfNulls<Any>(thisSize)
    var index = 0
    while (true) {
        result[index++] = iterator.next()
        if (index >= result.size) {
            if (!iterator.hasNext()) return result

            // Grows by about half: index 10 gives 31 ushr 1 = 15; ushr keeps an overflowed product
            // non-negative.
            var newSize = (index * 3 + 1) ushr 1
            // After overflow the new size is at or below index, so use MAX_SIZE, or fail once
            // already there.
            if (newSize <= index) {
                if (index >= MAX_SIZE) throw OutOfMemoryError()
                newSize = MAX_SIZE
            }
            result = result.copyOf(newSize)
        } else if (!iterator.hasNext()) return result.copyOf(index)
    }
}

/**
 * Returns an array containing all of the elements of [collection].
 * If [array] is large enough, the elements are stored there starting at position 0
 * and `null` is stored after the last element; otherwise a new array of the same
 * component type is created.
 * */
fun toArray(collection: Collection<*>, array: Array<Any?>?): Array<Any?> {
    if (array == null) throw NullPointerException()
    val thisSize = collection.size
    if (thisSize == 0) {
        if (array.isNotEmpty()) array[0] = null
        return array
    }
    val iterator = collection.iterator()
    if (!iterator.hasNext()) {
        if (array.isNotEmpty()) array[0] = null
        return array
    }

    @Suppress("UNCHECKED_CAST")
    var result = if (thisSize <= array.size) array
    else java.lang.reflect.Array.newInstance(array.javaClass.componentType, thisSize) as Array<Any?>
    var index = 0
    while (true) {
        result[index++] = iterator.next()
        if (index >= result.size) {
            if (!iterator.hasNext()) return result

            var newSize = (index * 3 + 1) ushr 1
            if (newSize <= index) {
                if (index >= MAX_SIZE) throw OutOfMemoryError()
                newSize = MAX_SIZE
            }
            result = result.copyOf(newSize)
        } else if (!iterator.hasNext()) {
            if (result === array) {
                // The null marks the end when the caller's array is longer than the element count.
                array[index] = null
                return array
            }
            return result.copyOf(index)
        }
    }
}

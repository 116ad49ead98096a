/*
 * Checks what toArray(collection) and toArray(collection, array) are expected to return.
 * Misreported gives a size that differs from what its iterator yields, so the result must follow
 * the iterator: grown or trimmed to the elements yielded. A given array that is large enough is
 * filled in place and returned, with a null after the last element if room remains.
 */
package app.collections

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test

class CollectionToArrayTest {

    /** A collection whose reported size differs from the number of elements it yields. */
    private class Misreported(private val elements: List<Int>, override val size: Int) : AbstractCollection<Int>() {
        override fun iterator() = elements.iterator()
    }

    @Test
    fun growsAndTrimsToTheElementsYielded() {
        assertArrayEquals(arrayOf<Any?>(1, 2, 3), toArray(listOf(1, 2, 3)))
        // Reports size 2 but yields five elements, so the result must still hold all five.
        assertArrayEquals(arrayOf<Any?>(1, 2, 3, 4, 5), toArray(Misreported(listOf(1, 2, 3, 4, 5), 2)))
        assertArrayEquals(arrayOf<Any?>(1, 2), toArray(Misreported(listOf(1, 2), 5)))
        assertEquals(0, toArray(Misreported(emptyList(), 3)).size)
        assertArrayEquals(arrayOf<Any?>(1, 2, 3, 4), toArray(Misreported(listOf(1, 2, 3, 4), 1), arrayOfNulls(1)))
    }

    @Test
    fun fillsTheGivenArrayAndMarksTheEndWithNull() {
        val array = arrayOf<Any?>(9, 9, 9, 9)
        assertSame(array, toArray(listOf(1, 2), array))
        assertArrayEquals(arrayOf<Any?>(1, 2, null, 9), array)

        val exact = arrayOf<Any?>(9, 9)
        assertSame(exact, toArray(listOf(1, 2), exact))
        assertArrayEquals(arrayOf<Any?>(1, 2), exact)

        // One String slot is too small for three elements, so a new array comes back, and its
        // component type is still String.
        val bigger = toArray(listOf("a", "b", "c"), arrayOfNulls<String>(1) as Array<Any?>)
        assertArrayEquals(arrayOf<Any?>("a", "b", "c"), bigger)
        assertEquals(String::class.java, bigger.javaClass.componentType)

        val cleared = arrayOf<Any?>(9, 9)
        toArray(emptyList<Int>(), cleared)
        assertNull(cleared[0])
    }
}

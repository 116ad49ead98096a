/*
 * Checks ClearableEditText: with no text there is no right-hand drawable, setting text adds one,
 * and an ACTION_UP over that icon clears the text and removes the icon again. The field is first
 * measured and laid out at 400 by 100 pixels, because a touch counts as a hit only by its x
 * position against the view's right edge.
 */
package com.mivalix.convertor.gpslocaltime.common

import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ClearableEditTextTest {

    @Test
    fun clearIconShowsWhileTextDiffersAndATouchReleasedOverItClears() {
        val field = ClearableEditText(RuntimeEnvironment.getApplication(), null)
        assertNull(field.compoundDrawables[2])
        field.setText("2000")
        field.layoutParams = ViewGroup.LayoutParams(400, 100)
        assertNotNull(field.compoundDrawables[2])
        field.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY))
        field.layout(0, 0, 400, 100)

        // x 10 is at the left end, far from the icon, so the text stays; x 395 below is 5 pixels
        // inside the 400-pixel right edge, over the icon.
        field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10f, 50f, 0))
        assertEquals("2000", field.text.toString())
        field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 395f, 50f, 0))
        assertEquals("", field.text.toString())
        assertNull(field.compoundDrawables[2])
    }
}

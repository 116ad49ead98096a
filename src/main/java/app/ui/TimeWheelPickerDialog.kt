/*
 * Shows a dialog with three NumberPicker wheels for hours (0 to 23) and for minutes and seconds (0
 * to 59). onCreate builds the zero-padded labels and sets each wheel from the constructor values,
 * and setTime moves the wheels later. Apply reads the three wheels, passes them to the listener
 * and hides the dialog; cancel only hides it.
 */
package app.ui

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.NumberPicker

import com.mivalix.convertor.gpslocaltime.R

class TimeWheelPickerDialog(context: Context,
                            private var hour: Int,
                            private var minute: Int, private var second: Int) : Dialog(context) {

    interface OnTimeSetListener {
        fun onTimeSet(hour: Int, minute: Int, second: Int)
    }

    /**
     * Defaults to a listener that does nothing, so Apply works before setListener is called.
     */
    private var listener: OnTimeSetListener = noOpListener

    /**
     * Returns 0 when no wheel with that id is found.
     */
    private fun getWheelValue(wheelId: Int): Int {
        val wheel = findViewById<NumberPicker>(wheelId)
        return wheel?.value ?: 0
    }

    private fun setupWheel(wheelId: Int, numbers: Array<String>, value: Int) {
        val wheel = findViewById<NumberPicker>(wheelId)
        // Labels are padded with spaces, so bounds are parsed from the trimmed first and last labels
        wheel?.minValue = Integer.parseInt(numbers[0].trim())
        // For hours the labels run " 00 " to " 23 ", giving bounds 0 and 23, so the 24 labels
        // match the range one to one.
        wheel?.maxValue = Integer.parseInt(numbers[numbers.size - 1].trim())
        wheel?.displayedValues = numbers
        wheel?.value = value
    }

    private fun onApplyClicked(v: View) {
        val newHour = getWheelValue(R.id.hourWheel)
        val newMinute = getWheelValue(R.id.minuteWheel)
        val newSecond = getWheelValue(R.id.secondWheel)
        listener.onTimeSet(newHour, newMinute, newSecond)

        // hide keeps the dialog and its wheels, so showing it again reuses the same views.
        hide()
    }

    private fun onCancelClicked(v: View) {
        hide()
    }

    fun setListener(listener: OnTimeSetListener) {
        this.listener = listener
    }

    fun setTime(hour: Int, minute: Int, second: Int) {
        // An out-of-range value puts its wheel at 0, e.g. minute 75 shows 00; the fields keep the
        // values as passed.
        val validHour = if (hour in 0..24) hour else 0
        val validMinute = if (minute in 0..60) minute else 0
        val validSecond = if (second in 0..60) second else 0

        this.hour = hour
        this.minute = minute
        this.second = second
        setWheelValue(R.id.hourWheel, validHour)
        setWheelValue(R.id.minuteWheel, validMinute)
        setWheelValue(R.id.secondWheel, validSecond)
    }

    private fun setWheelValue(wheelId: Int, value: Int) {
        val wheel = findViewById<NumberPicker>(wheelId)
        wheel?.value = value
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.time_wheel_picker_dialog)

        val hours = Array(24) { " " }
        for (i in hours.indices) {
            // Each label is the number padded to two digits with a space on each side, e.g. 7
            // becomes " 07 ".
            hours[i] = String.format(" %02d ", i)
        }
        setupWheel(R.id.hourWheel, hours, hour)

        val minutes = Array(60) { " " }
        val seconds = Array(60) { " " }
        // Minutes and seconds both have 60 labels, so one loop fills both arrays.
        minutes.indices.forEach {
            minutes[it] = String.format(" %02d ", it)
            seconds[it] = String.format(" %02d ", it)
        }
        setupWheel(R.id.minuteWheel, minutes, minute)
        setupWheel(R.id.secondWheel, seconds, second)

        val applyButton = findViewById<Button>(R.id.applyButton)
        applyButton.setOnClickListener { onApplyClicked(it) }
        val cancelButton = findViewById<Button>(R.id.cancelButton)
        cancelButton.setOnClickListener { onCancelClicked(it) }
    }

    companion object {
        private val noOpListener = object : OnTimeSetListener {
            override fun onTimeSet(hour: Int, minute: Int, second: Int) {
            }
        }
    }
}

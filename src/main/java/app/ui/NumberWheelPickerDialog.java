/*
 * A dialog of six digit wheels for entering a number of up to six digits, reported with a
 * caller-chosen request code. onCreate inflates the layout, splits the zero-padded initial value
 * into one digit per wheel and hides wheels past digitCount. setValue forces creation and sets the
 * wheels the same way. Apply reads the wheels back into a number, passes it to the listener and
 * hides the dialog; Cancel only hides it.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.mivalix.convertor.gpslocaltime.R;

public final class NumberWheelPickerDialog
        extends Dialog {

    private static final String TAG = NumberWheelPickerDialog.class.getSimpleName();

    /**
     * Default no-op listener, so Apply works before setOnValueSetListener is called.
     */
    private final static OnValueSetListener EMPTY_LISTENER = new OnValueSetListener() {
        @Override
        public void onValueSet(int requestCode, int value) {
        }
    };

    private final Context ownerContext;
    private final int initialValue;
    private final String title;
    private final int requestCode;
    private OnValueSetListener listener;
    private final String[] displayedValues;
    private final int digitCount;
    private final int[] wheelIds;

    public NumberWheelPickerDialog(Context context, int digitCount, int initialValue,
                                   String setTitle, int requestCode) {
        super(context);
        this.ownerContext = context;
        this.initialValue = initialValue;
        this.title = setTitle;
        this.requestCode = requestCode;
        this.listener = EMPTY_LISTENER;

        // Labels for wheel values 0 to 9, index for index.
        this.displayedValues = new String[]{" 0", " 1", " 2", " 3", " 4", " 5", " 6", " 7", " 8", " 9"};
        // Out-of-range digit counts fall back to showing all six wheels.
        this.digitCount = (1 <= digitCount && digitCount < 7) ? digitCount : 6;
        // Index 0 is the units digit and index 5 the highest digit.
        this.wheelIds = new int[6];
        this.wheelIds[0] = R.id.wheelDigit1;
        this.wheelIds[1] = R.id.wheelDigit2;
        this.wheelIds[2] = R.id.wheelDigit3;
        this.wheelIds[3] = R.id.wheelDigit4;
        this.wheelIds[4] = R.id.wheelDigit5;
        this.wheelIds[5] = R.id.wheelDigit6;
    }

    /**
     * Needs the wheel view to exist, which holds once onCreate has set the content view.
     */
    private int getWheelValue(int resId) {
        NumberPicker wheelView = (NumberPicker) findViewById(resId);
        return wheelView.getValue();
    }

    /**
     * Every wheel gets the range 0 to 9 and the shared labels; ids not found in the layout are
     * skipped.
     */
    private void setupWheel(int resId, String[] entries, int current, int visibility) {
        NumberPicker wheelView = (NumberPicker) findViewById(resId);
        if (wheelView != null) {
            wheelView.setMinValue(0);
            wheelView.setMaxValue(9);
            wheelView.setDisplayedValues(entries);
            wheelView.setValue(current);
            wheelView.setVisibility(visibility);
        }
    }

    private static final void onApplyClicked(NumberWheelPickerDialog dialog, View v) {
        if (dialog.listener != null) {
            // The first wheel holds the lowest digit, so the number is read from the last wheel down.
            StringBuilder sb = new StringBuilder();
            int length = dialog.wheelIds.length;
            // Reads all six wheels, hidden ones included, and those keep the digit set from the
            // initial value. For example, wheels 1 to 6 holding 1, 2, 3, 4, 0, 0 build "004321",
            // parsed as 4321.
            int i = length;
            while (i > 0) {
                sb.append(dialog.getWheelValue(dialog.wheelIds[i - 1]));
                --i;
            }
            int value = Integer.parseInt(sb.toString());
            dialog.listener.onValueSet(dialog.requestCode, value);
        }
        // hide rather than dismiss leaves the dialog created, so wheel positions stay for the next
        // show.
        dialog.hide();
    }

    private static final void onCancelClicked(NumberWheelPickerDialog dialog, View v) {
        dialog.hide();
    }

    private void setWheelValue(int resId, int value) {
        NumberPicker wheelView = (NumberPicker) findViewById(resId);
        if (wheelView != null) {
            wheelView.setValue(value);
        }
    }

    /**
     * Passing null makes Apply skip the callback and only hide the dialog.
     */
    public final void setOnValueSetListener(OnValueSetListener listener) {
        this.listener = listener;
    }

    public final void setValue(int value) {
        // The wheels exist only once the dialog is created, so a value set before the first show
        // is not lost.
        create();
        // Same split as in onCreate: 4321 becomes "004321", and idx 0 takes the last character, so
        // the units digit goes to the first wheel.
        String format = String.format("%06d", value);
        int[] selectedEach = new int[this.wheelIds.length];
        int length = this.wheelIds.length;
        for (int idx = 0; idx < length; ++idx) {
            selectedEach[idx] = format.charAt((this.wheelIds.length - idx) - 1) - '0';
        }
        for (int i = 1; i <= this.wheelIds.length; ++i) {
            setWheelValue(this.wheelIds[i - 1], selectedEach[i - 1]);
        }
    }

    @Override // android.app.Dialog
    protected void onCreate(Bundle savedInstanceState) {
        int visibility;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.number_wheel_picker_dialog);

        String format = String.format("%06d", initialValue);
        int[] selectedEach = new int[this.wheelIds.length];
        // Character 6 minus i is digit i counted from the right: for initialValue 4321, wheel 1
        // gets 1, wheel 4 gets 4, and wheels 5 and 6 get 0.
        for (int i = 1; i < 7; ++i) {
            selectedEach[i - 1] = format.charAt((this.wheelIds.length - i)) - '0';
        }
        int i = 1;
        int i2 = this.wheelIds.length;
        if (1 <= i2) {
            while (true) {
                // Wheels past digitCount are GONE; the rest are VISIBLE.
                if (i > this.digitCount) {
                    visibility = View.GONE;
                } else {
                    visibility = View.VISIBLE;
                }
                setupWheel(this.wheelIds[i - 1], this.displayedValues, selectedEach[i - 1], visibility);
                if (i == i2) {
                    break;
                }
                i++;
            }
        }

        TextView titleView = (TextView) findViewById(R.id.title);
        titleView.setText(this.title);

        Button applyButton = (Button) findViewById(R.id.applyButton);
        // Handlers are attached only after setContentView, because the buttons come from that
        // layout.
        applyButton.setOnClickListener(v -> onApplyClicked(NumberWheelPickerDialog.this, v));
        Button cancelButton = (Button) findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(v -> onCancelClicked(NumberWheelPickerDialog.this, v));
    }

    public interface OnValueSetListener {
        void onValueSet(int requestCode, int value);
    }
}

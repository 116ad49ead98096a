/*
 * An edit text that shows a clear icon at its right end whenever the text differs from the empty
 * default, and empties the field when a touch is released over that icon. The constructor loads
 * the icon, then setupListeners sizes it, sets its first visibility and installs a touch listener
 * and a text watcher. Each text change reruns updateClearIcon, so the icon follows the content.
 */
package com.mivalix.convertor.gpslocaltime.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import java.util.Objects;

public final class ClearableEditText extends AppCompatEditText
{
	private final Drawable clearIcon;
	private final String defaultText;

	private final void setupListeners() {
		if (this.clearIcon != null)
		{
			// setCompoundDrawables draws nothing without bounds, so the icon gets its intrinsic
			// size before it is ever shown.
			this.clearIcon.setBounds(0, 0, this.clearIcon.getIntrinsicWidth(), this.clearIcon.getIntrinsicHeight());
		}
		updateClearIcon();
		// Clears the text when a touch is released over the clear icon.
		this.setOnTouchListener((view, event) ->
		{
			boolean contains = false;
			// Slot 2 is the right drawable, so a release only counts while the clear icon is
			// visible.
			if (this.getCompoundDrawables()[2] != null)
			{
				contains = (event.getAction() == MotionEvent.ACTION_UP);
				if (contains)
				{
					this.performClick();
				}
			}

			if (contains)
			{
				float x = event.getX();
				int right = (this.getWidth() - this.getPaddingRight());
				// The icon fills the strip left of the right padding; with width 500, padding 20
				// and icon 48, releases at x > 432 clear the text.
				if (x > (right - this.clearIcon.getIntrinsicWidth()))
				{
					this.setText("");
					this.hideClearIcon();
				}
			}
			// Returning false lets normal edit text touch handling, such as cursor placement,
			// still run.
			return false;
		});

		addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence charSequence, int start, int count, int after)
			{
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count)
			{
				ClearableEditText.refresh(ClearableEditText.this);
			}

			@Override
			public void afterTextChanged(Editable editable)
			{
			}
		});
	}

	private final void updateClearIcon() {
		// Only an exact match with the empty default hides the icon.
		if (Objects.equals(String.valueOf(this.getText()), this.defaultText)) {
			this.hideClearIcon();
		} else {
			this.showClearIcon();
		}
	}

	public static final void refresh(ClearableEditText text) {
		text.updateClearIcon();
	}

	private final void hideClearIcon() {
		this.setCompoundDrawables(this.getCompoundDrawables()[0], this.getCompoundDrawables()[1], null, this.getCompoundDrawables()[3]);
	}

	private final void showClearIcon() {
		this.setCompoundDrawables(this.getCompoundDrawables()[0], this.getCompoundDrawables()[1], this.clearIcon, this.getCompoundDrawables()[3]);
	}

	public final Drawable getImgX() {
		return this.clearIcon;
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}

	public ClearableEditText(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		this.defaultText = "";
		this.clearIcon = ContextCompat.getDrawable(this.getContext(), android.R.drawable.presence_offline);
		this.setupListeners();
	}
}

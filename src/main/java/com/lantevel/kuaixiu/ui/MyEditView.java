/*
 * EditText subclass that adds no behaviour: its three constructors forward to EditText, and its
 * one override returns the superclass's compound drawable padding unchanged.
 */
package com.lantevel.kuaixiu.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class MyEditView extends EditText {

	public MyEditView(Context context) {
		super(context);
	}

	public MyEditView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MyEditView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public int getCompoundDrawablePadding() {
		
		return super.getCompoundDrawablePadding();
	}

}

/*
 * Stand-in for PickerView's com.bigkoo.pickerview.OptionsPickerView, which no package registry
 * serves. It holds only the members the app calls and is a real picker: a dialog with two linked
 * wheels (NumberPicker), whose 确定 button hands the chosen indexes to the listener.
 */
package com.bigkoo.pickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.ArrayList;

public class OptionsPickerView<T> {

	public interface OnOptionsSelectListener {
		void onOptionsSelect(int options1, int option2, int options3);
	}

	private final Context context;
	private ArrayList<T> options1Items = new ArrayList<T>();
	private ArrayList<ArrayList<T>> options2Items = new ArrayList<ArrayList<T>>();
	private boolean linkage;
	private String title;
	private boolean cyclic;
	private int select1, select2;
	private OnOptionsSelectListener listener;

	public OptionsPickerView(Context context) {
		this.context = context;
	}

	public void setOnoptionsSelectListener(OnOptionsSelectListener listener) {
		this.listener = listener;
	}

	/**
	 * The first wheel shows options1Items; the second shows options2Items.get(i) for the item i
	 * chosen on the first wheel when linkage is on, else options2Items.get(0).
	 */
	public void setPicker(ArrayList<T> options1Items, ArrayList<ArrayList<T>> options2Items, boolean linkage) {
		this.options1Items = options1Items;
		this.options2Items = options2Items;
		this.linkage = linkage;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
	}

	public void setSelectOptions(int option1, int option2) {
		this.select1 = option1;
		this.select2 = option2;
	}

	public void show() {
		final NumberPicker wheel1 = new NumberPicker(context);
		final NumberPicker wheel2 = new NumberPicker(context);
		setValues(wheel1, options1Items, select1);
		setValues(wheel2, column2(select1), select2);
		wheel1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				if (linkage) {
					setValues(wheel2, column2(newVal), 0);
				}
			}
		});
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		layout.addView(wheel1, lp);
		layout.addView(wheel2, new LinearLayout.LayoutParams(lp));
		new AlertDialog.Builder(context).setTitle(title).setView(layout)
				.setNegativeButton("取消", null)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (listener != null) {
							listener.onOptionsSelect(wheel1.getValue(), wheel2.getValue(), 0);
						}
					}
				}).show();
	}

	private ArrayList<T> column2(int option1) {
		if (options2Items == null || options2Items.isEmpty()) {
			return new ArrayList<T>();
		}
		return options2Items.get(linkage ? option1 : 0);
	}

	private void setValues(NumberPicker wheel, ArrayList<T> items, int selected) {
		String[] values = new String[items.size()];
		for (int i = 0; i < values.length; i++) {
			values[i] = String.valueOf(items.get(i));
		}
		wheel.setDisplayedValues(null);
		wheel.setMinValue(0);
		wheel.setMaxValue(Math.max(values.length - 1, 0));
		wheel.setDisplayedValues(values.length > 0 ? values : null);
		wheel.setValue(Math.min(selected, Math.max(values.length - 1, 0)));
		wheel.setWrapSelectorWheel(cyclic);
	}
}

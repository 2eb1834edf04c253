/*
 * Lets the user pick a device brand or model from the list passed in the "datas" extra, or type a
 * name freely, and returns the result to the caller. The list is wrapped into SortModelBrand items
 * keyed by the first pinyin letter, sorted with PinyinComparatorBrand, and paired with a SideBar
 * that jumps to a letter's section. Typing filters by name substring or pinyin prefix, and tapping
 * an item copies its name into the search box. The confirm button returns the text as
 * "devicebrand", plus "devicebranid" only when the text still equals the tapped item's name.
 */
package com.lantevel.kuaixiu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lantevel.kuaixiu.R;
import com.lantevel.kuaixiu.activity.base.BaseSherlockActivity;
import com.lantevel.kuaixiu.adapter.SortBrandAdapter;
import com.lantevel.kuaixiu.bean.SortModelBrand;
import com.lantevel.kuaixiu.bean.WeixinDeviceDic;
import com.lantevel.kuaixiu.ui.ClearEditText;
import com.lantevel.kuaixiu.ui.SideBar;
import com.lantevel.kuaixiu.utils.CharacterParser;
import com.lantevel.kuaixiu.utils.PinyinComparatorBrand;
import com.lantevel.kuaixiu.utils.common.CommonCheckUtils;
import com.lantevel.kuaixiu.utils.common.StrUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SelectBrandActivity extends BaseSherlockActivity implements View.OnClickListener {
	private ClearEditText mClearEditText;
	private SideBar sideBar;
	private TextView dialog;
	private SortBrandAdapter adapter;
	private Button bt_selectbrand;
	/**
	 * "0" selects the brand title; any other value selects the model title.
	 */
	private String flag;
	private CharacterParser characterParser;
	private PinyinComparatorBrand pinyinComparator;

	private ListView sortListView;
	/**
	 * Last tapped entry; used only to attach its id when the confirmed text still matches it.
	 */
	private WeixinDeviceDic deviceDic;
	private ArrayList<WeixinDeviceDic> deviceBrands = new ArrayList<WeixinDeviceDic>();
	/**
	 * Master sorted list; filterData builds its results from it and only passes them to the
	 * adapter.
	 */
	private List<SortModelBrand> SourceDateList = new ArrayList<SortModelBrand>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.Theme_My);
		setContentView(R.layout.activity_select_brand);
		// Both extras are stored before super.onCreate; initViews reads flag and initLocalDatas
		// reads deviceBrands.
		deviceBrands = (ArrayList<WeixinDeviceDic>) getIntent().getSerializableExtra("datas");
		flag = getIntent().getStringExtra("flag");
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void findViews() {
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparatorBrand();
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);
		sortListView = (ListView) findViewById(R.id.country_lvcountry);
		mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
		bt_selectbrand = (Button) findViewById(R.id.bt_selectbrand);
	}

	@Override
	protected void initViews() {
		rig_but.setBackgroundResource(R.drawable.btn_titlemenu_text);
		if (flag.equals("0")) {
			tv_title.setText("设备品牌");
		} else {
			tv_title.setText("设备型号");
		}
		rig_but.setVisibility(View.GONE);
		left_but.setOnClickListener(this);
		bt_selectbrand.setOnClickListener(this);

		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// Only the first character of the touched letter is used; -1 means no item has
				// that letter, so the list stays where it is.
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					sortListView.setSelection(position);
				}
			}
		});

		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				deviceDic = ((SortModelBrand) adapter.getItem(position)).getDeviceDic();
				// Setting the text fires the TextWatcher, so the list is refiltered to entries
				// matching the tapped name.
				mClearEditText.setText(deviceDic.getDic_devicename());

			}
		});
		// initLocalDatas fills SourceDateList and calls notifyDataSetChanged on this adapter, so
		// the adapter must exist before then.
		adapter = new SortBrandAdapter(this, SourceDateList);
		sortListView.setAdapter(adapter);
		mClearEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				filterData(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * Each name gets the uppercased first letter of its pinyin as its section: pinyin starting
	 * with "h" gives "H", while pinyin starting with a digit or symbol gives "#".
	 */
	private List<SortModelBrand> filledData(List<WeixinDeviceDic> dates) {
		List<SortModelBrand> mSortList = new ArrayList<SortModelBrand>();
		for (int i = 0; i < dates.size(); i++) {
			SortModelBrand sortModel = new SortModelBrand();
			sortModel.setName(dates.get(i).getDic_devicename());
			sortModel.setDeviceDic(dates.get(i));
			String pinyin = characterParser.getSelling(dates.get(i).getDic_devicename());
			String sortString = pinyin.substring(0, 1).toUpperCase();

			// Names whose pinyin does not start with a letter go under "#"
			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetters(sortString.toUpperCase());
			} else {
				sortModel.setSortLetters("#");
			}

			mSortList.add(sortModel);
		}
		return mSortList;

	}

	private void filterData(String filterStr) {
		List<SortModelBrand> filterDateList = new ArrayList<SortModelBrand>();

		// An empty filter shows the whole master list, which the sort below leaves in its already
		// sorted order.
		if (TextUtils.isEmpty(filterStr)) {
			filterDateList = SourceDateList;
		} else {
			filterDateList.clear();
			for (SortModelBrand sortModel : SourceDateList) {
				String name = sortModel.getName();
				// An item matches if its name contains the text anywhere or its pinyin starts with
				// it, so a Latin prefix can find names written in Chinese.
				if (name.indexOf(filterStr.toString()) != -1 || characterParser.getSelling(name).startsWith(filterStr.toString())) {
					filterDateList.add(sortModel);
				}
			}
		}
		Collections.sort(filterDateList, pinyinComparator);
		adapter.updateListView(filterDateList);
	}

	@Override
	protected void initLocalDatas() {
		// Clearing first keeps repeated calls from adding duplicate entries.
		SourceDateList.clear();
		SourceDateList.addAll(filledData(deviceBrands));
		Collections.sort(SourceDateList, pinyinComparator);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void initWebDatas() {
	}

	@Override
	protected void onProgressDialogCancel() {
	}

	@Override
	public void onBackPressed() {
		// Back always reports RESULT_CANCELED, so the caller never receives a half-made choice.
		setResult(RESULT_CANCELED);
		finish();
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_but:
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.bt_selectbrand:
			String s = CommonCheckUtils.getEditTextValue(mClearEditText);
			// Empty input returns RESULT_CANCELED with no data.
			if (StrUtils.isStrNull(s)) {
				setResult(RESULT_CANCELED);
				finish();
			} else {
				Intent data = new Intent();
				data.putExtra("devicebrand", s);
				// The id is attached only on an exact match with the tapped name; editing the text
				// after tapping returns the typed name alone.
				if (deviceDic != null && deviceDic.getDic_devicename().equals(s)) {
					data.putExtra("devicebranid", deviceDic.getDic_deviceid());
				}
				setResult(RESULT_OK, data);
				finish();
			}
		default:
			break;
		}

	}

}

/*
 * Lets the user pick an engineer from the list served for their bound site and returns the choice
 * to the calling screen. initWebDatas reads the logged-in user id from preferences, loads that
 * user's SiteUserInfo from the local database and posts its bound site id. A code-200 reply is
 * turned into SortModel rows by filledData, sorted with PinyinComparator into SourceDateList and
 * shown through the shared SortAdapter. Typing in the search box shows a filtered, sorted list,
 * and touching the side letter bar jumps to that section. Confirming a row in the dialog returns
 * it as the "engineer" extra with result code 99999.
 */
package com.lantevel.kuaixiu.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lantevel.kuaixiu.R;
import com.lantevel.kuaixiu.activity.base.BaseSherlockActivity;
import com.lantevel.kuaixiu.adapter.SortAdapter;
import com.lantevel.kuaixiu.bean.SiteUserInfo;
import com.lantevel.kuaixiu.bean.SortModel;
import com.lantevel.kuaixiu.db.utils.FinalDb;
import com.lantevel.kuaixiu.log.Logger;
import com.lantevel.kuaixiu.ui.ClearEditText;
import com.lantevel.kuaixiu.ui.SideBar;
import com.lantevel.kuaixiu.utils.CharacterParser;
import com.lantevel.kuaixiu.utils.DBUtils;
import com.lantevel.kuaixiu.utils.PinyinComparator;
import com.lantevel.kuaixiu.utils.common.net.AsyncHttpHelper;
import com.lantevel.kuaixiu.utils.common.net.BizRequest;
import com.lantevel.kuaixiu.utils.common.net.HttpErrorBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectEngineerActivity extends BaseSherlockActivity implements
		View.OnClickListener {

	private ListView sortListView;
	private SideBar sideBar;
	private TextView dialog;
	private SortAdapter adapter;
	private ClearEditText mClearEditText;

	private CharacterParser characterParser;
	/**
	 * Full, sorted engineer list. The adapter is built over this same list object, so filling it
	 * in place and calling notifyDataSetChanged refreshes the view.
	 */
	private List<SortModel> SourceDateList = new ArrayList<SortModel>();

	private PinyinComparator pinyinComparator;
	private AsyncHttpHelper getEngineersHttpHelper;
	/**
	 * Logged-in user id from preferences. filledData compares each engineer's id, as a string,
	 * against it to mark the user's own entry.
	 */
	private String userid;
	private SiteUserInfo userinfo;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setTheme(R.style.Theme_My);
		setContentView(R.layout.activity_selectengineer);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void findViews() {
		left_but.setOnClickListener(this);
		tv_title.setText("选择工程师");
		rig_but.setVisibility(View.GONE);
		// 实例化汉字转拼音类
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);

		// 设置右侧触摸监听
				sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

					@Override
					public void onTouchingLetterChanged(String s) {
						// 该字母首次出现的位置
						int position = adapter.getPositionForSection(s
								.charAt(0));
						// getPositionForSection gives the first row whose section letter equals
						// the touched letter. -1 means no row carries that letter, so the list
						// stays where it is.
						if (position != -1) {
							sortListView.setSelection(position);
						}

					}
				});

				sortListView = (ListView) findViewById(R.id.country_lvcountry);
				sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The row is taken from the adapter rather than SourceDateList because,
						// after filtering, the visible positions differ from the full list.
						final SiteUserInfo userInfo=((SortModel)adapter.getItem(position)).getInfo();
						AlertDialog.Builder builder = new AlertDialog.Builder(SelectEngineerActivity.this);

						builder.setIcon(android.R.drawable.ic_dialog_alert);
						builder.setTitle("您确认选择该工程师?");

						builder.setMessage("工程师名称:"+userInfo.getTruename()+"\r\n工程师联系方式:"+userInfo.getPhone());

						builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int whichButton) {
								Intent data=new Intent();
								data.putExtra("engineer",userInfo);
								// The caller receives result code 99999 with the chosen
								// SiteUserInfo under "engineer". The negative button does nothing,
								// so cancelling only closes the dialog and keeps this screen open.
								setResult(99999,data);
								finish();
							}
						});

						builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,int whichButton) {
								
							}
						});
						builder.show();
					}
				});
				// The adapter starts empty here. Rows appear once the request in initWebDatas
				// fills SourceDateList.
				adapter = new SortAdapter(this, SourceDateList);
				sortListView.setAdapter(adapter);

				// 根据输入框输入值的改变来过滤搜索
				mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
				mClearEditText.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start, int before,
							int count) {
						// Filtering runs on every change, so clearing the box shows the full list
						// again.
						filterData(s.toString());
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {

					}

					@Override
					public void afterTextChanged(Editable s) {

					}
				});
	}

	@Override
	protected void initViews() {
		
	}

	@Override
	protected void initLocalDatas() {
		
	}

	/**
	 * 为ListView填充数据
	 * 
	 * @param dates
	 * @return
	 */
	private List<SortModel> filledData(List<SiteUserInfo> dates) {
		List<SortModel> mSortList = new ArrayList<SortModel>();

		for (int i = 0; i < dates.size(); i++) {
			SiteUserInfo userInfo = dates.get(i);
			SortModel sortModel = new SortModel();
			sortModel.setInfo(userInfo);

			// 汉字转换成拼音
			String pinyin = characterParser.getSelling(userInfo.getTruename());
			// Each row gets one index letter, the upper-cased first pinyin character of the real
			// name, or "#" for the current user, whose display name is replaced by a fixed label.
			// For example, pinyin "wang" gives "W". substring(0, 1) needs the pinyin to have at
			// least one character.
			String sortString = "";
			if(!String.valueOf(userInfo.getId()).equals(userid)){
				sortString = pinyin.substring(0, 1).toUpperCase();
				sortModel.setName(userInfo.getTruename());
			}else{
				sortString="#";
				sortModel.setName("自己接单");
			}

			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetters(sortString.toUpperCase());
			} else {
				// Anything that is not a single A–Z letter, such as a leading digit, is indexed
				// under "#", the same section as the current user.
				sortModel.setSortLetters("#");
			}
			

			mSortList.add(sortModel);
		}
		return mSortList;

	}

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 * 
	 * @param filterStr
	 */
	private void filterData(String filterStr) {
		List<SortModel> filterDateList = new ArrayList<SortModel>();

		// An empty query reuses SourceDateList itself, so the sort below reorders the source list
		// in place. Any other query collects matches into the new list.
		if (TextUtils.isEmpty(filterStr)) {
			filterDateList = SourceDateList;
		} else {
			filterDateList.clear();
			for (SortModel sortModel : SourceDateList) {
				String name = sortModel.getName();
				// A row matches when the query appears anywhere in the display name or when the
				// name's pinyin starts with it. For example, "li" matches a name whose pinyin is
				// "lisi", while "si" does not match it through the pinyin.
				if (name.indexOf(filterStr.toString()) != -1|| characterParser.getSelling(name).startsWith(filterStr.toString())) {
					filterDateList.add(sortModel);
				}
			}
		}

		// 根据a-z进行排序
		Collections.sort(filterDateList, pinyinComparator);
		adapter.updateListView(filterDateList);
	}

	@Override
	protected void initWebDatas() {
		// The request is sent only when the logged-in user is found in the local database, because
		// the company id comes from that record. Otherwise no progress dialog is shown and the
		// list stays empty.
		userid=sp.getString("userid", "");
		FinalDb db = DBUtils.getInstance(this);
		List<SiteUserInfo> users = db.findAllByWhere(SiteUserInfo.class,"id="+userid);
		if(users!=null&&users.size()>0){
			userinfo = users.get(0);
			showLoadingProgress("正在请求所有的工程师信息", 1);
			BizRequest bizRequest = new BizRequest();
			bizRequest.setApiUrl("/kuaixiu/enginner/parse.do?method=getEngineersByServiceID");
			bizRequest.addRequest("companyid", userinfo.getBindSiteId());
			getEngineersHttpHelper = new AsyncHttpHelper(){
				@Override
				protected void onHttpSucceed(int httpTaskKey, JSONObject jsonObject) {
					dismissLoadingProgress();
					try {
						System.out.println(jsonObject.toString());
						int success_code = jsonObject.getInt("success_code");
						switch (success_code) {
						// Code 100 only shows the server's message. Codes other than 100 and 200
						// do nothing beyond closing the progress dialog.
						case 100:
							String success_message = jsonObject.getString("success_message");
							Toast.makeText(SelectEngineerActivity.this, success_message, Toast.LENGTH_SHORT).show();
							break;
						case 200:
							// The "userinfos" array is parsed with fastjson into SiteUserInfo
							// objects and appended to sInfos. Those objects are converted to rows
							// and sorted, and only then is the adapter told the data changed.
							SourceDateList.clear();
							sInfos.addAll(com.alibaba.fastjson.JSONObject.parseArray(jsonObject.getJSONArray("userinfos").toString(), SiteUserInfo.class));
							SourceDateList.addAll(filledData(sInfos));
							// 根据a-z进行排序源数据
							Collections.sort(SourceDateList, pinyinComparator);
							adapter.notifyDataSetChanged();
							break;
						}
					} catch (JSONException e) {
						// This catch is reached when a reply lacks success_code, a code-100 reply
						// lacks success_message, or a code-200 reply lacks userinfos.
						Toast.makeText(SelectEngineerActivity.this, "服务器返回值JSON异常", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				}
				@Override
				protected void onHttpLoding(Integer... params) {
					// Download progress is only logged, as a percentage.
					Logger.i(TAG, "loading..."+params[0]+"%");
				}

				@Override
				protected void onHttpFailed(int httpTaskKey, HttpErrorBean errorBean) {
					dismissLoadingProgress();
					Toast.makeText(SelectEngineerActivity.this, R.string.neterror, Toast.LENGTH_SHORT).show();
				}
			};
			getEngineersHttpHelper.loadHttpContent(bizRequest, false);
		}
	}

	@Override
	protected void onProgressDialogCancel() {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_but:
			finish();
			break;

		default:
			break;
		}
	}
	/**
	 * Engineers parsed from server replies. filledData builds the list rows from this list.
	 */
	List<SiteUserInfo> sInfos=new ArrayList<SiteUserInfo>();
}

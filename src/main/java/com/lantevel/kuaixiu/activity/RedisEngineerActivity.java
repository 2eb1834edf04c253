/*
 * Lets the user hand a repair order over to another engineer of the same site. initWebDatas looks
 * up the signed-in user in the local database, fetches that site's engineers from the server, and
 * turns them into pinyin-keyed SortModels held in SourceDateList, which backs the ListView. Typing
 * in the search box filters that list by name or pinyin prefix, and the side bar jumps to the
 * first row of a letter. Tapping a row asks for confirmation; redisOrders then posts the engineer
 * id and the order id taken from the launching intent, and on success closes the screen with
 * result code 6.
 */
package com.lantevel.kuaixiu.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.lantevel.kuaixiu.bean.WeixinOrder;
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

public class RedisEngineerActivity extends BaseSherlockActivity implements
		View.OnClickListener {

	private SideBar sideBar;
	private TextView dialog;
	private SortAdapter adapter;
	private ClearEditText mClearEditText;

	/** 获取所有的工程师 */
	private AsyncHttpHelper getEngineersHttpHelper;

	/** 分单 */
	private AsyncHttpHelper asyncHttpHelper;

	/** ListView */
	private ListView sortListView;
	/** 汉字转换成拼音的类 */
	private CharacterParser characterParser;
	/**
	 * Full engineer list as sort models, kept in pinyin order. It is the list handed to the
	 * adapter's constructor, and initWebDatas refills it in place and then calls
	 * notifyDataSetChanged.
	 */
	private List<SortModel> SourceDateList = new ArrayList<SortModel>();

	/** 根据拼音来排列ListView里面的数据类 */
	private PinyinComparator pinyinComparator;

	/**
	 * Read from the "userid" preference, the same key RegistActivity writes after a successful
	 * registration.
	 */
	private String userid;

	/**
	 * Local database record of the signed-in user; its bind site id decides which company's
	 * engineers are requested.
	 */
	private SiteUserInfo userinfo;

	// 所有的工程师
	List<SiteUserInfo> sInfos = new ArrayList<SiteUserInfo>();
	
	/** 维修单 **/
	private WeixinOrder order = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.Theme_My);
		// findViews looks views up by id, so the layout must be set before it runs. The order
		// comes from the "order" extra, and redisOrders needs it for both the URL and the order
		// id.
		setContentView(R.layout.activity_selectengineer);
		order = (WeixinOrder) getIntent().getSerializableExtra("order");
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void findViews() {
		left_but.setOnClickListener(this);
		// 设置界面标题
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
				int position = adapter.getPositionForSection(s.charAt(0));
				// A value of -1 means no row has that letter, so the list is left where it is.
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
				// 这里要利用adapter.getItem(position)来获取当前position所对应的对象
				final SiteUserInfo userInfo = ((SortModel) adapter
						.getItem(position)).getInfo();
				// Each row's SortModel carries the SiteUserInfo it was built from in filledData.
				// The dialog shows that engineer's name and phone, and only the positive button
				// sends the reassignment.
				AlertDialog.Builder builder = new AlertDialog.Builder(
						RedisEngineerActivity.this);
				// 标题
				builder.setIcon(android.R.drawable.ic_dialog_info);
				builder.setTitle("您确认选择该工程师?");
				// 内容
				builder.setMessage("您确认把此订单分配给其他工程师？此步骤无法恢复！\n工程师名称:"
						+ userInfo.getTruename() + "\r\n工程师联系方式:"
						+ userInfo.getPhone());

				builder.setPositiveButton("分单",
						new DialogInterface.OnClickListener() {
							/* 确定按钮响应事件 */
							public void onClick(DialogInterface dialog,
									int whichButton) {
								redisOrders(userInfo.getId());
							}
						});
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							/* 取消按钮响应事件 */
							public void onClick(DialogInterface dialog,
									int whichButton) {

							}
						});
				builder.show();
			}
		});

		adapter = new SortAdapter(RedisEngineerActivity.this, SourceDateList);
		sortListView.setAdapter(adapter);

		mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);

		// 根据输入框输入值的改变来过滤搜索
		mClearEditText.addTextChangedListener(new TextWatcher() {

			// Runs on every keystroke, including when the box is cleared, which restores the full
			// list.
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 根据输入框中的值来过滤数据并更新ListView

				filterData(s.toString());

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	protected void initViews() {

	}

	/**
	 * 分单
	 * 
	 * @param engineerid
	 *            工程师ID
	 */
	private void redisOrders(int engineerid) {
		// The endpoint depends on the order type: 1 uses wxOrderReDis and 2 uses poOrderReDis. Any
		// other type leaves the API URL unset.
		showLoadingProgress("正在请求服务器...", 1);
		BizRequest bizRequest = new BizRequest();
		// 根据维修单类型显示URL
		if (order.getType() == 1) {
			bizRequest
					.setApiUrl("/kuaixiu/enginner/parse.do?method=wxOrderReDis");
		} else if (order.getType() == 2) {
			bizRequest
					.setApiUrl("/kuaixiu/enginner/parse.do?method=poOrderReDis");
		}
		/** 工程师ID **/
		bizRequest.addRequest("engineerid", String.valueOf(engineerid));
		/** 维修单号 **/
		bizRequest.addRequest("orderid", order.getOrderRepair().getOrderId());
		bizRequest.setNeedJsonRequest(false);
		/** 后台回调 **/
		asyncHttpHelper = new AsyncHttpHelper() {
			@Override
			protected void onHttpLoding(Integer... values) {

			}

			@Override
			protected void onHttpSucceed(int type, JSONObject json) {
				dismissLoadingProgress();
				try {
					// 200成功，100失败
					int success_code = json.getInt("success_code");
					String success_message = json.getString("success_message");
					// Only 200 confirms the reassignment. Any other code, 100 included, just shows
					// the server's message and leaves the screen open.
					switch (success_code) {
					case 200:
						Toast.makeText(RedisEngineerActivity.this,
								success_message, Toast.LENGTH_SHORT).show();
						// 回传至维修单界面
						setResult(6);
						// Result code 6 reports to the launching screen that the order was handed
						// over, and is set before this screen closes.
						finish();
						break;
					default:
						Toast.makeText(RedisEngineerActivity.this,
								success_message, Toast.LENGTH_SHORT).show();
						break;
					}
				} catch (Exception e) {
					// A missing success_code or success_message also ends here and is reported
					// with the generic network-exception message.
					Toast.makeText(RedisEngineerActivity.this,
							R.string.netexception, Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}

			@Override
			protected void onHttpFailed(int type, HttpErrorBean error) {
				dismissLoadingProgress();
				Toast.makeText(RedisEngineerActivity.this, R.string.neterror,
						Toast.LENGTH_SHORT).show();
			}
		};
		asyncHttpHelper.loadHttpContent(bizRequest);
	}

	/**
	 * 为ListView填充数据
	 * 
	 * @param dates
	 * @return
	 */
	private List<SortModel> filledData(List<SiteUserInfo> dates) {
		// Each engineer is filed under the first letter of the pinyin of their real name. For
		// example, a name whose pinyin starts with "w" goes under "W", while one starting with a
		// digit or symbol goes under "#". The side bar uses these letters to jump to a group.
		List<SortModel> mSortList = new ArrayList<SortModel>();

		for (int i = 0; i < dates.size(); i++) {
			SortModel sortModel = new SortModel();
			sortModel.setName(dates.get(i).getTruename());
			sortModel.setInfo(dates.get(i));
			// 汉字转换成拼音
			String pinyin = characterParser.getSelling(dates.get(i)
					.getTruename());
			String sortString = pinyin.substring(0, 1).toUpperCase();

			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetters(sortString.toUpperCase());
			} else {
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
		// An empty filter shows the whole source list, which is then sorted in place. Otherwise a
		// name matches if it contains the text anywhere or its pinyin starts with it. So "li"
		// finds a name whose pinyin is "lisi" but not one whose pinyin is "wangli".
		List<SortModel> filterDateList = new ArrayList<SortModel>();

		if (TextUtils.isEmpty(filterStr)) {
			filterDateList = SourceDateList;
		} else {
			filterDateList.clear();
			for (SortModel sortModel : SourceDateList) {
				String name = sortModel.getName();
				if (name.indexOf(filterStr.toString()) != -1
						|| characterParser.getSelling(name).startsWith(
								filterStr.toString())) {
					filterDateList.add(sortModel);
				}
			}
		}

		// 根据a-z进行排序
		Collections.sort(filterDateList, pinyinComparator);
		// Filtered results are re-sorted so their letter groups keep the same order as the full
		// list.
		adapter.updateListView(filterDateList);
	}

	@Override
	protected void onProgressDialogCancel() {

	}

	@Override
	protected void initLocalDatas() {
	}

	@Override
	protected void initWebDatas() {
		// Engineers are fetched only when the stored user id matches a row in the local database.
		// Otherwise no request is sent and the list stays empty.
		userid = sp.getString("userid", "");
		FinalDb db = DBUtils.getInstance(this);
		List<SiteUserInfo> users = db.findAllByWhere(SiteUserInfo.class, "id="
				+ userid);
		if (users != null && users.size() > 0) {
			userinfo = users.get(0);
			showLoadingProgress("正在请求所有的工程师信息", 1);
			BizRequest bizRequest = new BizRequest();
			bizRequest
					.setApiUrl("/kuaixiu/enginner/parse.do?method=getEngineersByServiceID");
			// The bind site id is sent as the company id, so only engineers of the user's site are
			// listed.
			bizRequest.addRequest("companyid", userinfo.getBindSiteId());
			getEngineersHttpHelper = new AsyncHttpHelper() {
				@Override
				protected void onHttpLoding(Integer... values) {
					Logger.i(TAG, "loading..." + values[0] + "%");
				}

				@Override
				protected void onHttpSucceed(int type, JSONObject json) {
					dismissLoadingProgress();
					try {
						System.out.println(json.toString());
						int success_code = json.getInt("success_code");
						switch (success_code) {
						// Code 100 shows the server's message. Codes other than 100 and 200 are
						// ignored.
						case 100:
							String success_message = json
									.getString("success_message");
							Toast.makeText(RedisEngineerActivity.this,
									success_message, Toast.LENGTH_SHORT).show();
							break;
						case 200:
							// The source list is cleared and rebuilt from sInfos, which gathers
							// the engineers parsed from the userinfos array. It is then sorted so
							// that each side-bar letter maps to a contiguous run of rows.
							SourceDateList.clear();
							sInfos.addAll(com.alibaba.fastjson.JSONObject
									.parseArray(json.getJSONArray("userinfos")
											.toString(), SiteUserInfo.class));

							// 填充源数据
							SourceDateList.addAll(filledData(sInfos));

							// 根据a-z进行排序源数据
							Collections.sort(SourceDateList, pinyinComparator);
							adapter.notifyDataSetChanged();
							break;
						}
					} catch (JSONException e) {
						Toast.makeText(RedisEngineerActivity.this, "服务器返回值JSON异常",
								Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				}

				@Override
				protected void onHttpFailed(int type, HttpErrorBean error) {
					dismissLoadingProgress();
					Toast.makeText(RedisEngineerActivity.this, R.string.neterror,
							Toast.LENGTH_SHORT).show();
				}
			};
			getEngineersHttpHelper.loadHttpContent(bizRequest, false);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the title bar's left button is handled here; it closes the screen without setting a
		// result.
		case R.id.left_but:
			finish();
			break;

		}
	}

}

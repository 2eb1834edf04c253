/*
 * Shows one repair order passed in the "order" intent extra and lets an engineer accept it, send
 * it back or delete it. findViews binds the views and labels the title-bar buttons from the
 * "showmenu" and "isdelete" flags. initViews fills them from the passed order, and initWebDatas
 * fetches a fresh copy through updateOrder, whose success replaces the shared order field and
 * redraws through initWebViews. onClick sends the accept or delete request, or opens
 * SendBackOrderActivity with request code 4. Each action that succeeds broadcasts the refresh
 * action and closes the screen.
 */
package com.lantevel.kuaixiu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lantevel.kuaixiu.R;
import com.lantevel.kuaixiu.activity.base.BaseSherlockActivity;
import com.lantevel.kuaixiu.adapter.AdapterChangePriceItem;
import com.lantevel.kuaixiu.adapter.AdapterProcessItem;
import com.lantevel.kuaixiu.bean.EnginnerProcessItem;
import com.lantevel.kuaixiu.bean.WeixinOrder;
import com.lantevel.kuaixiu.ui.MyUnScrollListView;
import com.lantevel.kuaixiu.ui.Utility;
import com.lantevel.kuaixiu.utils.common.MyDateUtil;
import com.lantevel.kuaixiu.utils.common.StrUtils;
import com.lantevel.kuaixiu.utils.common.net.AsyncHttpHelper;
import com.lantevel.kuaixiu.utils.common.net.BizRequest;
import com.lantevel.kuaixiu.utils.common.net.HttpErrorBean;
import com.lantevel.kuaixiu.utils.common.net.ImageDownloader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class POrderDetailActivity extends BaseSherlockActivity implements
		View.OnClickListener {
	/**
	 * Replaced by a new anonymous helper for every request, so it always refers to the most
	 * recently started call.
	 */
	private AsyncHttpHelper asyncHttpHelper;
	private LinearLayout ll_menus;
	private TextView tv_ordernumber;
	private TextView tv_orderstate;
	private TextView tv_devicename;
	private TextView tv_devicedes;
	private TextView tv_deviceremark;
	private TextView tv_createtime;
	private TextView tv_contactname;
	private TextView tv_contactphone;
	private TextView tv_contacttel;
	private TextView tv_contactcode;
	private TextView tv_contactaddress;
	private AdapterProcessItem adapterProcessItem;
	private Button bt_accept;
	private MyUnScrollListView listView;
	/**
	 * Shared state for every method here; starts as the intent extra and is swapped for the server
	 * copy when updateOrder succeeds, so later clicks send that copy's ids.
	 */
	private WeixinOrder order;
	private boolean showMenu = false;
	/**
	 * Chooses what the right title button does: delete the order when true, open the send-back
	 * screen when false.
	 */
	private boolean isDelete = false;
	private TextView tv_ordertype;
	private TextView tv_ordertime;
	private LinearLayout ll_preuserprice;
	private TextView tv_preuserprice;
	private LinearLayout ll_preserverprice;
	private TextView tv_preserverprice;
	private AdapterChangePriceItem adapterChangePriceItem;
	private TextView tv_endprice;
	private LinearLayout ll_endprice;
	private ImageView pic1;
	private ImageView pic2;
	private ImageView pic3;
	private LinearLayout ll_images;
	private int orderstate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The extras are read before super.onCreate, so order and the two flags are already set
		// when anything the base onCreate triggers runs.
		setTheme(R.style.Theme_My);
		setContentView(R.layout.activity_orderdetail);
		order = (WeixinOrder) getIntent().getSerializableExtra("order");
		showMenu = getIntent().getBooleanExtra("showmenu", false);
		isDelete = getIntent().getBooleanExtra("isdelete", false);
		super.onCreate(savedInstanceState);

	}

	@Override
	protected void findViews() {
		tv_title.setText("订单详情");

		left_but.setOnClickListener(this);

		// Only the label changes here; onClick checks isDelete again to pick the matching action.
		if (isDelete) {
			rig_but.setText("删除");
		} else {
			rig_but.setText("退单");
		}
		rig_but.setBackgroundResource(R.drawable.btn_titlemenu_text);
		rig_but.setOnClickListener(this);

		ll_menus = (LinearLayout) findViewById(R.id.ll_menus);
		// The menu row is visible only when the caller passed showmenu=true; the default of false
		// hides it.
		if (!showMenu) {
			ll_menus.setVisibility(View.GONE);
		} else {
			ll_menus.setVisibility(View.VISIBLE);
		}

		tv_ordernumber = (TextView) findViewById(R.id.tv_ordernumber);
		tv_orderstate = (TextView) findViewById(R.id.tv_orderstate);
		tv_ordertype = (TextView) findViewById(R.id.tv_ordertype);
		tv_devicename = (TextView) findViewById(R.id.tv_devicename);
		tv_devicedes = (TextView) findViewById(R.id.tv_devicedes);
		tv_deviceremark = (TextView) findViewById(R.id.tv_deviceremark);
		tv_createtime = (TextView) findViewById(R.id.tv_createtime);
		tv_contactname = (TextView) findViewById(R.id.tv_contactname);
		tv_contactphone = (TextView) findViewById(R.id.tv_contactphone);
		tv_contacttel = (TextView) findViewById(R.id.tv_contacttel);
		tv_contactcode = (TextView) findViewById(R.id.tv_contactcode);
		tv_contactaddress = (TextView) findViewById(R.id.tv_contactaddress);
		tv_ordertime = (TextView) findViewById(R.id.tv_ordertime);
		tv_preuserprice = (TextView) findViewById(R.id.tv_preuserprice);
		tv_preserverprice = (TextView) findViewById(R.id.tv_preserverprice);
		tv_endprice = (TextView) findViewById(R.id.tv_endprice);
		listView = (MyUnScrollListView) findViewById(R.id.lv_processitem);
		pic1 = (ImageView) findViewById(R.id.pic1);
		pic2 = (ImageView) findViewById(R.id.pic2);
		pic3 = (ImageView) findViewById(R.id.pic3);

		ll_images = (LinearLayout) findViewById(R.id.ll_images);
		ll_preuserprice = (LinearLayout) findViewById(R.id.ll_preuserprice);
		ll_preserverprice = (LinearLayout) findViewById(R.id.ll_preserverprice);
		ll_endprice = (LinearLayout) findViewById(R.id.ll_endprice);

		bt_accept = (Button) findViewById(R.id.bt_accept);



	}

	@Override
	protected void initViews() {
		// An unassigned order (null engineer id) can be accepted or dropped, so both buttons show.
		// Once an engineer is set, accept is hidden and the right button stays only while
		// engineerprocessstate is 1. For example, engineer 7 with state 2 hides both buttons.
		if (order.getOrderRepair().getEngineerid() == null) {
			rig_but.setVisibility(View.VISIBLE);
			bt_accept.setVisibility(View.VISIBLE);

		} else {
			bt_accept.setVisibility(View.GONE);

			if (order.getOrderRepair().getEngineerprocessstate() == 1) {
				rig_but.setVisibility(View.VISIBLE);
			} else {
				rig_but.setVisibility(View.GONE);
			}
		}
		tv_ordernumber.setText("订单号:" + order.getOrderRepair().getOrderId());
		tv_orderstate.setText(order.getOrderRepair().getOrderState());
		tv_devicename.setText(order.getOrderRepair().getDevicename());
		tv_devicedes.setText(order.getOrderRepair().getDes());
		tv_deviceremark.setText(order.getOrderRepair().getRemark());
		tv_createtime.setText(MyDateUtil.getDateStr(order.getOrderRepair()
				.getCreatetime()));
		tv_contactname.setText("联系人:" + order.getOrderRepair().getContactname());
		tv_contactphone.setText(order.getOrderRepair().getContactphone());
		tv_contacttel.setText(order.getOrderRepair().getContacttel());
		tv_contactcode.setText(order.getOrderRepair().getContactcode());
		tv_contactaddress
				.setText(order.getOrderRepair().getContactaddress());
		tv_ordertime.setText(order.getOrderRepair().getOrdertime());
		int ordertype = order.getOrderRepair().getOrdertype();
		// Maps the numeric order type to a mode label; a type outside -1..3 leaves the label as
		// the layout defines it.
		switch (ordertype) {
		case -1:
			tv_ordertype.setText("拍照报修模式");
			break;
		case 0:
			tv_ordertype.setText("抢单报修模式");
			break;
		case 1:
			tv_ordertype.setText("指定服务商报修模式");
			break;
		case 2:
			tv_ordertype.setText("快修卡报修模式");
			break;
		case 3:
			tv_ordertype.setText("私单报修模式");
			break;

		default:
			break;
		}
		
		// A null price hides its whole row rather than showing an empty value; the same rule holds
		// for the next two prices.
		if (order.getOrderRepair().getPre_userprice() == null) {
			ll_preuserprice.setVisibility(View.GONE);
		}else {
			tv_preuserprice.setText(String.valueOf(order.getOrderRepair().getPre_userprice()));
		}
		if (order.getOrderRepair().getPre_serviceprice() == null) {
			ll_preserverprice.setVisibility(View.GONE);
		}else {
			tv_preserverprice.setText(String.valueOf(order.getOrderRepair().getPre_serviceprice()));
		}
		if (order.getOrderRepair().getEndprice() == null) {
			ll_endprice.setVisibility(View.GONE);
		}else {
			tv_endprice.setText(String.valueOf(order.getOrderRepair().getEndprice()));
		}
		// The image strip is hidden only when all three picture URLs are empty; one non-empty URL
		// is enough to show it.
		if (StrUtils.isStrNull(order.getOrderRepair().getPic1())
				&& StrUtils.isStrNull(order.getOrderRepair().getPic2())
				&& StrUtils.isStrNull(order.getOrderRepair().getPic3())) {
			ll_images.setVisibility(View.GONE);
		} else {
			// Non-empty URLs are packed to the front. With pic1 empty and pic2 and pic3 set, strs
			// holds those two, drawn into the pic1 and pic2 views, while the pic3 view keeps its
			// layout visibility.
			final List<String> strs = new ArrayList<String>();
			List<ImageView> ivs = new ArrayList<ImageView>();
			ivs.add(pic1);
			ivs.add(pic2);
			ivs.add(pic3);
			// item keeps each URL in its own slot (pic2 stays pic2). Every image click passes this
			// same item, so the viewer gets all pictures whichever one was tapped.
			final EnginnerProcessItem item = new EnginnerProcessItem();

			if (!StrUtils.isStrNull(order.getOrderRepair().getPic1())) {
				strs.add(order.getOrderRepair().getPic1());
				item.setPic1(order.getOrderRepair().getPic1());
			}
			if (!StrUtils.isStrNull(order.getOrderRepair().getPic2())) {
				strs.add(order.getOrderRepair().getPic2());
				item.setPic2(order.getOrderRepair().getPic2());
			}
			if (!StrUtils.isStrNull(order.getOrderRepair().getPic3())) {
				strs.add(order.getOrderRepair().getPic3());
				item.setPic3(order.getOrderRepair().getPic3());
			}

			for (int i = 0; i < strs.size(); i++) {
				ivs.get(i).setVisibility(View.VISIBLE);
				ImageDownloader.getDefaultImageDownloader().downloadImage(
						strs.get(i), ivs.get(i));

				ivs.get(i).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent i = new Intent(POrderDetailActivity.this,
								ImageViewActivity.class);
						i.putExtra("processitem", item);
						startActivity(i);
					}
				});
			}
		}


		bt_accept.setOnClickListener(this);
	}

	/**
	 * The engineer id comes from the current order and can be null for an unassigned order. Only a
	 * success_code of 200 changes anything. Any other code, a parse error or a network failure
	 * leaves the screen as initViews drew it, because onHttpFailed is empty.
	 */
	private void updateOrder(String orderid) {
		BizRequest bizRequest = new BizRequest();
		bizRequest.setApiUrl("/kuaixiu/enginner/parse.do?method=getPOrderByOrderId");
		bizRequest.addRequest("engineerId", order.getOrderRepair().getEngineerid());
		bizRequest.addRequest("orderid", orderid);
		bizRequest.setNeedJsonRequest(false);
		Map<String, String> headers = new HashMap<String, String>();
		bizRequest.setHeaders(headers);
		asyncHttpHelper = new AsyncHttpHelper() {

			@Override
			protected void onHttpSucceed(int type, JSONObject json) {
				dismissLoadingProgress();
				try {
					// The integer code is turned into a string and compared with "200". A missing
					// key throws and is caught below.
					String success_code = String
							.valueOf(json.getInt("success_code"));
					if (success_code.equals("200")) {
						// fastjson parses the "pagebean" string into a new WeixinOrder, which
						// replaces the field before the views are redrawn from it.
						order = com.alibaba.fastjson.JSONObject
								.parseObject(json.getString("pagebean"),
										WeixinOrder.class);
						initWebViews(order);
					}

				} catch (Exception e) {

					e.printStackTrace();
				}
			}

			@Override
			protected void onHttpLoding(Integer... values) {
			}

			@Override
			protected void onHttpFailed(int type, HttpErrorBean error) {
			}
		};
		asyncHttpHelper.loadHttpContent(bizRequest);
	}

	/**
	 * Only code 200 counts as a deletion: it shows the server message, broadcasts the refresh and
	 * closes. Codes 300 and 503 only show the message and leave the screen open. Any other code is
	 * ignored.
	 */
	private void deleteOrder() {
		showLoadingProgress("正在删除订单...", 1);
		BizRequest bizRequest = new BizRequest();
		bizRequest
				.setApiUrl("/kuaixiu/enginner/parse.do?method=deletePOrderByOrderId");
		bizRequest.addRequest("orderid", order.getOrderRepair().getOrderId());
		bizRequest.setNeedJsonRequest(false);
		Map<String, String> headers = new HashMap<String, String>();
		bizRequest.setHeaders(headers);
		asyncHttpHelper = new AsyncHttpHelper() {

			@Override
			protected void onHttpSucceed(int type, JSONObject json) {
				dismissLoadingProgress();
				try {
					int success_code = json.getInt("success_code");
					String success_message = json.getString("success_message");
					switch (success_code) {
					case 200:
						Toast.makeText(POrderDetailActivity.this,
								success_message, Toast.LENGTH_SHORT).show();
						sendRefreshAction();
						POrderDetailActivity.this.finish();
						break;

					case 300:
						Toast.makeText(POrderDetailActivity.this,
								success_message, Toast.LENGTH_SHORT).show();
						break;

					case 503:
						Toast.makeText(POrderDetailActivity.this,
								success_message, Toast.LENGTH_SHORT).show();
						break;
					default:
						break;
					}

				} catch (Exception e) {

					e.printStackTrace();
				}
			}

			@Override
			protected void onHttpLoding(Integer... values) {
			}

			// A network failure closes the progress dialog opened above, so the user can try
			// again.
			@Override
			protected void onHttpFailed(int type, HttpErrorBean error) {
				dismissLoadingProgress();
				Toast.makeText(POrderDetailActivity.this, R.string.neterror,
						Toast.LENGTH_SHORT).show();
			}
		};
		asyncHttpHelper.loadHttpContent(bizRequest);
	}

	/**
	 * Redraws the text fields, the process list and the right button from the fetched order. Order
	 * type, prices, images and the accept button keep what initViews set. The parameter hides the
	 * field, but updateOrder passes in the same object.
	 */
	protected void initWebViews(WeixinOrder order) {

		tv_ordernumber.setText("订单号:" + order.getOrderRepair().getOrderId());
		tv_orderstate.setText(order.getOrderRepair().getOrderState());
		tv_devicename.setText(order.getOrderRepair().getDevicename());
		tv_devicedes.setText(order.getOrderRepair().getDes());
		tv_deviceremark.setText(order.getOrderRepair().getRemark());
		tv_createtime.setText(MyDateUtil.getDateStr(order.getOrderRepair()
				.getCreatetime()));
		tv_contactname.setText("联系人:" + order.getOrderRepair().getContactname());
		tv_contactphone.setText(order.getOrderRepair().getContactphone());
		tv_contacttel.setText(order.getOrderRepair().getContacttel());
		tv_contactcode.setText(order.getOrderRepair().getContactcode());
		tv_contactaddress
				.setText(order.getOrderRepair().getContactaddress());
		// A null process list skips the adapter entirely, so the list stays empty and takes no
		// item clicks.
		if (order.getProcessItems() == null) {
		} else { // lv_processitem
			adapterProcessItem = new AdapterProcessItem(this,
					order.getProcessItems());
			listView.setAdapter(adapterProcessItem);
			Utility.setListViewHeightBasedOnChildren(listView);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent i = new Intent(POrderDetailActivity.this,
							ImageViewActivity.class);

					// The position indexes the same list the adapter was built from, so the tapped
					// row and the item sent to ImageViewActivity match.
					i.putExtra("processitem",
							order.getProcessItems().get(position));
					startActivity(i);
				}
			});
		}

		// Same right-button rule as initViews, applied again because the fetched order may have a
		// different engineer or state.
		if (order.getOrderRepair().getEngineerid() == null) {
			rig_but.setVisibility(View.VISIBLE);

		} else {

			if (order.getOrderRepair().getEngineerprocessstate() == 1) {
				rig_but.setVisibility(View.VISIBLE);
			} else {
				rig_but.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void initLocalDatas() {

	}

	@Override
	protected void initWebDatas() {
		// String.valueOf turns the order id into the string updateOrder takes.
		updateOrder(String.valueOf(order.getOrderRepair().getOrderId()));
	}

	@Override
	protected void onProgressDialogCancel() {

	}

	protected void sendRefreshAction() {
		// Broadcast after a delete, accept or send-back so that any receiver registered for this
		// action can reload its order data.
		Intent refreshAction = new Intent("com.lantevel.kuaixiu.refreshpodatas");
       
		sendBroadcast(refreshAction);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 4 is the one used when SendBackOrderActivity is started below. When that
		// screen returns result 4, this screen broadcasts the refresh, returns result 5 to its own
		// caller and closes.
		if (requestCode == 4 && resultCode == 4) {
			sendRefreshAction();
			setResult(5);
			finish();
		}
	
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_accept:

			BizRequest bizRequest = new BizRequest();
			bizRequest
					.setApiUrl("/kuaixiu/enginner/parse.do?method=pOrderConfirm");
			// The accepting engineer is the logged-in user id stored under "userid", not the
			// order's engineer id. An empty string is sent when nothing is stored.
			bizRequest.addRequest("engineerId",
					sp.getString("userid", ""));
			bizRequest.addRequest("orderid", order.getOrderRepair()
					.getOrderId());
			bizRequest.addRequest("userid", order.getOrderRepair().getUserid());
			bizRequest.addRequest("serviceId", order.getOrderRepair()
					.getServiceid());
			// action 2 and an empty desc are sent with every accept request from this screen.
			bizRequest.addRequest("action", 2);
			bizRequest.addRequest("desc", "");
			bizRequest.setNeedJsonRequest(false);
			Map<String, String> headers = new HashMap<String, String>();
			bizRequest.setHeaders(headers);

			asyncHttpHelper = new AsyncHttpHelper() {

				@Override
				protected void onHttpSucceed(int type, JSONObject json) {
					dismissLoadingProgress();
					try {
						String success_code = String.valueOf(json
								.getInt("success_code"));
						String success_message = json
								.getString("success_message");
						if (success_code.equals("200")) {
							// The order is updated locally before it is handed to ProcessActivity,
							// matching the accepted state without another fetch. If the stored
							// userid is empty or not numeric, parseInt throws, the catch shows the
							// net-exception toast, and the screen stays open.
							order.getOrderRepair().setEngineerprocessstate(2);
							order.getOrderRepair().setEngineerid(Integer
									.parseInt(sp.getString("userid", "")));
							Intent i = new Intent(POrderDetailActivity.this,
									ProcessActivity.class);
							i.putExtra("order", order);
							startActivity(i);
							sendRefreshAction();
							// The detail screen is closed after ProcessActivity is started, so
							// going back skips the already-accepted order.
							POrderDetailActivity.this.finish();
						} else {
							Toast.makeText(POrderDetailActivity.this,
									success_message, Toast.LENGTH_SHORT)
									.show();
						}
					} catch (Exception e) {
						Toast.makeText(POrderDetailActivity.this,
								R.string.netexception, Toast.LENGTH_SHORT)
								.show();
						e.printStackTrace();
					}
				}

				@Override
				protected void onHttpLoding(Integer... values) {
				}

				@Override
				protected void onHttpFailed(int type, HttpErrorBean error) {
					dismissLoadingProgress();
					Toast.makeText(POrderDetailActivity.this,
							R.string.neterror, Toast.LENGTH_SHORT).show();
				}
			};
			asyncHttpHelper.loadHttpContent(bizRequest);
			break;
		case R.id.left_but:
			finish();
			break;
		case R.id.rig_but:
			if (isDelete) {
				// Deleting is refused once an engineer is set and the process state is anything
				// but 1. This break leaves the whole switch, so deleteOrder is not called. An
				// unassigned order can always be deleted.
				if (order.getOrderRepair().getEngineerid() != null) {
					if (order.getOrderRepair().getEngineerprocessstate() != 1) {
						Toast.makeText(this, "订单已处理,无法删除...", Toast.LENGTH_SHORT).show();

						break;
					}

				}
				deleteOrder();
			} else {
				Intent i = new Intent(POrderDetailActivity.this,
						SendBackOrderActivity.class);
				i.putExtra("order", order);
				// The result comes back through onActivityResult with request code 4.
				startActivityForResult(i, 4);
			}
	
			
			break;

		default:
			break;
		}
	}

}

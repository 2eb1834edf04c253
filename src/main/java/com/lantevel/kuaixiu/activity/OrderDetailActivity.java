/*
 * Shows one repair order to an engineer and moves it through its workflow by calling the server
 * and reloading. The order arrives as an intent extra and is drawn once by initViews. updateOrder
 * then refetches it, its JSON reply replaces order and orderRepair, and initWebViews redraws the
 * screen, choosing the visible buttons from the order state, the engineer process state and the
 * order type. Each action in onClick either posts a request whose success edits local state,
 * broadcasts a refresh and reloads or closes the screen, or opens a step screen whose result code
 * onActivityResult turns into a new process state. A wheel picker passes a chosen visit time
 * through the handler into resetOrdertime, and an Mp3Player plays the order's voice recording
 * against a seek bar.
 */
package com.lantevel.kuaixiu.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.OptionsPickerView.OnOptionsSelectListener;
import com.lantevel.kuaixiu.R;
import com.lantevel.kuaixiu.activity.base.BaseSherlockActivity;
import com.lantevel.kuaixiu.adapter.AdapterProcessItem;
import com.lantevel.kuaixiu.bean.EnginnerProcessItem;
import com.lantevel.kuaixiu.bean.SiteUserInfo;
import com.lantevel.kuaixiu.bean.WeixinOrder;
import com.lantevel.kuaixiu.bean.WeixinOrderRepair;
import com.lantevel.kuaixiu.bean.WeixinPayInfo;
import com.lantevel.kuaixiu.bean.WeixinReOrderBean;
import com.lantevel.kuaixiu.db.utils.FinalDb;
import com.lantevel.kuaixiu.ui.MyUnScrollListView;
import com.lantevel.kuaixiu.ui.Utility;
import com.lantevel.kuaixiu.utils.DBUtils;
import com.lantevel.kuaixiu.utils.Mp3Player;
import com.lantevel.kuaixiu.utils.common.MyDateUtil;
import com.lantevel.kuaixiu.utils.common.StrUtils;
import com.lantevel.kuaixiu.utils.common.net.AsyncHttpHelper;
import com.lantevel.kuaixiu.utils.common.net.BizRequest;
import com.lantevel.kuaixiu.utils.common.net.HttpErrorBean;
import com.lantevel.kuaixiu.utils.common.net.ImageDownloader;
import com.mcxiaoke.popupmenu.PopupMenuCompat;
import com.mcxiaoke.popupmenu.PopupMenuCompat.OnMenuItemClickListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the single click listener for the title buttons, the step buttons, the picture and
 * voice controls and the order-time row. Every request replaces asyncHttpHelper, so only the most
 * recent helper stays referenced.
 */
public class OrderDetailActivity extends BaseSherlockActivity implements OnClickListener {

	/**
	 * Current order. After each successful updateOrder it is replaced by a new parsed object, so
	 * listeners that read this field when clicked see the newest copy.
	 */
	private WeixinOrder order;
	private LinearLayout ll_menus;
	private TextView tv_ordernumber, tv_orderstate, tv_ordertype,
			 tv_contactphone, tv_ordertime,
			tv_preuserprice, tv_preserverprice, tv_endprice, tv_contacttel,
			tv_contactcode, tv_createtime, tv_contactname, tv_contactaddress,
			tv_devicename, tv_devicedes, tv_deviceremark, tv_preordertime,tv_servername,tv_endprice_notice,tv_picktype;

	private ImageView pic1, pic2, pic3, pic4,iv_weixin,iv_play;

	private LinearLayout ll_images, ll_preuserprice, ll_preserverprice, ll_endprice,ll_img,ll_recovery,ll_voice,ll_ordertime,ll_preordertime,
	ll_servername,ll_devicename,ll_repairprocess;

	private Button bt_accept, bt_getdevice, bt_checkappear, bt_recurrence,
			bt_recovery, bt_makesure,bt_agreecancel,bt_getpay,bt_confirm_time;
	
	private CheckBox ck_replace,ck_test;
	
	/**
	 * Repair part of order. onCreate and updateOrder always reassign it together with order. Local
	 * edits made just before a reload only last until the reply replaces the object.
	 */
	private WeixinOrderRepair orderRepair = null;
	/**
	 * Record of the logged-in engineer, read from the local database in onCreate. It stays null
	 * when no row matches. The owner checks in initWebViews and the accept request dereference it.
	 */
	SiteUserInfo userInfo = null;

	private MyUnScrollListView listView;
	private AdapterProcessItem adapterProcessItem;
	private AsyncHttpHelper asyncHttpHelper;
	
	private LinearLayout ll_getpay;
	
	/**
	 * Progress bar shared with the player: the Mp3Player gets it in its constructor, and the
	 * listener set in initViews turns user drags into seeks.
	 */
	private SeekBar music_progress;
	
	Mp3Player player;
	
	/**
	 * Play toggle for iv_play: false means the next tap starts playback on a new thread, true
	 * means the next tap pauses.
	 */
	boolean isplay = false;
	
	private int orderstate;

	/**
	 * Local database handle, used only for the one lookup of the engineer record.
	 */
	FinalDb db;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Theme, layout and the order extra are all set before super.onCreate, so the setup hooks
		// overridden below already find order and orderRepair in place if the base class runs them
		// during its onCreate.
		setTheme(R.style.Theme_My);
		setContentView(R.layout.activity_orderdetail);
		// The caller must put a WeixinOrder under the key order. If the extra is missing, the next
		// line throws a NullPointerException.
		order = (WeixinOrder) getIntent().getSerializableExtra("order");
		orderRepair = order.getOrderRepair();
		super.onCreate(savedInstanceState);
		db = DBUtils.getInstance(this);
		// sp is the base class's preference store, and its userid is pasted straight into the
		// where clause. For example, userid 42 gives id=42; with no stored value, Java string
		// concatenation gives id=null.
		List<SiteUserInfo> users = db.findAllByWhere(SiteUserInfo.class, "id=" + sp.getString("userid", null));

		if (users != null && users.size() > 0) {
			userInfo = users.get(0);
		}
		
	}

	@Override
	protected void findViews() {
		// Sets up the title bar. The right text button starts out as the send-back action, and
		// initWebViews may later hide it or give it a different listener.
		tv_title.setText("订单详情");
		left_but.setOnClickListener(this);
		rig_but.setText("退单");
		rig_but.setTextColor(getResources().getColor(R.color.white));
		rig_but.setBackgroundResource(R.drawable.btn_titlemenu_text);
		rig_but.setOnClickListener(this);
		ll_menus = (LinearLayout) findViewById(R.id.ll_menus);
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
		tv_preordertime = (TextView) findViewById(R.id.tv_preordertime);
		tv_preuserprice = (TextView) findViewById(R.id.tv_preuserprice);
		tv_preserverprice = (TextView) findViewById(R.id.tv_preserverprice);
		tv_endprice = (TextView) findViewById(R.id.tv_endprice);
		listView = (MyUnScrollListView) findViewById(R.id.lv_processitem);
		pic1 = (ImageView) findViewById(R.id.pic1);
		pic2 = (ImageView) findViewById(R.id.pic2);
		pic3 = (ImageView) findViewById(R.id.pic3);
		pic4 = (ImageView) findViewById(R.id.pic4);
		ll_images = (LinearLayout) findViewById(R.id.ll_images);
		ll_preuserprice = (LinearLayout) findViewById(R.id.ll_preuserprice);
		ll_preserverprice = (LinearLayout) findViewById(R.id.ll_preserverprice);
		ll_endprice = (LinearLayout) findViewById(R.id.ll_endprice);
		ll_img = (LinearLayout) findViewById(R.id.ll_img);
		iv_weixin = (ImageView) findViewById(R.id.iv_weixin);
		bt_accept = (Button) findViewById(R.id.bt_accept);
		bt_getdevice = (Button) findViewById(R.id.bt_getdevice);
		bt_checkappear = (Button) findViewById(R.id.bt_checkappear);
		bt_recurrence = (Button) findViewById(R.id.bt_recurrence);
		bt_recovery = (Button) findViewById(R.id.bt_recovery);
		bt_makesure = (Button) findViewById(R.id.bt_makesure);
		bt_agreecancel = (Button)findViewById(R.id.bt_agreecancel);
		ll_recovery = (LinearLayout) findViewById(R.id.ll_recovery);
		ll_getpay = (LinearLayout) findViewById(R.id.ll_getpay);
		bt_getpay = (Button) findViewById(R.id.bt_getpay);
		ck_replace = (CheckBox) findViewById(R.id.ck_replace);
		ck_test = (CheckBox) findViewById(R.id.ck_test);
		
		ll_voice = (LinearLayout) findViewById(R.id.ll_voice);
		iv_play = (ImageView) findViewById(R.id.iv_play);
		music_progress = (SeekBar) findViewById(R.id.music_progress);
		ll_ordertime = (LinearLayout) findViewById(R.id.ll_ordertime);
		ll_preordertime = (LinearLayout) findViewById(R.id.ll_preordertime);
		bt_confirm_time = (Button) findViewById(R.id.bt_confirm_time);
		tv_servername = (TextView) findViewById(R.id.tv_servername);
		tv_endprice_notice = (TextView) findViewById(R.id.tv_endprice_notice);
		ll_servername = (LinearLayout) findViewById(R.id.ll_servername);
		ll_devicename = (LinearLayout) findViewById(R.id.ll_devicename);
		tv_picktype = (TextView) findViewById(R.id.tv_picktype);
		ll_repairprocess = (LinearLayout) findViewById(R.id.ll_repairprocess);
	}

	@Override
	protected void initViews() {
		// First render, built from the intent copy before any server reply. The action row and the
		// right button stay hidden until initWebViews decides from fresh state what to show.
		rig_but.setVisibility(View.GONE);
		ll_menus.setVisibility(View.GONE);
		tv_ordernumber.setText(orderRepair.getOrderId());
		tv_orderstate.setText(orderRepair.getOrderState());
		if (StrUtils.isStrNull(orderRepair.getDevicename())) {
			ll_devicename.setVisibility(View.GONE);
		}else{
			ll_devicename.setVisibility(View.VISIBLE);
			tv_devicename.setText(orderRepair.getDevicename());
		}
		
		tv_devicedes.setText(orderRepair.getDes());
		tv_deviceremark.setText(orderRepair.getRemark());
		tv_createtime.setText(MyDateUtil.getDateStr(orderRepair
				.getCreatetime()));
		tv_contactname.setText(orderRepair.getContactname());
		tv_contactphone.setText(orderRepair.getContactphone());
		tv_contacttel.setText(orderRepair.getContacttel());
		tv_contactcode.setText(orderRepair.getContactcode());
		tv_contactaddress.setText(orderRepair.getContactDetail());
		tv_ordertime.setText(orderRepair.getOrdertime());
		// Order type codes 1 to 4 pick the four repair labels (computer, server, phone, other).
		// Any other value falls to the unknown label.
		final int ordertype = orderRepair.getOrdertype();
		switch (ordertype) {
		case 1:
			tv_ordertype.setText("报修电脑");
			break;
		case 2:
			tv_ordertype.setText("报修服务器");
			break;
		case 3:
			tv_ordertype.setText("报修手机");
			break;
		case 4:
			tv_ordertype.setText("报修其它");
			break;
		default:
			tv_ordertype.setText("未知报修");
			break;
		}
		// A null price hides its whole row. Here the raw number is shown with no unit;
		// initWebViews later shows the final price with the 元 suffix.
		if (orderRepair.getPre_userprice() == null) {
			ll_preuserprice.setVisibility(View.GONE);
		} else {
			tv_preuserprice
					.setText(String.valueOf(orderRepair.getPre_userprice()));
		}
		if (orderRepair.getPre_serviceprice() == null) {
			ll_preserverprice.setVisibility(View.GONE);
		} else {
			tv_preserverprice.setText(String.valueOf(orderRepair
					.getPre_serviceprice()));
		}
		if (orderRepair.getEndprice() == null) {
			ll_endprice.setVisibility(View.GONE);
		} else {
			tv_endprice
					.setText(String.valueOf(orderRepair.getEndprice()));
		}
		// The picture strip is hidden only when all four picture fields are null or empty, as
		// judged by StrUtils.isStrNull.
		if (StrUtils.isStrNull(orderRepair.getPic1())
				&& StrUtils.isStrNull(orderRepair.getPic2())
				&& StrUtils.isStrNull(orderRepair.getPic3())
				&& StrUtils.isStrNull(orderRepair.getPic4())) {
			ll_images.setVisibility(View.GONE);
		} else {
			// The non-empty URLs are packed into the first image views in order. For example, with
			// only pic2 and pic4 set, strs is [pic2, pic4], and they load into the pic1 and pic2
			// views.
			final List<String> strs = new ArrayList<String>();
			final List<ImageView> ivs = new ArrayList<ImageView>();
			ivs.add(pic1);
			ivs.add(pic2);
			ivs.add(pic3);
			ivs.add(pic4);
			final EnginnerProcessItem item = new EnginnerProcessItem();
			if (!StrUtils.isStrNull(orderRepair.getPic1())) {
				strs.add(orderRepair.getPic1());
				item.setPic1(orderRepair.getPic1());
			}
			if (!StrUtils.isStrNull(orderRepair.getPic2())) {
				strs.add(orderRepair.getPic2());
				item.setPic2(orderRepair.getPic2());
			}
			if (!StrUtils.isStrNull(orderRepair.getPic3())) {
				strs.add(orderRepair.getPic3());
				item.setPic3(orderRepair.getPic3());
			}
			if (!StrUtils.isStrNull(orderRepair.getPic4())) {
				strs.add(orderRepair.getPic4());
				item.setPic4(orderRepair.getPic4());
			}

			// Only the first strs.size() views are made visible and loaded here. The remaining
			// views keep whatever visibility the layout gave them.
			for (int i = 0; i < strs.size(); i++) {
				ivs.get(i).setVisibility(View.VISIBLE);
				ImageDownloader.getDefaultImageDownloader().downloadImage(
						strs.get(i), ivs.get(i));
				// Each thumbnail opens the viewer with the same item, which holds every non-empty
				// picture, so the viewer gets the full set whichever thumbnail was tapped.
				ivs.get(i).setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent i = new Intent(OrderDetailActivity.this, ImageViewActivity.class);
						i.putExtra("processitem", item);
						startActivity(i);
					}
				});
			}
		}
		// All of these share this activity's onClick, which dispatches on the view id. rig_but
		// keeps this listener only until initWebViews gives it another one.
		bt_accept.setOnClickListener(this);
		bt_getdevice.setOnClickListener(this);
		bt_checkappear.setOnClickListener(this);
		bt_recurrence.setOnClickListener(this);
		bt_recovery.setOnClickListener(this);
		bt_makesure.setOnClickListener(this);
		ll_recovery.setOnClickListener(this);
		bt_agreecancel.setOnClickListener(this);
		tv_contactaddress.setOnClickListener(this);
		bt_confirm_time.setOnClickListener(this);
		ll_ordertime.setOnClickListener(this);
		
		bt_getpay.setOnClickListener(this);
		iv_play.setOnClickListener(this);
		iv_weixin.setOnClickListener(this);
		
		// The player is created once per activity, tied to music_progress, and released in
		// onDestroy.
		player = new Mp3Player(music_progress);
		
		// Dragging only records a target, and the seek happens when the finger lifts, so playback
		// does not jump on every progress event.
		music_progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			
			int progress;
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Turns the bar position into a media position. For example, a 120000 ms clip at
				// progress 50 of max 100 gives 120000*50/100 = 60000 ms. This reads the player's
				// duration, so it runs on every progress change, including changes the player
				// makes itself.
				this.progress = player.mediaPlayer.getDuration()*progress/seekBar.getMax();
			}

			
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Seeks to the last value computed in onProgressChanged, when the user lets go of
				// the thumb.
				player.mediaPlayer.seekTo(this.progress);
			}
			
		});
		
		// A two-level picker whose first column is the day list options1Items and whose second
		// column is the slot list options2Items for that day. onClick fills both lists each time
		// before showing the picker.
		pvOptions = new OptionsPickerView<String>(this);
		pvOptions.setOnoptionsSelectListener(new OnOptionsSelectListener() {

			@Override
			public void onOptionsSelect(int options1, int option2, int options3) {
				// Builds the chosen time as the day text, a space and the slot, for example the
				// label for today followed by " 13:00-15:00". This is the exact string
				// resetOrdertime sends as ordertime.
				String tx = options1Items.get(options1)
						+ " " + options2Items.get(options1).get(option2);
				// The selection is passed to the handler as message 0 instead of calling
				// resetOrdertime here. The handler is created on the thread that builds the
				// activity, so the request starts from that thread.
				Message message = new Message();
				message.what = 0;
				Bundle date = new Bundle();
				date.putString("mesg", tx);
				message.setData(date);
				handler.sendMessage(message);
			}
		});
	}

	/**
	 * Asks the server for the order's QR code image by order id and shows it in iv_weixin. Taps on
	 * iv_weixin call this again, but only while the view is enabled.
	 */
	private void getLl_Img(){
		BizRequest bizRequest = new BizRequest();
		bizRequest
				.setApiUrl("/kuaixiu/enginner/parse.do?method=getPOQRCode");
		bizRequest.addRequest("orderID", orderRepair.getOrderId());
		bizRequest.setNeedJsonRequest(false);
		Map<String, String> headers = new HashMap<String, String>();
		bizRequest.setHeaders(headers);
		asyncHttpHelper = new AsyncHttpHelper() {

			@Override
			protected void onHttpSucceed(int type, JSONObject json) {
				dismissLoadingProgress();
				try {
					int success_code = json.getInt("success_code");
					String url = json.getString("success_message");
					switch (success_code) {
					// Code 100 means the code could not be produced. The view then shows a refresh
					// icon and is enabled, so a tap on it retries this request.
					case 100:
						Toast.makeText(
								OrderDetailActivity.this,
								"获取二维码失败,请点击图片重试...",
								Toast.LENGTH_SHORT).show();
						iv_weixin.setImageDrawable(getResources().getDrawable(R.drawable.refresh));
						iv_weixin.setEnabled(true);
						break;
					// Code 200 carries the image URL in success_message. The view is disabled once
					// the download starts, so further taps do not fetch again.
					case 200:
						ImageDownloader.getDefaultImageDownloader().downloadImage(url, iv_weixin);
						iv_weixin.setEnabled(false);
						break;
					
					default:
						break;
					}
				} catch (Exception e) {
					Toast.makeText(OrderDetailActivity.this,
							e.getMessage(), Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}

			@Override
			protected void onHttpLoding(Integer... values) {

			}

			@Override
			protected void onHttpFailed(int type, HttpErrorBean error) {
				Toast.makeText(OrderDetailActivity.this,
						R.string.neterror, Toast.LENGTH_SHORT).show();
			}
		};
		asyncHttpHelper.loadHttpContent(bizRequest);
	}

	/**
	 * Refetches the order from the server and redraws it. Every workflow step ends by calling
	 * this, which makes the server copy the source of truth. Type 1 orders use the engineer-order
	 * endpoint with the stored userid; type 2 orders use the P-order endpoint with the order's
	 * engineer id.
	 */
	private void updateOrder() {
		BizRequest bizRequest = new BizRequest();
		if (order.getType() == 1) {
			bizRequest
					.setApiUrl("/kuaixiu/enginner/parse.do?method=getOrderByOrderId");
			bizRequest.addRequest("userid", sp.getString("userid", ""));
		} else if (order.getType() == 2) {
			bizRequest.setApiUrl("/kuaixiu/enginner/parse.do?method=getPOrderByOrderId");
			bizRequest.addRequest("engineerId", orderRepair.getEngineerid());
		}
		// State and order id are sent for both order types. The state is the local value, which
		// callers may have just edited.
		bizRequest.addRequest("state", orderRepair.getState());
		bizRequest.addRequest("orderid", orderRepair.getOrderId());
		bizRequest.setNeedJsonRequest(false);
		Map<String, String> headers = new HashMap<String, String>();
		bizRequest.setHeaders(headers);
		showLoadingProgress("获取订单详情", 1);
		asyncHttpHelper = new AsyncHttpHelper() {

			@Override
			protected void onHttpSucceed(int type, JSONObject json) {
				dismissLoadingProgress();
				try {
					// Success requires the integer code to equal 200; any other code shows the
					// network-exception toast and leaves the old order in place.
					if (String.valueOf(json.getInt("success_code")).equals(
							"200")) {
						// fastjson builds a fresh WeixinOrder from the pagebean string. Both
						// fields are replaced before initWebViews so that its reads stay
						// consistent.
						order = com.alibaba.fastjson.JSONObject.parseObject(
								json.getString("pagebean"),
								WeixinOrder.class);
						orderRepair = order.getOrderRepair();
						initWebViews();
					} else {
						Toast.makeText(OrderDetailActivity.this,
								R.string.netexception, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					// A malformed reply is only logged. The loading dialog is already dismissed,
					// and the screen keeps its previous content.
					e.printStackTrace();
				}
			}

			@Override
			protected void onHttpLoding(Integer... values) {

			}

			@Override
			protected void onHttpFailed(int type, HttpErrorBean error) {
				dismissLoadingProgress();
				Toast.makeText(OrderDetailActivity.this,
						R.string.netexception, Toast.LENGTH_SHORT).show();
			}
		};
		asyncHttpHelper.loadHttpContent(bizRequest);
	}

	/**
	 * Redraws the whole screen from the current order. It first picks the action controls from
	 * orderRepair's state, then applies the type-specific rows and refills every field. Most
	 * branches set the visibility of the controls they care about, and a control that a branch
	 * leaves alone keeps its visibility from initViews or the previous call.
	 */
	private void initWebViews() {
		switch (orderRepair.getState()) {
		// State 0 offers only the accept button. Both title controls are hidden.
		case 0:
			rig_but.setVisibility(View.GONE);
			rig_iv.setVisibility(View.GONE);
			ll_menus.setVisibility(View.VISIBLE);
			bt_accept.setVisibility(View.VISIBLE);
			bt_getdevice.setVisibility(View.GONE);
			bt_checkappear.setVisibility(View.GONE);
			bt_recurrence.setVisibility(View.GONE);
			ll_recovery.setVisibility(View.GONE);
			bt_makesure.setVisibility(View.GONE);
			bt_agreecancel.setVisibility(View.GONE);
			ll_repairprocess.setVisibility(View.GONE);
			break;
		// State 1 also offers accept. For type 2 orders, the right button can first be turned into
		// a delete that calls deletePOrder.
		case 1:
			switch (order.getType()) {
			case 2:
				// only the user who dispatched the order may delete it
				if(order.getSendUserid()!=null){
					if(order.getSendUserid()==userInfo.getId()){
						rig_but.setText("删除");
						rig_but.setVisibility(View.VISIBLE);
						rig_but.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								deletePOrder(orderRepair.getOrderId());
							}
						});
					}
				}
				break;

			default:
				break;
			}
			ll_menus.setVisibility(View.VISIBLE);
			bt_accept.setVisibility(View.VISIBLE);
			bt_getdevice.setVisibility(View.GONE);
			bt_checkappear.setVisibility(View.GONE);
			bt_recurrence.setVisibility(View.GONE);
			ll_recovery.setVisibility(View.GONE);
			bt_makesure.setVisibility(View.GONE);
			bt_agreecancel.setVisibility(View.GONE);
			ll_repairprocess.setVisibility(View.GONE);
			break;
		// State 2 means an engineer holds the order. The title actions and the step buttons are
		// set only when that engineer is the logged-in user; otherwise they keep their earlier
		// visibility.
		case 2:
			if(orderRepair.getEngineerid() != null){
				if(orderRepair.getEngineerid()==userInfo.getId()){
					switch (order.getType()) {
					case 1:
						rig_but.setVisibility(View.GONE);
						// Type 1 orders get the overflow icon, whose popup offers redistribution
						// and sending the order back.
						rig_iv.setVisibility(View.VISIBLE);
						rig_iv.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								showWXOrderMenu(v);
							}
						});
						break;
					case 2:
						// A type 2 order whose process state is -1 gets no redistribution button;
						// that state instead shows the agree-to-cancel button below. Any other
						// process state rebinds the right button to open RedisEngineerActivity
						// with request code 6.
						if(orderRepair.getEngineerprocessstate()!=-1){
							rig_iv.setVisibility(View.GONE);
							rig_but.setVisibility(View.VISIBLE);
							rig_but.setText("分单");
							rig_but.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									Intent i_redis = new Intent(OrderDetailActivity.this,RedisEngineerActivity.class);
									i_redis.putExtra("order", order);
									startActivityForResult(i_redis, 6);
								}
							});
						}
						break;
					}
					ll_menus.setVisibility(View.VISIBLE);
					// At most one step control is shown per process state: -1 agree to cancel, 2
					// collect the device, 3 check its appearance, 4 the recurrence step, 5 to 7
					// the recovery panel with its checkboxes, 8 confirm the repair. States 1, 9
					// and any other value show none.
					switch (orderRepair.getEngineerprocessstate()) {
					case -1:
						bt_agreecancel.setVisibility(View.VISIBLE);
						bt_accept.setVisibility(View.GONE);
						bt_getdevice.setVisibility(View.GONE);
						bt_checkappear.setVisibility(View.GONE);
						bt_recurrence.setVisibility(View.GONE);
						ll_recovery.setVisibility(View.GONE);
						bt_makesure.setVisibility(View.GONE);				
						break;
					case 1:
						bt_agreecancel.setVisibility(View.GONE);
						bt_accept.setVisibility(View.GONE);
						bt_getdevice.setVisibility(View.GONE);
						bt_checkappear.setVisibility(View.GONE);
						bt_recurrence.setVisibility(View.GONE);
						ll_recovery.setVisibility(View.GONE);
						bt_makesure.setVisibility(View.GONE);
						break;
					case 2:
						bt_agreecancel.setVisibility(View.GONE);
						bt_accept.setVisibility(View.GONE);
						bt_getdevice.setVisibility(View.VISIBLE);
						bt_checkappear.setVisibility(View.GONE);
						bt_recurrence.setVisibility(View.GONE);
						ll_recovery.setVisibility(View.GONE);
						bt_makesure.setVisibility(View.GONE);
						break;
					case 3:
						bt_agreecancel.setVisibility(View.GONE);
						bt_accept.setVisibility(View.GONE);
						bt_getdevice.setVisibility(View.GONE);
						bt_checkappear.setVisibility(View.VISIBLE);
						bt_recurrence.setVisibility(View.GONE);
						ll_recovery.setVisibility(View.GONE);
						bt_makesure.setVisibility(View.GONE);
						break;
					case 4:
						bt_agreecancel.setVisibility(View.GONE);
						bt_accept.setVisibility(View.GONE);
						bt_getdevice.setVisibility(View.GONE);
						bt_checkappear.setVisibility(View.GONE);
						bt_recurrence.setVisibility(View.VISIBLE);
						ll_recovery.setVisibility(View.GONE);
						bt_makesure.setVisibility(View.GONE);
						break;
					case 5:
					case 6:
					case 7:
						bt_agreecancel.setVisibility(View.GONE);
						bt_accept.setVisibility(View.GONE);
						bt_getdevice.setVisibility(View.GONE);
						bt_checkappear.setVisibility(View.GONE);
						bt_recurrence.setVisibility(View.GONE);
						ll_recovery.setVisibility(View.VISIBLE);
						bt_makesure.setVisibility(View.GONE);
						break;
					case 8:
						bt_agreecancel.setVisibility(View.GONE);
						bt_accept.setVisibility(View.GONE);
						bt_getdevice.setVisibility(View.GONE);
						bt_checkappear.setVisibility(View.GONE);
						bt_recurrence.setVisibility(View.GONE);
						ll_recovery.setVisibility(View.GONE);
						bt_makesure.setVisibility(View.VISIBLE);
						break;
					case 9:
						bt_agreecancel.setVisibility(View.GONE);
						bt_accept.setVisibility(View.GONE);
						bt_getdevice.setVisibility(View.GONE);
						bt_checkappear.setVisibility(View.GONE);
						bt_recurrence.setVisibility(View.GONE);
						ll_recovery.setVisibility(View.GONE);
						bt_makesure.setVisibility(View.GONE);
						break;
					default:
						bt_agreecancel.setVisibility(View.GONE);
						bt_accept.setVisibility(View.GONE);
						bt_getdevice.setVisibility(View.GONE);
						bt_checkappear.setVisibility(View.GONE);
						bt_recurrence.setVisibility(View.GONE);
						ll_recovery.setVisibility(View.GONE);
						bt_makesure.setVisibility(View.GONE);
						break;
					}	
				}
			}
			// The repair-process list shows in state 2 whether or not the current user holds the
			// order.
			ll_repairprocess.setVisibility(View.VISIBLE);
			break;
		// States 3 to 5 hide the action row and both title controls. The payment-collection row
		// and its notice appear only when a pay info exists with paytype 0 and isPayed 0.
		case 3:
		case 4:
		case 5:
			rig_but.setVisibility(View.GONE);
			rig_iv.setVisibility(View.GONE);
			rig_but.setVisibility(View.GONE);
			ll_menus.setVisibility(View.GONE);
			WeixinPayInfo payInfo = order.getPayInfo();
			if(payInfo!=null){
				if(payInfo.getPaytype()==0&&payInfo.getIsPayed()==0)
				{
					ll_getpay.setVisibility(View.VISIBLE);
					tv_endprice_notice.setVisibility(View.VISIBLE);
				}
			}
			// The visit time can no longer be changed in these states, so the row stops reacting
			// to taps.
			ll_ordertime.setClickable(false);
			ll_repairprocess.setVisibility(View.VISIBLE);
			break;
		// Unknown states hide every action control and the process list.
		default:
			ll_ordertime.setClickable(false);
			rig_but.setVisibility(View.GONE);
			rig_iv.setVisibility(View.GONE);
			ll_menus.setVisibility(View.GONE);
			bt_accept.setVisibility(View.GONE);
			bt_getdevice.setVisibility(View.GONE);
			bt_checkappear.setVisibility(View.GONE);
			bt_recurrence.setVisibility(View.GONE);
			ll_recovery.setVisibility(View.GONE);
			bt_makesure.setVisibility(View.GONE);
			bt_agreecancel.setVisibility(View.GONE);
			ll_repairprocess.setVisibility(View.GONE);
			break;
		}
		// Type 1 orders never show the QR code or the service name. Type 2 orders hide the
		// order-time row and show the service name.
		if(order.getType() == 1){
			ll_img.setVisibility(View.GONE);
			ll_servername.setVisibility(View.GONE);
		}else if(order.getType() == 2){
			ll_ordertime.setVisibility(View.GONE);
			ll_servername.setVisibility(View.VISIBLE);
			tv_servername.setText(orderRepair.getRepairServerName());
			// The QR code is requested only for state 2 with process state 9, which is the state
			// bt_makesure's success sets.
			if(orderRepair.getState() ==2 && orderRepair.getEngineerprocessstate() == 9){ 
				ll_img.setVisibility(View.VISIBLE);
				getLl_Img();
			}else{
				ll_img.setVisibility(View.GONE);
			}
		}
		// getLl_Img replies asynchronously, so disabling here comes before its reply. A code-100
		// reply can still enable the view afterwards for a retry.
		iv_weixin.setEnabled(false);
		tv_ordernumber.setText(orderRepair.getOrderId());
		tv_orderstate.setText(orderRepair.getOrderState());
		if (StrUtils.isStrNull(orderRepair.getDevicename())) {
			ll_devicename.setVisibility(View.GONE);
		}else{
			ll_devicename.setVisibility(View.VISIBLE);
			tv_devicename.setText(orderRepair.getDevicename());
		}
		
		tv_devicedes.setText(orderRepair.getDes());
		tv_deviceremark.setText(orderRepair.getRemark());
		tv_createtime.setText(MyDateUtil.getDateStr(orderRepair
				.getCreatetime()));
		tv_contactname.setText(orderRepair.getContactname());
		tv_contactphone.setText(orderRepair.getContactphone());
		tv_contacttel.setText(orderRepair.getContacttel());
		tv_contactcode.setText(orderRepair.getContactcode());
		tv_contactaddress.setText(orderRepair.getContactaddress());
		// The list is rebuilt on each redraw. When getProcessItems returns null, any adapter set
		// earlier stays attached.
		if (order.getProcessItems() != null) {
			adapterProcessItem = new AdapterProcessItem(this,
					order.getProcessItems());
			listView.setAdapter(adapterProcessItem);
			Utility.setListViewHeightBasedOnChildren(listView);
			listView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
						Intent i = new Intent(OrderDetailActivity.this, ImageViewActivity.class);
						// The position indexes the same list the adapter was built from. Items are
						// Serializable, so they travel in the intent.
						i.putExtra("processitem", order.getProcessItems().get(arg2));
						startActivity(i);
				}
			});
		}
		if (orderRepair.getPre_userprice() == null) {
			ll_preuserprice.setVisibility(View.GONE);
		} else {
			tv_preuserprice
					.setText(String.valueOf(orderRepair.getPre_userprice()));
		}
		if (orderRepair.getPre_serviceprice() == null) {
			ll_preserverprice.setVisibility(View.GONE);
		} else {
			tv_preserverprice.setText(String.valueOf(orderRepair
					.getPre_serviceprice()));
		}
		// The final price is shown with the 元 suffix. A Float of 150.0 becomes "150.0元".
		if (orderRepair.getEndprice() == null) {
			ll_endprice.setVisibility(View.GONE);
		} else {
			ll_endprice.setVisibility(View.VISIBLE);
			tv_endprice.setText(orderRepair.getEndprice()
					+ "元");
		}
		boolean flag1 = StrUtils.isStrNull(orderRepair.getPic1());
		boolean flag2 = StrUtils.isStrNull(orderRepair.getPic2());
		boolean flag3 = StrUtils.isStrNull(orderRepair.getPic3());
		boolean flag4 = StrUtils.isStrNull(orderRepair.getPic4());

		if (flag1 && flag2 && flag3 && flag4) {
			ll_images.setVisibility(View.GONE);
		} else {
			// The strip is made visible again explicitly, because an earlier redraw may have
			// hidden it.
			ll_images.setVisibility(View.VISIBLE);

			final List<String> strs = new ArrayList<String>();
			final List<ImageView> ivs = new ArrayList<ImageView>();
			ivs.add(pic1);
			ivs.add(pic2);
			ivs.add(pic3);
			ivs.add(pic4);
			final EnginnerProcessItem item = new EnginnerProcessItem();
			if (!StrUtils.isStrNull(orderRepair.getPic1())) {
				strs.add(orderRepair.getPic1());
				item.setPic1(orderRepair.getPic1());
			}
			if (!StrUtils.isStrNull(orderRepair.getPic2())) {
				strs.add(orderRepair.getPic2());
				item.setPic2(orderRepair.getPic2());
			}
			if (!StrUtils.isStrNull(orderRepair.getPic3())) {
				strs.add(orderRepair.getPic3());
				item.setPic3(orderRepair.getPic3());
			}
			if (!StrUtils.isStrNull(orderRepair.getPic4())) {
				strs.add(orderRepair.getPic4());
				item.setPic4(orderRepair.getPic4());
			}

			// Only the first strs.size() views are set visible. If a reload has fewer pictures,
			// views filled by an earlier redraw keep their old image and visibility.
			for (int i = 0; i < strs.size(); i++) {
				ivs.get(i).setVisibility(View.VISIBLE);
				ImageDownloader.getDefaultImageDownloader().downloadImage(
						strs.get(i), ivs.get(i));
				ivs.get(i).setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent i = new Intent(OrderDetailActivity.this, ImageViewActivity.class);
						i.putExtra("processitem", item);
						startActivity(i);
					}
				});
			}
		}
		
		// The voice row appears only when the order has a recording location, which is what
		// iv_play passes to the player.
		if (!StrUtils.isStrNull(orderRepair.getVoice_loc())) {
			ll_voice.setVisibility(View.VISIBLE);
			
		}else{
			ll_voice.setVisibility(View.GONE);
		}
		
		WeixinReOrderBean reOrderBean = order.getReOrderBean();
		if( reOrderBean!= null ){
			// iscomfirm 0 marks a time change that is not yet confirmed. The bean's preordertime
			// then goes in the main time row, its ordertime goes in the pending row, and
			// bt_confirm_time lets the engineer accept the change.
			if(reOrderBean.getIscomfirm()==0){
				ll_preordertime.setVisibility(View.VISIBLE);
				tv_ordertime.setText(reOrderBean.getPreordertime());
				tv_preordertime.setText(reOrderBean.getOrdertime());
			}else{
				ll_preordertime.setVisibility(View.GONE);
				tv_ordertime.setText(orderRepair.getOrdertime());
			}
		}else{
			ll_preordertime.setVisibility(View.GONE);
			tv_ordertime.setText(orderRepair.getOrdertime());
		}
		// Pickup type 0 shows the self-delivery label, 1 shows the pickup label, and any other
		// value shows the to-be-decided label.
		switch (orderRepair.getPickuptype()) {
		case 0:
			tv_picktype.setText("自己送修");
			break;
		case 1:
			tv_picktype.setText("上门取件");
			break;
		default:
			tv_picktype.setText("待定");
			break;
		}
	}
	/**
	 * Popup for type 1 orders held by the current user. Redistribution uses request code 6 and
	 * sending back uses request code 4, and onActivityResult closes this screen when either
	 * returns its matching result code.
	 */
	private void showWXOrderMenu(View v) {
		PopupMenuCompat popupMenu=
		 new PopupMenuCompat(this,rig_iv);
		 popupMenu.inflate(R.menu.weixinordermenu);
		 popupMenu.show();
		 popupMenu.setOnMenuItemClickListener(new OnMenuItemClickListener() {
		 @Override
		 public boolean onMenuItemClick(MenuItem item) {
			switch (item.getItemId()) {
			case R.id.item_redistribution:
				Intent i_redis = new Intent(OrderDetailActivity.this,RedisEngineerActivity.class);
				i_redis.putExtra("order", order);
				startActivityForResult(i_redis, 6);
				break;
			
			case R.id.item_backtopublic:
				Intent i_backToPub = new Intent(OrderDetailActivity.this,SendBackOrderActivity.class);
				i_backToPub.putExtra("order", order);
				startActivityForResult(i_backToPub, 4);
				break;
			default:
				break;
			}
			// Returning true marks every item click as handled, including ids that match no case.
			return true;
		}
		 });
	}	
	@Override
	protected void initLocalDatas() {

	}

	@Override
	protected void initWebDatas() {
		// Loads the order from the server. The base class calls this hook; initViews has only
		// drawn the intent copy.
		updateOrder();
	}

	@Override
	protected void onProgressDialogCancel() {

	}
	/**
	 * Broadcasts both refresh actions, once for engineer orders and once for P orders, so that
	 * whichever list receivers are registered for them can reload after this screen changes an
	 * order.
	 */
	protected void sendRefreshAction() {
		Intent refreshAction = new Intent(
				"com.lantevel.kuaixiu.refreshdatas");
		sendBroadcast(refreshAction);
		
		Intent refreshAction_i = new Intent(
				"com.lantevel.kuaixiu.refreshpodatas");
		sendBroadcast(refreshAction_i);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Request 4 comes from sending the order back (rig_but or the popup), and request 6 from
		// redistribution. The matching result codes mean the order has left this engineer, so this
		// screen refreshes the lists, returns 5 to its caller and closes.
		if (requestCode == 4 && resultCode == 4) {
			sendRefreshAction();
			setResult(5);
			finish();
		}
		if (requestCode == 6 && resultCode == 6) {
			sendRefreshAction();
			setResult(5);
			finish();
		}
		// A step screen can report a changed final price with needcg 1. et_price must then parse
		// as a float; otherwise Float.parseFloat throws.
		if (data!=null && data.getIntExtra("needcg", 0)==1) {
			String et_price = data.getStringExtra("et_price");
			orderRepair.setEndprice(Float.parseFloat(et_price));
		}
		// Each finished step screen returns the next process state as its result code, which is
		// stored locally before the reload. Request 3 from appearance check returns 4, request 4
		// from the recurrence step returns 5, and request 7 from recovery returns 8. Requests 4
		// and 6 share codes with the close cases above, but only results 5 and 7 reach these
		// branches.
		if (requestCode == 2 && resultCode == 2) {
			orderRepair.setEngineerprocessstate(resultCode);
			updateOrder();
		} else if (requestCode == 3 && resultCode == 4) {
			orderRepair.setEngineerprocessstate(resultCode);
			updateOrder();
		} else if (requestCode == 4 && resultCode == 5) {
			orderRepair.setEngineerprocessstate(resultCode);
			updateOrder();
		} else if (requestCode == 5 && resultCode == 6) {
			orderRepair.setEngineerprocessstate(resultCode);
			updateOrder();
		} else if (requestCode == 6 && resultCode == 7) {
			orderRepair.setEngineerprocessstate(resultCode);
			updateOrder();
		} else if (requestCode == 7 && resultCode == 8) {
			orderRepair.setEngineerprocessstate(resultCode);
			updateOrder();
		}else if (requestCode == 5 && resultCode == 5) {
			finish();
		}
		// The base class sees every result after this activity's own handling.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Deletes a type 2 order by id. It is reached only from the right button that the state-1
	 * branch binds for the dispatching user.
	 */
	private void deletePOrder(String orderId) {
		showLoadingProgress("正在删除订单...", 1);
		BizRequest bizRequest = new BizRequest();
		bizRequest
				.setApiUrl("/kuaixiu/enginner/parse.do?method=deletePOrderByOrderId");
		bizRequest.addRequest("orderid", orderId);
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
					// Code 200 refreshes the lists and closes the screen, because the order no
					// longer exists. Codes 300 and 503 only show the server's message, and other
					// codes are ignored.
					case 200:
						Toast.makeText(OrderDetailActivity.this,
								success_message, Toast.LENGTH_SHORT).show();
						sendRefreshAction();
						finish();					
						break;
					case 300:
					case 503:
						Toast.makeText(OrderDetailActivity.this,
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

			@Override
			protected void onHttpFailed(int type, HttpErrorBean error) {
				dismissLoadingProgress();
				Toast.makeText(OrderDetailActivity.this,
						R.string.neterror, Toast.LENGTH_SHORT).show();
			}
		};

		asyncHttpHelper.loadHttpContent(bizRequest);
	}

	@Override
	public void onClick(View arg0) {
		// Empty header map created on each click and given to the accept and collect-device
		// requests.
		Map<String, String> headers = new HashMap<String, String>();
		switch (arg0.getId()) {
		// The first tap, and every tap while paused, calls playUrl on a new thread so the network
		// fetch stays off the UI thread. isplay flips before that thread has done any work.
		case R.id.iv_play:
			if(!isplay){
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						player.playUrl(orderRepair.getVoice_loc());
					}
				}).start();
				isplay = true;
			}else{
				player.pause();
				isplay = false;
			}
			break;
		// Retry path for the QR code. It is only reachable while iv_weixin is enabled, which
		// happens after a code-100 reply.
		case R.id.iv_weixin:
			getLl_Img();
			break;
		// Rebuilds the picker data on every tap. Both lists are cleared first so that repeated
		// taps do not add days twice.
		case R.id.ll_ordertime:
			options1Items.clear();
			options2Items.clear();
			ArrayList<String> array_hours = new ArrayList<String>();
			array_hours.add("9:00-11:00");
			array_hours.add("11:00-13:00");
			array_hours.add("13:00-15:00");
			array_hours.add("15:00-17:00");
			array_hours.add("17:00-19:00");
			ArrayList<String> array_hours1 = new ArrayList<String>();
			// the cases fall through so today only offers the slots still ahead
			switch (MyDateUtil.getCurrentHour()) {
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
				array_hours1.add("9:00-11:00");
			case 9:
			case 10:
				array_hours1.add("11:00-13:00");
			case 11:
			case 12:
				array_hours1.add("13:00-15:00");
			case 13:
			case 14:
				array_hours1.add("15:00-17:00");
			case 15:
			case 16:
				array_hours1.add("17:00-19:00");
				// Today is listed only in the falling-through cases, paired with the shortened
				// slot list, so the two lists stay the same length.
				options1Items.add(MyDateUtil.dayPlus(new Date(), 0));
				options2Items.add(array_hours1);
				for(int i_day=0;i_day<6;i_day++){
					options1Items.add(MyDateUtil.dayPlus(new Date(), i_day+1));
					options2Items.add(array_hours);	
				}
				break;
			// Late in the day, and at hour 0, today is skipped and the picker lists the next seven
			// days with all five slots.
			default:
				for(int i_day=0;i_day<7;i_day++){
					options1Items.add(MyDateUtil.dayPlus(new Date(), i_day+1));
					options2Items.add(array_hours);	
				}
				break;
			}
			// The linked flag makes the slot column follow the chosen day. options2Items must have
			// one entry per day in options1Items.
			pvOptions.setPicker(options1Items, options2Items, true);
			pvOptions.setTitle("选择预约时间");
			pvOptions.setCyclic(false);
			pvOptions.setSelectOptions(0, 0);
			pvOptions.show();
			break;
		// Asks for confirmation before accepting the customer's new time. Only the positive button
		// sends confirmOrderTime.
		case R.id.bt_confirm_time:
			AlertDialog.Builder alert_refuse = new AlertDialog.Builder(this);
			alert_refuse
					.setTitle("提示")
					.setIcon(android.R.drawable.ic_dialog_info)
					.setMessage(
							"您确认同意客户变更的时间？")
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							})
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									confirmOrderTime(orderRepair.getOrderId());
								}
							}).create();
			alert_refuse.show();
			break;
		case R.id.tv_contactaddress:
			Intent i_map = new Intent(this, MapActivity.class);
			// Hands the repair record to the map screen, which relies on it being Serializable.
			i_map.putExtra("order", orderRepair);
			startActivity(i_map);
			break;
		// Accepts or confirms the order. A type 1 order in state 0 or 1 uses orderGet and sends
		// its state; a type 1 order in any later state uses orderConfirm; a type 2 order uses
		// pOrderConfirm. For any other type no URL is set. Action code 2 marks this step.
		case R.id.bt_accept:
			showLoadingProgress("正在请求服务器...", 1);
			BizRequest bizRequest = new BizRequest();
			if (order.getType() == 1) {
				if (orderRepair.getState() == 0 || orderRepair.getState() == 1) {
					bizRequest
							.setApiUrl("/kuaixiu/enginner/parse.do?method=orderGet");
					bizRequest.addRequest("state", orderRepair.getState());
				} else {
					bizRequest
							.setApiUrl("/kuaixiu/enginner/parse.do?method=orderConfirm");
				}
				
			} else if (order.getType() == 2) {
				bizRequest
						.setApiUrl("/kuaixiu/enginner/parse.do?method=pOrderConfirm");
			}
			bizRequest.addRequest("engineerId", sp.getString("userid", ""));
			bizRequest.addRequest("orderid", orderRepair.getOrderId());
			bizRequest.addRequest("userid", orderRepair.getUserid());
			// When the order has no service id, the engineer's bound site id is sent, which needs
			// userInfo to be non-null.
			bizRequest.addRequest("serviceId",StrUtils.isStrNull(orderRepair.getServiceid())?String.valueOf(userInfo.getBindSiteId()):orderRepair.getServiceid());
			bizRequest.addRequest("action", 2);
			bizRequest.addRequest("desc", "");
			bizRequest.setNeedJsonRequest(false);
			bizRequest.setHeaders(headers);
			asyncHttpHelper = new AsyncHttpHelper() {

				@Override
				protected void onHttpSucceed(int type, JSONObject json) {
					dismissLoadingProgress();
					try {
						int success_code = json.getInt("success_code");
						String success_message = json.getString("success_message");
						switch (success_code) {
						// On 200 the order is marked locally as held by this engineer in process
						// state 2, then reloaded from the server, and the lists are told to
						// refresh.
						case 200:
							orderRepair.setState(2);
							orderRepair.setEngineerid(userInfo.getId());
							orderRepair.setEngineerprocessstate(2);
							updateOrder();	
							sendRefreshAction();
							break;

						default:
							Toast.makeText(OrderDetailActivity.this,
									success_message, Toast.LENGTH_SHORT).show();
							break;
						}
					} catch (Exception e) {
						// A reply without the expected keys counts as a network exception.
						Toast.makeText(OrderDetailActivity.this,R.string.netexception, Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				}

				@Override
				protected void onHttpLoding(Integer... values) {

				}

				@Override
				protected void onHttpFailed(int type, HttpErrorBean error) {
					dismissLoadingProgress();
					Toast.makeText(OrderDetailActivity.this,
							R.string.neterror, Toast.LENGTH_SHORT).show();
				}

			};
			asyncHttpHelper.loadHttpContent(bizRequest);
			break;
		// Reports that the device has been collected, with action code 3. Type 1 and type 2 orders
		// use their own confirm endpoints.
		case R.id.bt_getdevice:
			showLoadingProgress("正在通知服务器...", 1);
			BizRequest bizRequest_get = new BizRequest();
			if (order.getType() == 1) {
				bizRequest_get
						.setApiUrl("/kuaixiu/enginner/parse.do?method=orderConfirm");
			} else if (order.getType() == 2) {
				bizRequest_get
						.setApiUrl("/kuaixiu/enginner/parse.do?method=pOrderConfirm");
			}
			bizRequest_get.addRequest("engineerId",
					sp.getString("userid", ""));
			bizRequest_get.addRequest("orderid", orderRepair.getOrderId());
			bizRequest_get.addRequest("action", 3);
			bizRequest_get.setNeedJsonRequest(false);
			bizRequest_get.setHeaders(headers);
			asyncHttpHelper = new AsyncHttpHelper() {

				@Override
				protected void onHttpSucceed(int type, JSONObject json) {
					dismissLoadingProgress();
					try {
						int success_code = json.getInt("success_code");
						switch (success_code) {
						case 200:
							// On success the process moves to 3, so the next redraw offers the
							// appearance check.
							orderRepair.setEngineerprocessstate(3);
							updateOrder();
							sendRefreshAction();
							break;

						default:
							Toast.makeText(OrderDetailActivity.this,
									json.getString("success_message"),
									Toast.LENGTH_SHORT).show();
							break;
						}
					} catch (Exception e) {
						Toast.makeText(OrderDetailActivity.this,
								R.string.netexception, Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				}

				@Override
				protected void onHttpLoding(Integer... values) {

				}

				@Override
				protected void onHttpFailed(int type, HttpErrorBean error) {
					dismissLoadingProgress();
					Toast.makeText(OrderDetailActivity.this,
							R.string.neterror, Toast.LENGTH_SHORT).show();
				}
			};
			asyncHttpHelper.loadHttpContent(bizRequest_get);
			break;
		// Appearance check screen, with process 4 and request 3. onActivityResult expects result 4
		// back.
		case R.id.bt_checkappear:
			Intent i2 = new Intent(OrderDetailActivity.this,
					DetailProcessActivity.class);
			i2.putExtra("orderid", orderRepair.getOrderId());
			i2.putExtra("process", 4);
			// When the final price is null, String.valueOf receives it as an Object and puts the
			// text "null" in the extra.
			i2.putExtra("endprice", String.valueOf(orderRepair.getEndprice()));
			startActivityForResult(i2, 3);
			break;
		// Recurrence step, with process 5 and request 4. Result 5 is the next state; result 4 on
		// this request code closes the screen, as for a send-back.
		case R.id.bt_recurrence:
			Intent i3 = new Intent(OrderDetailActivity.this,
					DetailProcessActivity.class);
			i3.putExtra("orderid", order.getOrderRepair().getOrderId());
			i3.putExtra("process", 5);
			i3.putExtra("endprice", String.valueOf(order.getOrderRepair().getEndprice()));
			startActivityForResult(i3, 4);
			break;
		// Recovery step, with process 8 and request 7. The replace and test checkbox states go
		// along to the step screen.
		case R.id.bt_recovery:
			Intent i6 = new Intent(OrderDetailActivity.this,
					DetailProcessActivity.class);
			i6.putExtra("orderid", order.getOrderRepair().getOrderId());
			i6.putExtra("process", 8);
			i6.putExtra("endprice", String.valueOf(order.getOrderRepair().getEndprice()));
			boolean isReplace = ck_replace.isChecked();
			boolean isTest = ck_test.isChecked();
			i6.putExtra("isReplace",isReplace );
			i6.putExtra("isTest", isTest);
			startActivityForResult(i6, 7);
			break;
		// Confirms the repair is done. Type 1 orders use repairConfirm and type 2 orders use
		// prepairConfirm; both send the engineer id, the order id and the ordering user's id.
		case R.id.bt_makesure:
			showLoadingProgress("正在请求服务器....", 1);
			BizRequest bizRequest_sure = new BizRequest();
			if (order.getType() == 1) {
				bizRequest_sure
						.setApiUrl("/kuaixiu/enginner/parse.do?method=repairConfirm");
			}
			else if(order.getType() == 2){
				bizRequest_sure
				.setApiUrl("/kuaixiu/enginner/parse.do?method=prepairConfirm");
			}
			bizRequest_sure.addRequest("userid", sp.getString("userid", ""));
			bizRequest_sure.addRequest("orderid", orderRepair.getOrderId());
			bizRequest_sure.addRequest("orderuserid", orderRepair.getUserid());
			bizRequest_sure.setNeedJsonRequest(false);
			asyncHttpHelper = new AsyncHttpHelper() {

				@Override
				protected void onHttpSucceed(int type, JSONObject json) {
					dismissLoadingProgress();
					try {
						int success_code = json.getInt("success_code");
						String success_message = json
								.getString("success_message");
						switch (success_code) {
						case 100:
							Toast.makeText(OrderDetailActivity.this,
									success_message, Toast.LENGTH_SHORT).show();
							break;
						case 200:
							// On 200 the process becomes 9 before the reload. For type 2 orders,
							// that state makes initWebViews fetch the QR code.
							orderRepair.setEngineerprocessstate(9);
							sendRefreshAction();
							updateOrder();
							Toast.makeText(OrderDetailActivity.this,
									"确认成功...", Toast.LENGTH_SHORT).show();

							break;

						default:
							break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				protected void onHttpLoding(Integer... values) {

				}

				@Override
				protected void onHttpFailed(int type, HttpErrorBean error) {
					Toast.makeText(OrderDetailActivity.this, R.string.neterror, Toast.LENGTH_SHORT)
							.show();
					dismissLoadingProgress();
				}
			};
			asyncHttpHelper.loadHttpContent(bizRequest_sure);
			break;
			
		// Agrees to the customer's cancellation, which is offered while the process state is -1.
		// On 200 the lists refresh and the screen closes.
		case R.id.bt_agreecancel:
			showLoadingProgress("正在请求服务器....", 1);
			BizRequest bizRequest_cancel = new BizRequest();
			bizRequest_cancel
					.setApiUrl("/kuaixiu/enginner/parse.do?method=agreeCancel");
			
			bizRequest_cancel.addRequest("userid", sp.getString("userid", ""));
			bizRequest_cancel.addRequest("orderid", orderRepair.getOrderId());
			bizRequest_cancel.addRequest("orderuserid", orderRepair.getUserid());
			bizRequest_cancel.setNeedJsonRequest(false);
			asyncHttpHelper = new AsyncHttpHelper() {

				@Override
				protected void onHttpSucceed(int type, JSONObject json) {
					dismissLoadingProgress();
					try {
						int success_code = json.getInt("success_code");
						String success_message = json
								.getString("success_message");
						switch (success_code) {
						case 100:
							Toast.makeText(OrderDetailActivity.this,
									success_message, Toast.LENGTH_SHORT).show();
							break;
						case 200:
							sendRefreshAction();
							Toast.makeText(OrderDetailActivity.this,
									"同意撤单成功...", Toast.LENGTH_SHORT).show();
							finish();
							break;

						default:
							break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				protected void onHttpLoding(Integer... values) {

				}

				@Override
				protected void onHttpFailed(int type, HttpErrorBean error) {
					Toast.makeText(OrderDetailActivity.this, R.string.neterror, Toast.LENGTH_SHORT)
							.show();
					dismissLoadingProgress();
				}
			};
			asyncHttpHelper.loadHttpContent(bizRequest_cancel);
			break;
		// Confirms receipt of payment, offered in states 3 to 5 when the pay info shows paytype 0
		// and not yet paid. On success the lists refresh and the screen closes.
		case R.id.bt_getpay:
			showLoadingProgress("正在请求服务器....", 1);
			BizRequest bizRequest_pay = new BizRequest();
			bizRequest_pay
					.setApiUrl("/kuaixiu/enginner/parse.do?method=getPay");
			
			bizRequest_pay.addRequest("userid", sp.getString("userid", ""));
			bizRequest_pay.addRequest("orderid", orderRepair.getOrderId());
			bizRequest_pay.setNeedJsonRequest(false);
			asyncHttpHelper = new AsyncHttpHelper() {

				@Override
				protected void onHttpSucceed(int type, JSONObject json) {
					dismissLoadingProgress();
					try {
						int success_code = json.getInt("success_code");
						String success_message = json
								.getString("success_message");
						switch (success_code) {
						case 100:
							Toast.makeText(OrderDetailActivity.this,
									success_message, Toast.LENGTH_SHORT).show();
							break;
						case 200:
							sendRefreshAction();
							Toast.makeText(OrderDetailActivity.this,
									"确认收款成功...", Toast.LENGTH_SHORT).show();
							finish();							
							break;

						default:
							break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				protected void onHttpLoding(Integer... values) {

				}

				@Override
				protected void onHttpFailed(int type, HttpErrorBean error) {
					Toast.makeText(OrderDetailActivity.this, R.string.neterror, Toast.LENGTH_SHORT)
							.show();
					dismissLoadingProgress();
				}
			};
			asyncHttpHelper.loadHttpContent(bizRequest_pay);
			break;
		case R.id.left_but:
			finish();
			break;
		// Reached only while rig_but still has this activity as its listener. initWebViews
		// replaces that listener for delete and redistribution.
		case R.id.rig_but:
			Intent i = new Intent(OrderDetailActivity.this,
					SendBackOrderActivity.class);
			i.putExtra("order", order);
			startActivityForResult(i, 4);
			break;
			
		default:
			break;
		}

	}

	/**
	 * Confirms the pending time change by order id. On 200 it reloads, so the pending row
	 * disappears once the server marks the change confirmed; codes 300 and 503 show the server's
	 * message.
	 */
	private void confirmOrderTime(String orderId) {
		showLoadingProgress("正在确认变更时间...", 1);
		BizRequest bizRequest = new BizRequest();
		bizRequest
				.setApiUrl("/kuaixiu/enginner/parse.do?method=confirmOrdertime");
		bizRequest.addRequest("orderid", orderId);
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
						Toast.makeText(OrderDetailActivity.this,
								success_message, Toast.LENGTH_SHORT).show();
						updateOrder();
						break;
					case 300:
					case 503:
						Toast.makeText(OrderDetailActivity.this,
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

			@Override
			protected void onHttpFailed(int type, HttpErrorBean error) {
				dismissLoadingProgress();
				Toast.makeText(OrderDetailActivity.this,
						R.string.neterror, Toast.LENGTH_SHORT).show();
			}
		};

		asyncHttpHelper.loadHttpContent(bizRequest);
	}
	/**
	 * Sends a new visit time chosen in the picker, together with the order's current state and the
	 * engineer id. On 200 it reloads the order to show the new time.
	 */
	private void resetOrdertime(String orderId,String ordertime,int state) {
		showLoadingProgress("正在修改预约时间...", 1);
		BizRequest bizRequest = new BizRequest();
		bizRequest
				.setApiUrl("/kuaixiu/enginner/parse.do?method=resetOrderTime");
		bizRequest.addRequest("orderid", orderId);
		bizRequest.addRequest("ordertime", ordertime);
		// The state is passed through from orderRepair when the handler gets the message.
		bizRequest.addRequest("state", state);
		bizRequest.addRequest("engineerid", sp.getString("userid",""));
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
						Toast.makeText(OrderDetailActivity.this,
								success_message, Toast.LENGTH_SHORT).show();
						updateOrder();
						break;
					case 300:
					case 503:
						Toast.makeText(OrderDetailActivity.this,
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

			@Override
			protected void onHttpFailed(int type, HttpErrorBean error) {
				dismissLoadingProgress();
				Toast.makeText(OrderDetailActivity.this,
						R.string.neterror, Toast.LENGTH_SHORT).show();
			}
		};

		asyncHttpHelper.loadHttpContent(bizRequest);
	}
	
	/**
	 * The picker and its two column lists. Index i of options2Items holds the slot list for the
	 * day at index i of options1Items.
	 */
	OptionsPickerView pvOptions;
	private ArrayList<String> options1Items = new ArrayList<String>();
	private ArrayList<ArrayList<String>> options2Items = new ArrayList<ArrayList<String>>();
	

	/**
	 * Receives the picker's choice as message 0, with the text under the key mesg, and starts
	 * resetOrdertime for the current order. Other message codes are ignored.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Bundle bundle;
			String tx;
			bundle = msg.getData();
			switch (msg.what) {
			case 0:
				tx = bundle.getString("mesg");
				// Case 0 falls into default, which only breaks, so nothing else runs.
				resetOrdertime(orderRepair.getOrderId(),tx,orderRepair.getState());
			default:
				break;
			}
			super.handleMessage(msg);
		}

	};
	/**
	 * Stops and drops the player before the activity goes away, so playback does not outlive the
	 * screen.
	 */
	@Override
	protected void onDestroy() {
		if(player!=null){
			player.stop();
			player = null;
		}
		super.onDestroy();
	}
	
	
}

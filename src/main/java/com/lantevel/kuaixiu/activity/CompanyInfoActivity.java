/*
 * Shows the details of the site the current engineer is bound to, and lets the user unbind from it
 * or open the binding screen to switch to another. initLocalDatas looks up the locally stored
 * SiteUserInfo by the saved user id and passes its bound site id to getCompanyInfo, whose response
 * fills the views through initWebViews. unbind posts the user id to the server and, on success,
 * replaces the stored user record and preferences, opens BindCompanyActivity, broadcasts the
 * refresh action and finishes. The refreshuserinfo receiver, registered in onCreate and
 * unregistered in onDestroy, closes this screen whenever that refresh broadcast arrives. Both
 * requests share the asyncHttpHelper field, so a cancelled progress dialog stops whichever request
 * started last.
 */
package com.lantevel.kuaixiu.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lantevel.kuaixiu.R;
import com.lantevel.kuaixiu.activity.base.BaseSherlockActivity;
import com.lantevel.kuaixiu.bean.SiteUserInfo;
import com.lantevel.kuaixiu.bean.WeixinServiceInfo;
import com.lantevel.kuaixiu.db.utils.FinalDb;
import com.lantevel.kuaixiu.utils.DBUtils;
import com.lantevel.kuaixiu.utils.common.net.AsyncHttpHelper;
import com.lantevel.kuaixiu.utils.common.net.BizRequest;
import com.lantevel.kuaixiu.utils.common.net.HttpErrorBean;
import com.lantevel.kuaixiu.utils.common.net.ImageDownloader;

import java.util.List;

import org.json.JSONObject;

/**
 * 解绑商家..
 */
public class CompanyInfoActivity extends BaseSherlockActivity implements View.OnClickListener {

    private Button btn_unbind; // 解绑
    private TextView tv_companyname, tv_address, tv_desc, tv_manage, tv_tel;

    /**
     * Read from preferences in onCreate and used by unbind for both the local lookup and the
     * request parameter.
     */
    private String userid; // 用户ID
    private SiteUserInfo userInfo;
    /**
     * Each of getCompanyInfo and unbind replaces this with a new helper, so it always refers to
     * the most recent request.
     */
    private AsyncHttpHelper asyncHttpHelper;

    /**
     * Container that receives one inflated ImageView per non-empty image URL of the site.
     */
    private LinearLayout linearLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.Theme_My);
        setContentView(R.layout.activity_companyinfo);
        // The same action string is sent by sendRefreshAction, so this activity's own broadcast
        // after a successful unbind also reaches this receiver.
        IntentFilter filter = new IntentFilter("com.lantevel.kuaixiu.freshuserinfo");
        registerReceiver(refreshuserinfo, filter);
        super.onCreate(savedInstanceState);
        // Assigned only after super.onCreate returns; initLocalDatas reads the same preference key
        // into its own local variable instead of this field.
        userid = sp.getString("userid", "");
    }

    @Override
    protected void findViews() {
        tv_companyname = (TextView) findViewById(R.id.tv_companyname);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_desc = (TextView) findViewById(R.id.tv_desc);
        tv_manage = (TextView) findViewById(R.id.tv_manage);
        tv_tel = (TextView) findViewById(R.id.tv_tel);

        linearLayout = (LinearLayout) findViewById(R.id.linear);

        btn_unbind = (Button) findViewById(R.id.btn_unbind);
    }

    @Override
    protected void initViews() {
        tv_title.setText("企业信息");
        // The right title button acts as the switch-binding action and opens BindCompanyActivity
        // from onClick.
        rig_but.setVisibility(View.VISIBLE);
        rig_but.setBackgroundResource(R.drawable.btn_titlemenu_text);
        rig_but.setText("换绑");
        left_but.setOnClickListener(this);
        rig_but.setOnClickListener(this);
        btn_unbind.setOnClickListener(this);
    }

    protected void initWebViews(WeixinServiceInfo info) {
        tv_companyname.setText(info.getServicename());
        tv_address.setText(info.getAddress());
        tv_manage.setText(info.getBusinessrange());
        tv_tel.setText(info.getTel());
        tv_desc.setText(info.getDes());
        if (!"".equals(info.getImage1_entity())) {
            // Inflating with the container as parent but without attaching gives the view the
            // container's layout params; addView then attaches it. With image1 and image3 set and
            // image2 empty, two views are appended in that order.
            ImageView imageView = (ImageView) LayoutInflater.from(this).inflate(
                    R.layout.choose_imageview, linearLayout, false);
            linearLayout.addView(imageView);
            // The downloader fills the view after it is already in the layout, so the image
            // appears once its download completes.
            ImageDownloader
                    .getDefaultImageDownloader()
                    .downloadImage(
                            info.getImage1_entity(),
                            imageView);
        }
        if (!"".equals(info.getImage2_entity())) {
            ImageView imageView = (ImageView) LayoutInflater.from(this).inflate(
                    R.layout.choose_imageview, linearLayout, false);
            linearLayout.addView(imageView);
            ImageDownloader
                    .getDefaultImageDownloader()
                    .downloadImage(
                            info.getImage2_entity(),
                            imageView);
        }
        if (!"".equals(info.getImage3_entity())) {
            ImageView imageView = (ImageView) LayoutInflater.from(this).inflate(
                    R.layout.choose_imageview, linearLayout, false);
            linearLayout.addView(imageView);
            ImageDownloader
                    .getDefaultImageDownloader()
                    .downloadImage(
                            info.getImage3_entity(),
                            imageView);
        }
    }

    @Override
    protected void initLocalDatas() {
        String userid = sp.getString("userid", "");
        FinalDb db = DBUtils.getInstance(this.getApplicationContext());
        // Takes the first local row whose id matches the saved user id; if there is none, no
        // request is made and the views keep their layout defaults.
        List<SiteUserInfo> users = db.findAllByWhere(SiteUserInfo.class, "id=" + userid);
        if (users != null && users.size() > 0) {
            // The bound site id is sent as a string in the companyid parameter.
            getCompanyInfo(String.valueOf(users.get(0).getBindSiteId()));
        }
    }

    @Override
    protected void initWebDatas() {

    }

    @Override
    protected void onProgressDialogCancel() {
        // Stops the request started last by getCompanyInfo or unbind when the user cancels the
        // progress dialog.
        asyncHttpHelper.breakHttpTask();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_unbind: // 确认解绑
                unbind();
                break;
            case R.id.left_but:
                this.finish();
                break;
            case R.id.rig_but:
                Intent i = new Intent(this, BindCompanyActivity.class);
                startActivity(i);
                break;
        }
    }

    /**
     * 解绑
     */
    private void unbind() {
        // The dialog is shown before the local lookup, so both the request callbacks and the
        // no-user branch below dismiss it.
        showLoadingProgress("正在解绑", 1);
        FinalDb db = DBUtils.getInstance(this);
        List<SiteUserInfo> users = db.findAllByWhere(SiteUserInfo.class, "id=" + userid);
        if (users != null && users.size() > 0) {
            userInfo = users.get(0);
            BizRequest bizRequest = new BizRequest();
            // The id is sent as a plain form parameter rather than a JSON body.
            bizRequest.setApiUrl("/kuaixiu/enginner/parse.do?method=unBindShop");
            bizRequest.addRequest("id", userid);
            bizRequest.setNeedJsonRequest(false);
            asyncHttpHelper = new AsyncHttpHelper() {

                @Override
                protected void onHttpSucceed(int type, JSONObject json) {
                    dismissLoadingProgress();
                    try {
                        // "200" means success with the new user object in success_message, and
                        // "100" means success_message holds an error text; any other code only
                        // dismisses the dialog with no message.
                        String success_code = json.getString("success_code");
                        if (success_code.equals("200")) {
                            String beanuser_str = json.getJSONObject("success_message").toString();
                            SiteUserInfo beanUserInfo = JSON.parseObject(beanuser_str, SiteUserInfo.class);
                            // The server's returned id and phone replace the stored login values;
                            // commit writes them before the database update below.
                            et_sp.putString("userid", String.valueOf(beanUserInfo.getId()));
                            et_sp.putString("useraccount", String.valueOf(beanUserInfo.getPhone()));
                            et_sp.commit();
                            FinalDb db = DBUtils.getInstance(CompanyInfoActivity.this);
                            // Any existing row with the same id is deleted before saving, so the
                            // table keeps a single record for this user.
                            List<SiteUserInfo> users = db.findAllByWhere(SiteUserInfo.class, "id=" + beanUserInfo.getId());
                            if (users != null && users.size() > 0) {
                                db.deleteByWhere(SiteUserInfo.class, "id=" + beanUserInfo.getId());
                            }
                            db.save(beanUserInfo);

                            // 在成功之后跳转到公司绑定界面
                            Intent i = new Intent(CompanyInfoActivity.this, BindCompanyActivity.class);
                            startActivity(i);
                            sendRefreshAction();
                            finish();
                        } else if (success_code.equals("100")) {
                            String erro_message = json.getString("success_message");
                            Toast.makeText(CompanyInfoActivity.this, erro_message, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(CompanyInfoActivity.this, R.string.netexception, Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }

                @Override
                protected void onHttpLoding(Integer... values) {
                }

                @Override
                protected void onHttpFailed(int type, HttpErrorBean error) {
                    dismissLoadingProgress();
                    // Transport-level failures show a generic network error and leave the current
                    // binding unchanged.
                    Toast.makeText(CompanyInfoActivity.this, R.string.neterror, Toast.LENGTH_SHORT).show();
                }
            };
            asyncHttpHelper.loadHttpContent(bizRequest);
        } else {
            // No local record exists for the saved id, so the request is skipped and the user sees
            // the damaged-user-info message.
            dismissLoadingProgress();
            Toast.makeText(this, this.getResources().getString(R.string.userinfodamage),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 发送数据刷新广播
     */
    protected void sendRefreshAction() {
        // Every registered receiver for this action, including this activity's, reacts; here that
        // means the screen finishes.
        Intent refreshAction = new Intent("com.lantevel.kuaixiu.freshuserinfo");
        sendBroadcast(refreshAction);
    }


    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate; the receiver is unregistered before the base
        // class tears down.
        unregisterReceiver(refreshuserinfo);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    protected BroadcastReceiver refreshuserinfo = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any refresh broadcast, from this screen or elsewhere, closes the screen so outdated
            // company details are not left visible.
            CompanyInfoActivity.this.finish();
        }
    };

    /**
     * 显示企业信息
     *
     * @param companyid
     */
    private void getCompanyInfo(String companyid) {
        // The progress dialog stays up until either callback dismisses it or the user cancels,
        // which calls onProgressDialogCancel.
        showLoadingProgress("正在登录", 1);

        BizRequest bizRequest = new BizRequest();
        bizRequest.setApiUrl("/kuaixiu/enginner/parse.do?method=getSiteInfoById");
        // The site id obtained in initLocalDatas is sent in the companyid form field.
        bizRequest.addRequest("companyid", companyid);
        bizRequest.setNeedJsonRequest(false);
        asyncHttpHelper = new AsyncHttpHelper() {

            @Override
            protected void onHttpSucceed(int type, JSONObject json) {
                dismissLoadingProgress();
                try {
                    String success_code = json.getString("success_code");
                    if (success_code.equals("200")) {
                        String companyInfoStr = json.getJSONObject("success_message").toString();
                        // On code "200" the success_message object is mapped onto
                        // WeixinServiceInfo and handed to initWebViews to fill the text fields and
                        // images.
                        WeixinServiceInfo info = JSON.parseObject(companyInfoStr, WeixinServiceInfo.class);

                        initWebViews(info);
                    } else if (success_code.equals("100")) {
                        // On code "100" success_message is a plain error string rather than an
                        // object, so it is read with getString and shown as-is.
                        String erro_message = json.getString("success_message");
                        Toast.makeText(CompanyInfoActivity.this, erro_message, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(CompanyInfoActivity.this, R.string.netexception, Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }

            @Override
            protected void onHttpLoding(Integer... values) {

            }

            @Override
            protected void onHttpFailed(int type, HttpErrorBean error) {
                dismissLoadingProgress();
                Toast.makeText(CompanyInfoActivity.this, R.string.neterror, Toast.LENGTH_SHORT).show();
            }
        };
        asyncHttpHelper.loadHttpContent(bizRequest);
    }
}

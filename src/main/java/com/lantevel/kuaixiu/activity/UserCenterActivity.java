/*
 * Screen titled 企业信息 whose left button closes it and whose login routine posts to the login path.
 * A success_code of 200 saves the returned user's id and phone in the shared preferences, replaces
 * that user's row in the local database and opens MainActivity; a code of 100 shows the server's
 * message instead. The HTTP helper is kept in a field so that cancelling the loading dialog can
 * stop the request in flight.
 */
package com.lantevel.kuaixiu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lantevel.kuaixiu.R;
import com.lantevel.kuaixiu.activity.base.BaseSherlockActivity;
import com.lantevel.kuaixiu.bean.SiteUserInfo;
import com.lantevel.kuaixiu.db.utils.FinalDb;
import com.lantevel.kuaixiu.utils.DBUtils;
import com.lantevel.kuaixiu.utils.common.CommonCheckUtils;
import com.lantevel.kuaixiu.utils.common.net.AsyncHttpHelper;
import com.lantevel.kuaixiu.utils.common.net.BizRequest;
import com.lantevel.kuaixiu.utils.common.net.HttpErrorBean;

import java.util.List;

import org.json.JSONObject;

/**
 * 登录
 *
 */

public class UserCenterActivity extends BaseSherlockActivity implements View.OnClickListener {
    /**
     * Assigned anew each time login runs; onProgressDialogCancel stops whatever request this
     * currently holds.
     */
    private AsyncHttpHelper asyncHttpHelper;
    private CommonCheckUtils commCheck = new CommonCheckUtils(this);
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.Theme_My);
        setContentView(R.layout.activity_login);
        super.onCreate(savedInstanceState);


    }

    @Override
    protected void findViews() {

    }

    @Override
    protected void initViews() {
            // The right button gets its background and 注销 text but is then hidden, so it never
            // shows on this screen.
            rig_but.setBackgroundResource(R.drawable.btn_titlemenu_text);
            rig_but.setText("注销");
            tv_title.setText("企业信息");
            rig_but.setVisibility(View.GONE);
            left_but.setOnClickListener(this);

    }

    @Override
    protected void initLocalDatas() {

    }

    @Override
    protected void initWebDatas() {

    }

    @Override
    protected void onProgressDialogCancel() {
        asyncHttpHelper.breakHttpTask();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.left_but:
                finish();
                break;
        }

    }

    private void login() {

        // The loading dialog uses the 正在登录 message and type 1; each callback below dismisses it
        // first, whatever the result.
        showLoadingProgress("正在登录", 1);

        BizRequest br = new BizRequest();
        br.setApiUrl("/kuaixiu/enginner/parse.do?method=login");
        br.setNeedJsonRequest(false);


        asyncHttpHelper = new AsyncHttpHelper() {

            @Override
            protected void onHttpSucceed(int type, JSONObject json) {

                dismissLoadingProgress();

                try {
                    // The int code is turned into a string, so 200 becomes "200"; a missing or
                    // non-numeric field throws into the catch below, and codes other than 200 and
                    // 100 show nothing.
                    String success_code = String.valueOf(json.getInt("success_code"));
                    if (success_code.equals("200")) {
                        //获取用户的基本信息
                        String beanuser_str = json.getJSONObject("success_message").toString();
                        SiteUserInfo beanUserInfo = JSON.parseObject(beanuser_str, SiteUserInfo.class);

                        //传递信息到下个页面登录标识
                        et_sp.putString("userid", String.valueOf(beanUserInfo.getId()));
                        et_sp.putString("useraccount", String.valueOf(beanUserInfo.getPhone()));
                        // commit writes both keys synchronously before the next screen starts.
                        et_sp.commit();
                        //存放单条数据
                        FinalDb db = DBUtils.getInstance(getApplicationContext());
                        // Any row with the same id is deleted before save, so the table keeps one
                        // row per user and a later first-row lookup by id, as in TrueNameActivity,
                        // sees the fresh data.
                        List<SiteUserInfo> users = db.findAllByWhere(SiteUserInfo.class, "id=" + beanUserInfo.getId());
                        if (users != null && users.size() > 0) {
                            db.deleteByWhere(SiteUserInfo.class, "id=" + beanUserInfo.getId());
                        }
                        db.save(beanUserInfo);


                        Intent i_usercenter = new Intent(UserCenterActivity.this, MainActivity.class);
                        startActivity(i_usercenter);
                        // Finishing here removes this screen from the back stack, so going back
                        // from MainActivity does not return to it.
                        finish();
                    } else if (success_code.equals("100") ){
                        Toast.makeText(UserCenterActivity.this, json.getString("success_message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // Parse, key and database errors inside the block all end here with the
                    // netexception message.
                    Toast.makeText(UserCenterActivity.this, R.string.netexception, Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }

            }

            @Override
            protected void onHttpFailed(int type, HttpErrorBean error) {
                // A failed request also closes the dialog, then shows the neterror message.
                dismissLoadingProgress();
                Toast.makeText(UserCenterActivity.this, R.string.neterror, Toast.LENGTH_SHORT).show();
            }

            @Override
            protected void onHttpLoding(Integer... values) {

            }
        };

        asyncHttpHelper.loadHttpContent(br);

    }


}

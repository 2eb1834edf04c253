/*
 * Lets a user reset a password by phone number in two server calls. First, btn_code asks the
 * server to send a code. On success it starts the ThreadButton countdown and clears buttonOn,
 * which blocks further requests until a "button_second" broadcast carries the text "获取验证码" again.
 * Then regist_btn validates the code and the two password fields and posts resetpwd. On success it
 * stores the returned user in preferences and the local database and opens MainActivity. Back and
 * the left button both return to LoginActivity, and onDestroy stops the countdown and unregisters
 * the receiver.
 */
package com.lantevel.kuaixiu.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lantevel.kuaixiu.R;
import com.lantevel.kuaixiu.activity.base.BaseSherlockActivity;
import com.lantevel.kuaixiu.bean.SiteUserInfo;
import com.lantevel.kuaixiu.db.utils.FinalDb;
import com.lantevel.kuaixiu.utils.DBUtils;
import com.lantevel.kuaixiu.utils.common.net.AsyncHttpHelper;
import com.lantevel.kuaixiu.utils.common.net.BizRequest;
import com.lantevel.kuaixiu.utils.common.net.HttpErrorBean;
import com.lantevel.kuaixiu.utils.common.net.ThreadButton;

import java.util.List;

import org.json.JSONObject;

public class ResetPasswordActivity extends BaseSherlockActivity implements View.OnClickListener {

    private Button btn_code;
    private Button regist_btn;
    private EditText regist_phone;
    private EditText regist_code;
    private EditText regist_password;
    private EditText regist_spassword;
    /**
     * Drives the code-button countdown; started after a successful code request and stopped in
     * onDestroy.
     */
    private ThreadButton tb;
    private AsyncHttpHelper asyncHttpHelper;

    /**
     * Gates code requests: true when a new code may be requested, false while a countdown is
     * running.
     */
    private boolean buttonOn = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setTheme(R.style.Theme_My);
        setContentView(R.layout.activity_reset_password);

        super.onCreate(savedInstanceState);

        //显示按钮上计时的注册广播
        IntentFilter myFilter = new IntentFilter();
        myFilter.addAction("button_second");
        // Registered for this activity's lifetime and paired with unregisterReceiver in onDestroy.
        registerReceiver(myBroadcastReceiver, myFilter);
    }

    /**
     * 接收倒计时广播，更新获取验证码按钮上的文字，倒计时结束后按钮重新可用.
     */
    private BroadcastReceiver myBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(
                Context context,
                Intent intent) {

            if (intent.getAction().equals(
                    "button_second"
            )) {
                // The "no" extra is shown as the button label each tick, so the countdown text
                // comes entirely from the broadcast.
                String no = intent.getStringExtra("no");
                btn_code.setText(no);

                // Only the reset label re-enables requests. Any other label, such as a
                // remaining-seconds value, leaves buttonOn false.
                if (intent.getStringExtra("no").equals("获取验证码")) {
                    buttonOn = true;
                }
            }

        }
    };

    @Override
    protected void findViews() {

        regist_phone = (EditText) findViewById(R.id.regist_tel);
        regist_code = (EditText) findViewById(R.id.regist_code);
        regist_btn = (Button) findViewById(R.id.regist_btn);
        btn_code = (Button) findViewById(R.id.btn_code);
        // Built with the application context rather than this activity.
        tb = new ThreadButton(getApplicationContext());
        regist_spassword = (EditText) findViewById(R.id.regist_spassword);
        regist_password = (EditText) findViewById(R.id.regist_password);
    }

    @Override
    protected void initViews() {


        rig_but.setBackgroundResource(R.drawable.btn_titlemenu_text);
        rig_but.setText("退出");
        tv_title.setText("重置密码");
        // The right button is configured but then hidden, so it never appears on this screen.
        rig_but.setVisibility(View.GONE);
        left_but.setOnClickListener(this);
        regist_btn.setOnClickListener(this);
        btn_code.setOnClickListener(this);

    }

    @Override
    protected void initLocalDatas() {

    }

    @Override
    protected void initWebDatas() {

    }

    @Override
    protected void onProgressDialogCancel() {

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.btn_code:
                // Taps during a countdown are ignored entirely, with no message.
                if (buttonOn) {

                    // The request is sent only when checkUtils accepts the field as a mobile
                    // number.
                    if (checkUtils.isMobile(regist_phone)) {

                        phonecode(regist_phone.getText().toString());
                    }
                }
                break;

            case R.id.regist_btn:
                //密码
                String pw = regist_password.getText().toString().trim();

                //验证码不为空的情况下，我们再进行网络上的判断验证码的正确性
                if (checkUtils.isNull(regist_code,"验证码不能为空")){

                    //密码和重复密码校验通过，才能重置
                    if(checkUtils.isPassWordCheck(regist_password,regist_spassword)){

                        resetpwd(regist_phone.getText().toString(), pw,regist_code.getText().toString());
                    }
                }

                break;


            case R.id.left_but:

                // Leaves through gomain, which opens LoginActivity instead of simply closing this
                // screen.
                gomain();
                break;
            default:
                break;
        }
    }

    /**
     * 重置密码
     *
     * @param phone
     * @param password
     * @param code
     */
    private void resetpwd(String phone, String password, String code) {

        BizRequest bizRequest = new BizRequest();
        bizRequest.setApiUrl("/kuaixiu/enginner/parse.do?method=resetPwd");

        //账号
        bizRequest.addRequest("phone", phone);
        //密码
        bizRequest.addRequest("password", password);
        //验证码
        bizRequest.addRequest("code", code);

        bizRequest.setNeedJsonRequest(false);

        asyncHttpHelper = new AsyncHttpHelper() {
            @Override
            protected void onHttpSucceed(int type, JSONObject json) {

                dismissLoadingProgress();

                try {

                    //返回的状态码,200表示重置密码成功，100时显示返回的信息
                    String success_code = String.valueOf(json.getInt("success_code"));
                    // success_code is read as an int and compared as a string. A missing or
                    // non-numeric value throws into the catch, and codes other than 200 and 100
                    // produce no message.
                    if (success_code.equals("200")) {

                        Toast.makeText(
                                ResetPasswordActivity.this,
                                "密码重置成功!",
                                Toast.LENGTH_SHORT)
                                .show();

                        //从重置密码成功的返回的信息中提取json，并转换为我们自己的实体类.
                        String beanuser_str = json.getJSONObject("success_message").toString();
                        SiteUserInfo beanUserInfo = JSON.parseObject(beanuser_str, SiteUserInfo.class);
                        et_sp.putString("userid", String.valueOf(beanUserInfo.getId()));
                        et_sp.putString("useraccount", String.valueOf(beanUserInfo.getPhone()));
                        et_sp.commit();
                        //从数据库里面删除这条id的用户信息，然后再保存
                        FinalDb db = DBUtils.getInstance(getApplicationContext());
                        // Deletes any row with the returned id before saving, so the local table
                        // keeps a single copy per user id.
                        List<SiteUserInfo> users = db.findAllByWhere(SiteUserInfo.class, "id=" + beanUserInfo.getId());
                        if (users != null && users.size() > 0) {
                            db.deleteByWhere(SiteUserInfo.class, "id=" + beanUserInfo.getId());
                        }
                        db.save(beanUserInfo);

                        //进入首页
                        Intent i_usercenter = new Intent(ResetPasswordActivity.this, MainActivity.class);
                        startActivity(i_usercenter);
                        finish();

                    } else if (success_code.equals("100")) {

                        Toast.makeText(ResetPasswordActivity.this, json.getString("success_message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {

                    Toast.makeText(ResetPasswordActivity.this, R.string.netexception, Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }

            @Override
            protected void onHttpFailed(int type, HttpErrorBean error) {

                dismissLoadingProgress();

                Toast.makeText(ResetPasswordActivity.this, R.string.neterror, Toast.LENGTH_SHORT).show();
            }

            @Override
            protected void onHttpLoding(Integer... values) {

            }
        };
        asyncHttpHelper.loadHttpContent(bizRequest);
    }

    /**
     * 根据输入的手机号，请求后台发送验证码
     *
     * @param phone
     */
    private void phonecode(String phone) {

        BizRequest bizRequest = new BizRequest();
        // Uses the reset-specific code endpoint rather than the registration one.
        bizRequest.setApiUrl("/kuaixiu/enginner/parse.do?method=getResetPwdPhoneCode");
        //账号
        bizRequest.addRequest("phone", phone);

        bizRequest.setNeedJsonRequest(false);

        asyncHttpHelper = new AsyncHttpHelper() {
            @Override
            protected void onHttpSucceed(int type, JSONObject json) {

                dismissLoadingProgress();
                try {

                    //返回的状态码,200表示成功，100时显示返回的信息
                    String success_code = String.valueOf(json.getInt("success_code"));
                    if (success_code.equals("200")) {

                        //开启线程，展示发送验证按钮的倒计时
                        tb.start();
                        buttonOn = false;

                        Toast.makeText(
                                ResetPasswordActivity.this,
                                json.getString("success_message"),
                                Toast.LENGTH_SHORT)
                                .show();

                    } else if (success_code.equals("100")) {

                        Toast.makeText(ResetPasswordActivity.this, json.getString("success_message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {

                    Toast.makeText(ResetPasswordActivity.this, R.string.netexception, Toast.LENGTH_SHORT).show();
                    e.printStackTrace();

                }
            }

            @Override
            protected void onHttpFailed(int type, HttpErrorBean error) {

                dismissLoadingProgress();
                Toast.makeText(ResetPasswordActivity.this, R.string.neterror, Toast.LENGTH_SHORT).show();
            }

            @Override
            protected void onHttpLoding(Integer... values) {

            }
        };
        asyncHttpHelper.loadHttpContent(bizRequest);
    }


    @Override
    public void onBackPressed() {

        // LoginActivity is started and this activity finished before the superclass back handling
        // runs.
        gomain();
        super.onBackPressed();
    }

    private void gomain() {


        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        this.finish();
    }


    @Override
    protected void onDestroy() {

        // Restores the label and buttonOn and stops the thread, so a countdown cannot outlive this
        // activity.
        btn_code.setText("获取验证码");
        tb.stopThread();

        buttonOn = true;
        // Must match the registerReceiver call in onCreate.
        unregisterReceiver(myBroadcastReceiver);
        super.onDestroy();
    }
}

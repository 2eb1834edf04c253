/*
 * Runs a two-step engineer registration: a phone-and-code step, then a password step, both hosted
 * in ll_container. The fragments report clicks back through onFCGClick, carrying a SiteUserInfo.
 * btn_next sends the phone and code to checkPhoneAndCode; on server code 200 that callback pushes
 * SetPwdFragment onto the back stack with the same user object. regist_btn sends all collected
 * fields to rigist; on 200 it stores the returned user in preferences and the local database, then
 * finishes with result 9999. A back-stack listener keeps the title in step with whichever fragment
 * is showing.
 */
package com.lantevel.kuaixiu.activity;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lantevel.kuaixiu.R;
import com.lantevel.kuaixiu.activity.base.BaseSherlockActivity;
import com.lantevel.kuaixiu.activity.fragment.PhoneCodeFragment;
import com.lantevel.kuaixiu.activity.fragment.SetPwdFragment;
import com.lantevel.kuaixiu.bean.SiteUserInfo;
import com.lantevel.kuaixiu.db.utils.FinalDb;
import com.lantevel.kuaixiu.interf.OnFGClickListener;
import com.lantevel.kuaixiu.utils.DBUtils;
import com.lantevel.kuaixiu.utils.common.net.AsyncHttpHelper;
import com.lantevel.kuaixiu.utils.common.net.BizRequest;
import com.lantevel.kuaixiu.utils.common.net.HttpErrorBean;

import java.util.List;

import org.json.JSONObject;

public class RegisterFragmentActivity extends BaseSherlockActivity implements View.OnClickListener,OnFGClickListener{


    private LinearLayout ll_container;
    /**
     * Reassigned by each request method, so it refers only to the helper of the most recent
     * request.
     */
    private AsyncHttpHelper asyncHttpHelper;
    /**
     * fm and ft are shared with the checkPhoneAndCode callback. A FragmentTransaction can be
     * committed only once, so each fragment change begins a new one and overwrites ft.
     */
    FragmentManager fm;
    FragmentTransaction ft;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setTheme(R.style.Theme_My);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_fragment);
    }

    /**
     * 查找组件
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void findViews() {


        ll_container = (LinearLayout) findViewById(R.id.ll_container);

        //一开始显示的是手机验证fragment.
        fm = getFragmentManager();
        //开启碎片事务
        ft = fm.beginTransaction();
        //替换布局当中的碎片
        PhoneCodeFragment phoneCodeFragment = new PhoneCodeFragment();
        // The first fragment is not added to the back stack, so it is the root state; popping the
        // later 'PWD' entry returns to it.
        ft.replace(R.id.ll_container, phoneCodeFragment);
        //提交事务
        ft.commit();

        /**
         *    当碎片所在的栈的数量发生变化时，
         *    对应的title要变化，比如说，从手机验证切换到密码设置fragment的时候，
         *    此时，我们的title也要随之改变.
         */
        fm.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {


            /**
             * 当我们的栈里面的fragment的个数发生变化的时候的回调
             */
            @Override
            public void onBackStackChanged() {


                // Reads whichever fragment now occupies the container after a push or pop. For
                // example, popping 'PWD' brings PhoneCodeFragment back and the title returns to
                // registration. Any other fragment type leaves the title unchanged.
                Fragment fg = fm.findFragmentById(R.id.ll_container);
                /**
                 *   判断Fragment的类型来修改title.
                 */
                if (fg instanceof PhoneCodeFragment) {
                    tv_title.setText("用户注册");
                } else if (fg instanceof SetPwdFragment) {
                    tv_title.setText("设置密码");
                }
            }
        });


    }

    /**
     * 初始化控件
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void initViews()
    {


        // Set here because the listener fires only on back-stack changes, and the initial replace
        // is not on the back stack.
        tv_title.setText("用户注册");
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

    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.left_but:
                // Goes through the back-press path rather than finish(). This class does not
                // override onBackPressed, so the left button behaves like the device back key.
                super.onBackPressed();
                break;
            default:
                break;
        }
    }

    /**
     * OnFGClickListener的实现的方法.
     * @param v
     * @param userInfo
     */
    @Override
    public void onFCGClick(View v, SiteUserInfo userInfo) {

        // Dispatches on the id of the fragment view that was clicked; ids other than these two are
        // ignored.
        switch (v.getId()){

            /**
             * 注册按钮.
             */
            case R.id.regist_btn: {
                // Every field comes from the SiteUserInfo the fragment passes in, including the
                // skills and verification code gathered on earlier input.
                rigist(
                        userInfo.getPhone(),
                        userInfo.getPwd(),
                        userInfo.getTruename(),
                        userInfo.getPhonecode(),
                        userInfo.getSkills()); //注册.
            }break;

            /**
             * 手机验证fragment,进行手机号和验证码的验证.
             */
            case R.id.btn_next: {

                checkPhoneAndCode(userInfo);
            }break;
        }
    }

    /**
     * 注册功能
     * @param phone
     * @param password
     * @param truename
     * @param code
     * @param skills
     */
    public void rigist(
            String phone,
            String password,
            String truename,
            String code,
            String skills) {


        showLoadingProgress("正在注册", 1);

        BizRequest bizRequest = new BizRequest();

        // Same server endpoint as the phone check, selected by the method query parameter.
        bizRequest.setApiUrl("/kuaixiu/enginner/parse.do?method=rigister");

        //账号
        bizRequest.addRequest("phone", phone);
        //密码
        bizRequest.addRequest("password", password);
        //真实姓名
        bizRequest.addRequest("truename", truename);
        //验证码
        bizRequest.addRequest("code", code);
        //技能
        bizRequest.addRequest("skills", skills);

        bizRequest.setNeedJsonRequest(false);

        // The callbacks below touch the activity's UI and storage, so the helper is an anonymous
        // inner class bound to this activity.
        asyncHttpHelper = new AsyncHttpHelper() {
            @Override
            protected void onHttpSucceed(int type, JSONObject json) {
                dismissLoadingProgress();

                try {
                    //注册返回的状态码,200表示注册成功，100时显示返回的信息.
                    String success_code = String.valueOf(json.getInt("success_code"));
                    // getInt throws if success_code is missing or not numeric, which lands in the
                    // catch below. Codes other than 200 and 100 only dismiss the dialog and show
                    // nothing.
                    if (success_code.equals("200")) {

                        Toast.makeText(RegisterFragmentActivity.this, "注册成功!", Toast.LENGTH_SHORT).show();

                        //用户信息fastjson转换为实体
                        String beanuser_str = json.getJSONObject("success_message").toString();
                        // On success, success_message holds a JSON object, not text, which
                        // fastjson maps onto SiteUserInfo; with code 100 the same key holds a
                        // displayable string.
                        SiteUserInfo beanUserInfo = JSON.parseObject(beanuser_str, SiteUserInfo.class);
                        // Stores the new user's id and phone as strings under userid and
                        // useraccount, so later screens can identify the logged-in account.
                        et_sp.putString("userid", String.valueOf(beanUserInfo.getId()));
                        et_sp.putString("useraccount", String.valueOf(beanUserInfo.getPhone()));
                        et_sp.commit();
                        //从数据库里面删除这条id的用户信息，然后再保存
                        FinalDb db = DBUtils.getInstance(getApplicationContext());
                        // Look up, delete, then save keeps one local row per id. For example, a
                        // returned id of 42 builds the condition "id=42", removes any stale row,
                        // and the save inserts the fresh copy.
                        List<SiteUserInfo> users = db.findAllByWhere(
                                SiteUserInfo.class,
                                "id="+beanUserInfo.getId());
                        if (users != null && users.size() > 0) {
                            db.deleteByWhere(SiteUserInfo.class, "id="+beanUserInfo.getId());
                        }

                        db.save(beanUserInfo);




                        // Result code 9999 tells the launching activity that registration
                        // completed.
                        setResult(9999);
                        RegisterFragmentActivity.this.finish();

                    } else if (success_code.equals("100")) {
                        Toast.makeText(RegisterFragmentActivity.this, json.getString("success_message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // Covers malformed or unexpected response JSON, as distinct from the transport
                    // failure handled in onHttpFailed.
                    Toast.makeText(RegisterFragmentActivity.this, R.string.netexception, Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }

            @Override
            protected void onHttpFailed(int type, HttpErrorBean error) {
                dismissLoadingProgress();
                Toast.makeText(RegisterFragmentActivity.this, R.string.neterror, Toast.LENGTH_SHORT).show();
            }

            @Override
            protected void onHttpLoding(Integer... values) {
            }
        };
        asyncHttpHelper.loadHttpContent(bizRequest);
    }

    /**
     * 验证手机号和验证码.
     * @param userInfo
     */
    private void checkPhoneAndCode(final SiteUserInfo userInfo) {


        // The 1 passed here is the same value rigist uses for its loading dialog.
        showLoadingProgress("检查手机号和验证码", 1);
        BizRequest bizRequest = new BizRequest();

        bizRequest.setApiUrl("/kuaixiu/enginner/parse.do?method=checkPhoneCode");
        bizRequest.addRequest("phone", userInfo.getPhone());
        bizRequest.addRequest("code", userInfo.getPhonecode());

        bizRequest.setNeedJsonRequest(false);

        asyncHttpHelper = new AsyncHttpHelper() {
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            @Override
            protected void onHttpSucceed(int type, JSONObject json) {

                dismissLoadingProgress();


                try {
                    //返回的状态码,200表示验证通过，100时显示返回的信息.
                    String success_code = String.valueOf(json.getInt("success_code"));
                    if (success_code.equals("200")) {


                        // ft was committed in findViews, so a new transaction is required before
                        // replacing the fragment.
                        ft = fm.beginTransaction();
                        //新建一个替换布局中的碎片
                        SetPwdFragment setPwdFragment = new SetPwdFragment();
                        //使用Bundle把用户信息传给设置密码的fragment
                        Bundle bundle = new Bundle();
                        // putSerializable requires SiteUserInfo to be Serializable. The object
                        // still holds the phone and code the server just accepted, which the
                        // password step needs for registration.
                        bundle.putSerializable("user", userInfo);

                        setPwdFragment.setArguments(bundle);



                        // Added under the name 'PWD', so back pops to the phone step. Both the
                        // push and the pop trigger the listener, which switches the title.
                        ft.replace(R.id.ll_container, setPwdFragment);
                        //加入回退栈
                        ft.addToBackStack("PWD");
                        //提交事务
                        ft.commit();

                    } else if (success_code.equals("100")) {

                        Toast.makeText(
                                RegisterFragmentActivity.this,
                                json.getString("success_message"),
                                Toast.LENGTH_SHORT)
                        .show();
                    }
                } catch (Exception e) {
                    Toast.makeText(RegisterFragmentActivity.this, R.string.netexception, Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }

            @Override
            protected void onHttpFailed(int type, HttpErrorBean error) {
                dismissLoadingProgress();
                Toast.makeText(RegisterFragmentActivity.this, R.string.neterror, Toast.LENGTH_SHORT).show();
            }

            @Override
            protected void onHttpLoding(Integer... values) {
            }
        };
        asyncHttpHelper.loadHttpContent(bizRequest);
    }
}

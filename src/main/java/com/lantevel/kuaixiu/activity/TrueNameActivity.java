/*
 * Screen for editing the user's real name. The user object comes from the launching Intent under
 * "user", and initLocalDatas copies the truename of that user's stored row into the text field.
 * Save sends the typed text to the updateUserInfo path through
 * SelectSocketHttpRequester.changeName, with the user id. It does so only when the text differs
 * from the stored name and passes the Chinese-text check.
 */
package com.lantevel.kuaixiu.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lantevel.kuaixiu.R;
import com.lantevel.kuaixiu.activity.base.BaseSherlockActivity;
import com.lantevel.kuaixiu.bean.SiteUserInfo;
import com.lantevel.kuaixiu.db.utils.FinalDb;
import com.lantevel.kuaixiu.utils.DBUtils;
import com.lantevel.kuaixiu.utils.SelectSocketHttpRequester;

import java.util.List;

/**
 * 设置真实姓名
 *
 */

public class TrueNameActivity extends BaseSherlockActivity implements View.OnClickListener {
    private EditText et_content;
    private Button bt_save;
    private String trueName;
    private String newName;
    private FinalDb db;
    private SiteUserInfo user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.Theme_My);
        setContentView(R.layout.activity_true_name);
        // user is read from the Intent before super.onCreate, so it is already set whenever
        // initLocalDatas reads user.getId(); a missing "user" extra leaves it null there.
        user = (SiteUserInfo) getIntent().getSerializableExtra("user");
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void findViews() {
        et_content = (EditText) findViewById(R.id.et_content);
        bt_save = (Button) findViewById(R.id.bt_save);

    }

    @Override
    protected void initViews() {
        rig_but.setVisibility(View.GONE);
        tv_title.setText("真实姓名");
        left_but.setOnClickListener(this);
        bt_save.setOnClickListener(this);

    }

    @Override
    protected void initLocalDatas() {
        db = DBUtils.getInstance(this);
        // Only the first row with this id is used; with no row, trueName stays null and the field
        // stays empty, and isName then treats any input, even empty, as a change.
        List<SiteUserInfo> userInfoList = db.findAllByWhere(SiteUserInfo.class, "id=" + user.getId());
        if (userInfoList != null && userInfoList.size() > 0){
            SiteUserInfo siteUserInfo = userInfoList.get(0);
            trueName = siteUserInfo.getTruename();
            et_content.setText(trueName);
        }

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
            case R.id.bt_save:
                newName = et_content.getText().toString();
                // An unchanged name only shows the prompt below; a changed name that fails
                // isChineseEditText sends nothing from here.
                if (!isName(newName, trueName)) {
                    if (checkUtils.isChineseEditText(et_content)) {
                        // The id goes as its decimal string, so id 42 is sent as "42", together
                        // with the key "name" and the typed text.
                        new SelectSocketHttpRequester(TrueNameActivity.this,user, "/kuaixiu/enginner/parse.do?method=updateUserInfo", "name", String.valueOf(user.getId()), newName, "text/plain", null).changeName();
                    }
                } else {
                    Toast.makeText(TrueNameActivity.this, "请修改姓名!", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.left_but:
                finish();
                break;
        }

    }

    /**
     * 获取输入框的内容,与数据库里的用户名称对比,一样返回true,不一样返回false
     */
    public boolean isName(String newName, String oldName) {
        // equals is called on newName, which getText().toString() never leaves null; a null
        // oldName gives false.
        if (newName.equals(oldName))
            return true;
        else
            return false;
    }
}

/*
 * An abstract base activity that replaces the action bar with an inflated custom title view,
 * builds a JSON string describing the device and app version, and registers itself with the
 * application object. It then calls four abstract hooks in a fixed order so subclasses can set up
 * their views and data. It also owns a single progress dialog that the many showLoadingProgress
 * overloads create lazily and reuse until dismissLoadingProgress clears it. Cancelling that dialog
 * with the back key is routed to the subclass through onProgressDialogCancel.
 */
package com.lantevel.kuaixiu.activity.base;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.alibaba.fastjson.JSONObject;
import com.lantevel.kuaixiu.R;
import com.lantevel.kuaixiu.myapp.MyApplication;
import com.lantevel.kuaixiu.utils.common.CommonCheckUtils;
import com.lantevel.kuaixiu.utils.common.net.NetInfo;
import com.lantevel.kuaixiu.view.common.ProgressDialog;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseSherlockFragmentActivity extends SherlockFragmentActivity {
    /**
     * Static, so every subclass shares one value: each onCreate overwrites it, and it holds the
     * class name of whichever activity was created last.
     */
    protected static String TAG;
    protected ActionBar actionBar;
    protected SharedPreferences sp;
    protected SharedPreferences.Editor et_sp;
    protected CommonCheckUtils checkUtils;
    protected MyApplication myApplication;
    protected View title;
    protected TextView tv_title;
    protected Button rig_but;
    protected ImageView rig_iv;
    protected LinearLayout left_but;
    protected String uid;
    /**
     * One dialog per activity. The first show call creates it and fixes its context, style, type
     * and cancelable flag. Later calls reuse it until dismissLoadingProgress sets it back to null.
     */
    private ProgressDialog mProgressDlg;
    protected PackageInfo packageInfo;
    protected PackageManager packageManager;
    protected String vid;
    protected int version_code;
    protected String client_info;
    protected NetInfo netInfo;

    /**
     * Subclass hooks run only after sp, et_sp, checkUtils, myApplication, netInfo and client_info
     * are set, so findViews through initWebDatas can rely on all of them. The title widgets are
     * looked up before super.onCreate, so they are ready before any hook runs.
     */
    protected void onCreate(Bundle savedInstanceState) {
        actionBar = getSupportActionBar();
        title = getLayoutInflater().inflate(R.layout.view_title, null);
        // FILL_PARENT width lets the inflated title span the whole bar rather than wrapping its
        // content.
        ActionBar.LayoutParams lps = new ActionBar.LayoutParams(ActionBar.LayoutParams.FILL_PARENT,
                ActionBar.LayoutParams.WRAP_CONTENT);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);

        actionBar.setHomeButtonEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        // setDisplayOptions with only DISPLAY_SHOW_CUSTOM replaces the whole flag set, so home,
        // logo and title stay off and only the custom view is drawn.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(title, lps);
        actionBar.setDisplayShowCustomEnabled(true);
        // getCustomView returns the view just passed to setCustomView, so tv_title comes from the
        // same inflated title as the three widgets below.
        tv_title = (TextView) actionBar.getCustomView().findViewById(
                R.id.tv_title);
        rig_but = (Button) title.findViewById(R.id.rig_but);
        left_but = (LinearLayout) title.findViewById(R.id.left_but);
        rig_iv = (ImageView) title.findViewById(R.id.rig_iv);
        super.onCreate(savedInstanceState);
        getTag();
        sp = getSharedPreferences("config", Context.MODE_PRIVATE);
        checkUtils = new CommonCheckUtils(this);
        // Edits made through et_sp go to the "config" preferences and take effect only when a
        // caller commits or applies them.
        et_sp = sp.edit();
        myApplication = (MyApplication) getApplication();
        myApplication.addActvity(this);
        netInfo = new NetInfo(this);
        
        // Must run before the hooks so subclasses see uid, vid, version_code and client_info
        // already filled.
        getClient_Info();
        findViews();
        initViews();
        initLocalDatas();
        initWebDatas();
    }

    private void getClient_Info() {
        // Settings.Secure.ANDROID_ID gives a per-device identifier string; it is read before the
        // package lookup, so it is set even if that lookup fails.
        uid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        packageManager = getPackageManager();
        try {
            packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            vid = packageInfo.versionName;
            version_code = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            vid = "未知版本号.....";
        }
        // client_info is the compact JSON text of these four keys: the device id and app version
        // read above, and a fixed "cid".
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("uid", uid);
        map.put("vid", vid);
        // version_code is an int, so it serializes as a JSON number, while "cid" is the string
        // "1". HashMap gives no key order, so the order of keys in client_info is not fixed.
        map.put("v", version_code);
        map.put("cid", "1");

        JSONObject jsonObject = new JSONObject(map);

        client_info = jsonObject.toJSONString();
    }

    protected abstract void findViews();

    protected abstract void initViews();

    protected abstract void initLocalDatas();

    protected abstract void initWebDatas();

    private void getTag() {
        // getClass returns the runtime subclass, so TAG is the concrete activity's fully qualified
        // name, not this base class's.
        TAG = getClass().getName();
    }

    /**
     * 进度条是否处于可见状态
     * 
     * @return true：可见；false：不可见
     */
    public boolean isLoadingProgressShowing() {
        // False both before the first show and after dismissLoadingProgress, because either way
        // the field is null.
        return (mProgressDlg != null && mProgressDlg.isShowing());
    }

    /** 显示滚动进度对话框,按返回键可取消 */
    public void showLoadingProgress() {
        // This overload and the next three do nothing while the activity is finishing. The
        // overloads that take a message id or String do not make this check.
        if (!isFinishing()) {
            // On reuse, the message and settings stay as they were when the dialog was built; the
            // dialog is only shown again if it is hidden.
            if (mProgressDlg == null) {
                mProgressDlg =  new ProgressDialog(this,
                        R.style.progress_dialog_style);
                mProgressDlg.setCanceledOnTouchOutside(false);
                mProgressDlg.setMessage(getString(R.string.loading));
                mProgressDlg.setCancelable(true);
                mProgressDlg.setOnCancelListener(mProgressDialogCancelListener);
            }
            if (!mProgressDlg.isShowing()) {
                mProgressDlg.show();
            }
        }
    }

    /** 显示滚动进度对话框,按返回键可取消 */
    public void showLoadingProgressType(int type) {
        if (!isFinishing()) {
            if (mProgressDlg == null) {
                // The type value only reaches the ProgressDialog constructor, so it has no effect
                // if a dialog already exists.
                mProgressDlg =  new ProgressDialog(this,
                        R.style.progress_dialog_style,type);
                mProgressDlg.setMessage(getString(R.string.loading));
                mProgressDlg.setCancelable(true);
                mProgressDlg.setCanceledOnTouchOutside(false);
                mProgressDlg.setOnCancelListener(mProgressDialogCancelListener);
            }
            if (!mProgressDlg.isShowing()) {
                mProgressDlg.show();
            }
        }
    }

    public void showLoadingProgress(Context mContext) {
        if (!isFinishing()) {
            if (mProgressDlg == null) {
                // The dialog is built on the given context, but the loading text still comes from
                // this activity's resources.
                mProgressDlg =  new ProgressDialog(mContext,
                        R.style.progress_dialog_style);
                mProgressDlg.setMessage(getString(R.string.loading));
                mProgressDlg.setCancelable(true);
                mProgressDlg.setCanceledOnTouchOutside(false);
                mProgressDlg.setOnCancelListener(mProgressDialogCancelListener);
            }
            if (!mProgressDlg.isShowing()) {
                mProgressDlg.show();
            }
        }
    }

    public void showLoadingProgressType(Context mContext, int type) {
        if (!isFinishing()) {
            if (mProgressDlg == null) {
                mProgressDlg =  new ProgressDialog(mContext,
                        R.style.progress_dialog_style,type);
                mProgressDlg.setMessage(getString(R.string.loading));
                mProgressDlg.setCancelable(true);
                mProgressDlg.setCanceledOnTouchOutside(false);
                mProgressDlg.setOnCancelListener(mProgressDialogCancelListener);
            }
            if (!mProgressDlg.isShowing()) {
                mProgressDlg.show();
            }
        }
    }

    /**
     * The message is set again whenever the dialog is hidden, so a reused dialog shows the new
     * text. One way to get here with a dialog still present is the user cancelling it with back:
     * the dialog hides but the field stays non-null.
     */
    public void showLoadingProgress(int resid) {
        if (mProgressDlg == null) {
            mProgressDlg =  new ProgressDialog(this,
                    R.style.progress_dialog_style);
            mProgressDlg.setMessage(getString(resid));
            mProgressDlg.setCancelable(true);
            mProgressDlg.setCanceledOnTouchOutside(false);
            mProgressDlg.setOnCancelListener(mProgressDialogCancelListener);
        }
        if (!mProgressDlg.isShowing()) {
            mProgressDlg.setMessage(getString(resid));
            mProgressDlg.show();
        }
    }

    /**
     * The context argument matters only when a dialog is created; a reused dialog stays bound to
     * the context it was first built with.
     */
    public void showLoadingProgress(Context mContext, int resid) {
        if (mProgressDlg == null) {
            mProgressDlg =  new ProgressDialog(mContext,
                    R.style.progress_dialog_style);
            mProgressDlg.setMessage(getString(resid));
            mProgressDlg.setCancelable(true);
            mProgressDlg.setCanceledOnTouchOutside(false);
            mProgressDlg.setOnCancelListener(mProgressDialogCancelListener);
        }
        if (!mProgressDlg.isShowing()) {
            mProgressDlg.setMessage(getString(resid));
            mProgressDlg.show();
        }
    }

    /**
     * Type and context are fixed at creation, while the message from resid is refreshed each time
     * a hidden dialog is shown again.
     */
    public void showLoadingProgress(Context mContext, int resid, int type) {
        if (mProgressDlg == null) {
            mProgressDlg =  new ProgressDialog(mContext,
                    R.style.progress_dialog_style,type);
            mProgressDlg.setMessage(getString(resid));
            mProgressDlg.setCancelable(true);
            mProgressDlg.setCanceledOnTouchOutside(false);
            mProgressDlg.setOnCancelListener(mProgressDialogCancelListener);
        }
        if (!mProgressDlg.isShowing()) {
            mProgressDlg.setMessage(getString(resid));
            mProgressDlg.show();
        }
    }

    /**
     * A String message is applied as given; if the dialog exists and is already showing, the new
     * text is ignored.
     */
    public void showLoadingProgress(String msg) {
        if (mProgressDlg == null) {
            mProgressDlg =  new ProgressDialog(this,
                    R.style.progress_dialog_style);
            mProgressDlg.setMessage(msg);
            mProgressDlg.setCancelable(true);
            mProgressDlg.setCanceledOnTouchOutside(false);
            mProgressDlg.setOnCancelListener(mProgressDialogCancelListener);
        }
        if (!mProgressDlg.isShowing()) {
            mProgressDlg.setMessage(msg);
            mProgressDlg.show();
        }
    }

    public void showLoadingProgress(String msg, int type) {
        if (mProgressDlg == null) {
            mProgressDlg =  new ProgressDialog(this,
                    R.style.progress_dialog_style, type);
            mProgressDlg.setMessage(msg);
            mProgressDlg.setCancelable(true);
            mProgressDlg.setCanceledOnTouchOutside(false);
            mProgressDlg.setOnCancelListener(mProgressDialogCancelListener);
        }
        if (!mProgressDlg.isShowing()) {
            mProgressDlg.setMessage(msg);
            mProgressDlg.show();
        }
    }

    public void showLoadingProgress(Context mContext, String msg) {
        if (mProgressDlg == null) {
            mProgressDlg =  new ProgressDialog(mContext,
                    R.style.progress_dialog_style);
            mProgressDlg.setMessage(msg);
            mProgressDlg.setCancelable(true);
            mProgressDlg.setCanceledOnTouchOutside(false);
            mProgressDlg.setOnCancelListener(mProgressDialogCancelListener);
        }
        if (!mProgressDlg.isShowing()) {
            mProgressDlg.setMessage(msg);
            mProgressDlg.show();
        }
    }

    public void showLoadingProgress(Context mContext, String msg, int type) {
        if (mProgressDlg == null) {
            mProgressDlg =  new ProgressDialog(mContext,
                    R.style.progress_dialog_style, type);
            mProgressDlg.setMessage(msg);
            mProgressDlg.setCancelable(true);
            mProgressDlg.setCanceledOnTouchOutside(false);
            mProgressDlg.setOnCancelListener(mProgressDialogCancelListener);
        }
        if (!mProgressDlg.isShowing()) {
            mProgressDlg.setMessage(msg);
            mProgressDlg.show();
        }
    }

    /**
     * 显示滚动进度对于对话框
     * 
     * @param resid
     * @param bCancel
     *            true:按返回键可取消； false：不可取消
     */
    public void showLoadingProgress(int resid, boolean bCancel) {
        // bCancel only takes effect when the dialog is created. Say a cancelable dialog was hidden
        // by back: calling this with false reuses it, and it stays cancelable. Its message is also
        // not refreshed on reuse.
        if (mProgressDlg == null) {
            mProgressDlg =  new ProgressDialog(this,
                    R.style.progress_dialog_style);
            mProgressDlg.setMessage(getString(resid));
            mProgressDlg.setCancelable(bCancel);
            mProgressDlg.setCanceledOnTouchOutside(false);
            mProgressDlg.setOnCancelListener(mProgressDialogCancelListener);
        }
        if (!mProgressDlg.isShowing()) {
            mProgressDlg.show();
        }
    }

    /**
     * 显示滚动进度对于对话框
     * 
     * @param resid
     * @param bCancel
     *            true:按返回键可取消； false：不可取消
     */
    public void showLoadingProgress(int resid, int type, boolean bCancel) {
        // Like the overload above, but the type also goes to the constructor; type, message and
        // bCancel all apply only to a newly built dialog.
        if (mProgressDlg == null) {
            mProgressDlg =  new ProgressDialog(this,
                    R.style.progress_dialog_style, type);
            mProgressDlg.setMessage(getString(resid));
            mProgressDlg.setCancelable(bCancel);
            mProgressDlg.setCanceledOnTouchOutside(false);
            mProgressDlg.setOnCancelListener(mProgressDialogCancelListener);
        }
        if (!mProgressDlg.isShowing()) {
            mProgressDlg.show();
        }
    }

    /**
     * 显示滚动进度对于对话框
     * 
     * @param resid
     * @param bCancel
     *            true:按返回键可取消； false：不可取消
     */
    public void showLoadingProgress(Context mContext, int resid, int type,
            boolean bCancel) {
        // Context, type, message and cancelable flag are all ignored when a dialog already exists;
        // in that case the call only shows it again if it is hidden.
        if (mProgressDlg == null) {
            mProgressDlg =  new ProgressDialog(mContext,
                    R.style.progress_dialog_style, type);
            mProgressDlg.setMessage(getString(resid));
            mProgressDlg.setCancelable(bCancel);
            mProgressDlg.setCanceledOnTouchOutside(false);
            mProgressDlg.setOnCancelListener(mProgressDialogCancelListener);
        }
        if (!mProgressDlg.isShowing()) {
            mProgressDlg.show();
        }
    }

    /**
     * 显示滚动进度对于对话框
     * 
     * @param msg
     * @param bCancel
     *            true:按返回键可取消； false：不可取消
     */
    public void showLoadingProgress(String msg, int type, boolean bCancel) {
        // The String message is set only at creation here, unlike the two-argument String
        // overload, which refreshes the text on reuse.
        if (mProgressDlg == null) {
            mProgressDlg =  new ProgressDialog(this,
                    R.style.progress_dialog_style, type);
            mProgressDlg.setMessage(msg);
            mProgressDlg.setCancelable(bCancel);
            mProgressDlg.setCanceledOnTouchOutside(false);
            mProgressDlg.setOnCancelListener(mProgressDialogCancelListener);
        }
        if (!mProgressDlg.isShowing()) {
            mProgressDlg.show();
        }
    }

    /**
     * 显示滚动进度对于对话框
     * 
     * @param msg
     * @param bCancel
     *            true:按返回键可取消； false：不可取消
     */
    public void showLoadingProgress(Context mContext, String msg, int type,
            boolean bCancel) {
        // With bCancel false the back key cannot close the dialog, and touches outside never can,
        // so only dismissLoadingProgress removes it.
        if (mProgressDlg == null) {
            mProgressDlg =  new ProgressDialog(mContext,
                    R.style.progress_dialog_style, type);
            mProgressDlg.setMessage(msg);
            mProgressDlg.setCancelable(bCancel);
            mProgressDlg.setCanceledOnTouchOutside(false);
            mProgressDlg.setOnCancelListener(mProgressDialogCancelListener);
        }
        if (!mProgressDlg.isShowing()) {
            mProgressDlg.show();
        }
    }

    /** 关闭滚动对话框 */
    public void dismissLoadingProgress() {
        // The field is nulled even when the dialog was already hidden, so the next show call
        // always builds a fresh dialog with that call's settings.
        if (mProgressDlg != null && mProgressDlg.isShowing()) {
            mProgressDlg.dismiss();
        }
        mProgressDlg = null;
    }

    /** 当进度条对话框可取消时，用户按返回键取消进度框时的回调方法 */
    protected abstract void onProgressDialogCancel();

    /**
     * Initialized when the object is constructed, before onCreate, so every show overload can
     * attach it. It fires only for back-key cancels, because touches outside never cancel the
     * dialog.
     */
    private DialogInterface.OnCancelListener mProgressDialogCancelListener = new DialogInterface.OnCancelListener() {

        @Override
        public void onCancel(DialogInterface dialog) {
            // The qualified this reaches the enclosing activity from the anonymous listener and
            // calls the subclass's override.
            BaseSherlockFragmentActivity.this.onProgressDialogCancel();
        }
    };
}

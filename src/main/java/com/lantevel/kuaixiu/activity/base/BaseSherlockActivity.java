/*
 * Abstract base activity that replaces the Sherlock action bar's default home and title with a
 * custom title view, sets up shared helpers, and then drives subclass setup through abstract hooks
 * in a fixed order. onCreate fills the title-bar fields, the "config" preferences and its editor,
 * the application reference and the network and check helpers, and only then calls findViews,
 * initViews, initLocalDatas and initWebDatas. One lazily built ProgressDialog in mProgressDlg is
 * shared by all the show overloads. Its cancel listener routes back-key cancels to
 * onProgressDialogCancel, and dismissLoadingProgress, also run from onDestroy, clears the field so
 * the next show builds a new dialog.
 */
package com.lantevel.kuaixiu.activity.base;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.lantevel.kuaixiu.R;
import com.lantevel.kuaixiu.myapp.MyApplication;
import com.lantevel.kuaixiu.utils.common.CommonCheckUtils;
import com.lantevel.kuaixiu.utils.common.net.NetInfo;
import com.lantevel.kuaixiu.view.common.ProgressDialog;

/**
 * Subclasses implement the four setup hooks and onProgressDialogCancel. They should not assume the
 * title fields are non-null, because onCreate sets them only when an action bar exists.
 */
public abstract class BaseSherlockActivity extends SherlockActivity {

    /**
     * Custom title view inflated from view_title. tv_title, left_but, rig_but, rig_iv and
     * iv_headicon are children found inside it. All of them stay null when getSupportActionBar
     * returns null.
     */
    protected View title;
    protected TextView tv_title;
    protected LinearLayout left_but;
    protected Button rig_but;
    protected ImageView rig_iv;
    protected ImageView iv_headicon;
    /**
     * Static, so it is shared by every subclass. It holds the class name of whichever instance ran
     * onCreate most recently.
     */
    protected static String TAG;
    protected MyApplication myApplication;
    protected SharedPreferences sp;
    protected NetInfo netInfo;
    /**
     * Editor on sp, created once in onCreate. Changes made through it are saved only after the
     * caller commits or applies them.
     */
    protected SharedPreferences.Editor et_sp;
    protected PackageManager packageManager;
    protected PackageInfo packageInfo;
    protected String uid, vid, client_info;
    protected CommonCheckUtils checkUtils;
    protected ActionBar actionBar;//ActionBar动作条
    protected int version_code;

    private void getClient_Info() {
    }

    private void getTag() {
        // getClass() returns the concrete subclass, so TAG names the running subclass rather than
        // this base class.
        TAG = this.getClass().getName();
    }

    protected abstract void findViews();

    protected abstract void initViews();

    protected abstract void initWebDatas();

    protected abstract void initLocalDatas();

    protected void onCreate(Bundle savedInstanceState) {
        // The action bar is configured before super.onCreate. Home, title, logo and up affordances
        // are all switched off, so only the custom view is shown.
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.removeAllTabs();
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayUseLogoEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setHomeButtonEnabled(false);
            title = getLayoutInflater().inflate(R.layout.view_title, null);
            ActionBar.LayoutParams lp =
                new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
            // setDisplayOptions with a single flag replaces all other option bits.
            // setDisplayShowCustomEnabled below sets the same flag again.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(title, lp);
            actionBar.setDisplayShowCustomEnabled(true);
            // getCustomView returns the title view that was just set, so this lookup is the same
            // as title.findViewById.
            tv_title = (TextView) actionBar.getCustomView().findViewById(R.id.tv_title);
            rig_but = (Button) title.findViewById(R.id.rig_but);
            left_but = (LinearLayout) title.findViewById(R.id.left_but);
            rig_iv = (ImageView) title.findViewById(R.id.rig_iv);
            iv_headicon = (ImageView) title.findViewById(R.id.iv_headicon);
        }
        super.onCreate(savedInstanceState);
        getTag();
        // Private preference file "config", shared by every activity built on this base.
        // Subclasses read and write it through sp and et_sp.
        sp = getSharedPreferences("config", Context.MODE_PRIVATE);
        checkUtils = new CommonCheckUtils(this);
        et_sp = sp.edit();
        // The cast requires the manifest's application class to be MyApplication. With any other
        // class this line throws ClassCastException.
        myApplication = (MyApplication) getApplication();
        myApplication.addActvity(this);
        netInfo = new NetInfo(this);
        getClient_Info();
        // The hooks run last, after sp, et_sp, checkUtils, myApplication and netInfo are set, so
        // any hook may use those fields. The order matters: views are looked up before they are
        // initialised, and local data is loaded before the web-data hook runs.
        findViews();
        initViews();
        initLocalDatas();
        initWebDatas();
    }

    /**
     * Called from the dialog's cancel listener when the user cancels a cancelable dialog, for
     * example with the back key. dismissLoadingProgress does not trigger it, because
     * Dialog.dismiss does not fire an OnCancelListener.
     */
    protected abstract void onProgressDialogCancel();

    /*********************************
     * progress dialog
     *********************************/

    private DialogInterface.OnCancelListener mProgressDialogCancelListener = new DialogInterface.OnCancelListener() {

        @Override
        public void onCancel(DialogInterface dialog) {
            onProgressDialogCancel();
        }
    };

    /**
     * The one dialog shared by all the show overloads. Null means none has been built yet or
     * dismissLoadingProgress cleared it. It is package-private, so other classes in this package
     * can reach it.
     */
    ProgressDialog mProgressDlg;

    public boolean isLoadingProgressShowing() {
        // Returns false when no dialog exists and also when one exists but is hidden, for example
        // after the user cancelled it.
        return mProgressDlg != null && mProgressDlg.isShowing();
    }

    public void showLoadingProgress() {
        // Does not build or show a dialog on an activity that is finishing. Only this overload and
        // the next three check isFinishing.
        if (isFinishing()) {
            return;
        }
        // The settings below apply only when the dialog is first built. After that, its context,
        // type, cancelable flag and listener stay fixed until dismissLoadingProgress sets the
        // field back to null.
        if (mProgressDlg == null) {
            mProgressDlg = new ProgressDialog(this, R.style.progress_dialog_style);
            mProgressDlg.setCanceledOnTouchOutside(false);
            mProgressDlg.setMessage(getString(R.string.loading));
            mProgressDlg.setCancelable(true);// 设置进度条是否可以按退回键取消
            mProgressDlg.setOnCancelListener(mProgressDialogCancelListener);
        }

        // A second call while the dialog is visible does nothing.
        if (!mProgressDlg.isShowing()) {
            mProgressDlg.show();
        }
    }

    /**
     * type is passed to the ProgressDialog constructor, so it takes effect only if no dialog
     * exists yet. Calling showLoadingProgress() and then this method leaves the first dialog's
     * type in place.
     */
    public void showLoadingProgressType(int type) {
        if (isFinishing()) {
            return;
        }
        if (mProgressDlg == null) {
            mProgressDlg = new ProgressDialog(this, R.style.progress_dialog_style, type);
            mProgressDlg.setMessage(getString(R.string.loading));
            mProgressDlg.setCancelable(true);// 设置进度条是否可以按退回键取消
            mProgressDlg.setCanceledOnTouchOutside(false);
            mProgressDlg.setOnCancelListener(mProgressDialogCancelListener);
        }

        if (!mProgressDlg.isShowing()) {
            mProgressDlg.show();
        }
    }

    /**
     * The given context is used to build the dialog, but the message text still comes from this
     * activity's getString.
     */
    public void showLoadingProgress(Context mContext) {
        if (isFinishing()) {
            return;
        }
        if (mProgressDlg == null) {
            mProgressDlg = new ProgressDialog(mContext, R.style.progress_dialog_style);
            mProgressDlg.setMessage(getString(R.string.loading));
            mProgressDlg.setCancelable(true);// 设置进度条是否可以按退回键取消
            mProgressDlg.setCanceledOnTouchOutside(false);
            mProgressDlg.setOnCancelListener(mProgressDialogCancelListener);
        }

        if (!mProgressDlg.isShowing()) {
            mProgressDlg.show();
        }
    }

    public void showLoadingProgressType(Context mContext, int type) {
        if (isFinishing()) {
            return;
        }
        if (mProgressDlg == null) {
            mProgressDlg = new ProgressDialog(mContext, R.style.progress_dialog_style, type);
            mProgressDlg.setMessage(getString(R.string.loading));
            mProgressDlg.setCancelable(true);// 设置进度条是否可以按退回键取消
            mProgressDlg.setCanceledOnTouchOutside(false);
            mProgressDlg.setOnCancelListener(mProgressDialogCancelListener);
        }

        if (!mProgressDlg.isShowing()) {
            mProgressDlg.show();
        }
    }

    /**
     * The message is set again before a hidden dialog is shown, so showing it again after a
     * back-key cancel picks up the new text. A dialog that is already visible keeps its text.
     * Example: show R.string.a, then show R.string.b while it is visible, and the text stays a;
     * use updateLoadingProgress to change it.
     */
    public void showLoadingProgress(int resid) {
        if (mProgressDlg == null) {
            mProgressDlg = new ProgressDialog(this, R.style.progress_dialog_style);
            mProgressDlg.setMessage(getString(resid));
            mProgressDlg.setCancelable(true);// 设置进度条是否可以按退回键取消
            mProgressDlg.setCanceledOnTouchOutside(false);
            mProgressDlg.setOnCancelListener(mProgressDialogCancelListener);
        }
        if (!mProgressDlg.isShowing()) {
            mProgressDlg.setMessage(getString(resid));
            mProgressDlg.show();
        }
    }

    public void showLoadingProgress(Context mContext, int resid) {
        if (mProgressDlg == null) {
            mProgressDlg = new ProgressDialog(mContext, R.style.progress_dialog_style);
            mProgressDlg.setMessage(getString(resid));
            mProgressDlg.setCancelable(true);// 设置进度条是否可以按退回键取消
            mProgressDlg.setCanceledOnTouchOutside(false);
            mProgressDlg.setOnCancelListener(mProgressDialogCancelListener);
        }
        if (!mProgressDlg.isShowing()) {
            mProgressDlg.setMessage(getString(resid));
            mProgressDlg.show();
        }
    }

    /**
     * type affects only a newly built dialog. A reused dialog keeps its original type while its
     * text is replaced.
     */
    public void showLoadingProgress(Context mContext, int resid, int type) {
        if (mProgressDlg == null) {
            mProgressDlg = new ProgressDialog(mContext, R.style.progress_dialog_style, type);
            mProgressDlg.setMessage(getString(resid));
            mProgressDlg.setCancelable(true);// 设置进度条是否可以按退回键取消
            mProgressDlg.setCanceledOnTouchOutside(false);
            mProgressDlg.setOnCancelListener(mProgressDialogCancelListener);
        }
        if (!mProgressDlg.isShowing()) {
            mProgressDlg.setMessage(getString(resid));
            mProgressDlg.show();
        }
    }

    /**
     * Same pattern with a literal string. Example: show "A", cancel with the back key, then show
     * "B", and the same dialog object reappears reading B.
     */
    public void showLoadingProgress(String msg) {
        if (mProgressDlg == null) {
            mProgressDlg = new ProgressDialog(this, R.style.progress_dialog_style);
            mProgressDlg.setMessage(msg);
            mProgressDlg.setCancelable(true);// 设置进度条是否可以按退回键取消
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
            mProgressDlg = new ProgressDialog(this, R.style.progress_dialog_style, type);
            mProgressDlg.setMessage(msg);
            mProgressDlg.setCancelable(true);// 设置进度条是否可以按退回键取消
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
            mProgressDlg = new ProgressDialog(mContext, R.style.progress_dialog_style);
            mProgressDlg.setMessage(msg);
            mProgressDlg.setCancelable(true);// 设置进度条是否可以按退回键取消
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
            mProgressDlg = new ProgressDialog(mContext, R.style.progress_dialog_style, type);
            mProgressDlg.setMessage(msg);
            mProgressDlg.setCancelable(true);// 设置进度条是否可以按退回键取消
            mProgressDlg.setCanceledOnTouchOutside(false);
            mProgressDlg.setOnCancelListener(mProgressDialogCancelListener);
        }
        if (!mProgressDlg.isShowing()) {
            mProgressDlg.setMessage(msg);
            mProgressDlg.show();
        }
    }

    /**
     * bCancel sets whether the back key can cancel, but only when the dialog is built. These
     * bCancel overloads do not set the message again on reuse. After a cancel leaves a hidden
     * dialog, showLoadingProgress(R.string.x, false) shows the old dialog with its old text and
     * its old cancelable setting.
     */
    public void showLoadingProgress(int resid, boolean bCancel) {
        if (mProgressDlg == null) {
            mProgressDlg = new ProgressDialog(this, R.style.progress_dialog_style);
            mProgressDlg.setMessage(getString(resid));
            // With false, the back key cannot close the dialog and onProgressDialogCancel is never
            // reached. Touching outside the dialog never cancels it in any overload.
            mProgressDlg.setCancelable(bCancel);
            mProgressDlg.setCanceledOnTouchOutside(false);
            mProgressDlg.setOnCancelListener(mProgressDialogCancelListener);
        }
        if (!mProgressDlg.isShowing()) {
            mProgressDlg.show();
        }
    }

    public void showLoadingProgress(String desc, boolean bCancel) {
        if (mProgressDlg == null) {
            mProgressDlg = new ProgressDialog(this, R.style.progress_dialog_style);
            mProgressDlg.setMessage(desc);
            mProgressDlg.setCancelable(bCancel);
            mProgressDlg.setCanceledOnTouchOutside(false);
            mProgressDlg.setOnCancelListener(mProgressDialogCancelListener);
        }
        if (!mProgressDlg.isShowing()) {
            mProgressDlg.show();
        }
    }

    /**
     * Combines type and bCancel. Both apply only to a newly built dialog, and a reused dialog
     * keeps its previous message.
     */
    public void showLoadingProgress(int resid, int type, boolean bCancel) {
        if (mProgressDlg == null) {
            mProgressDlg = new ProgressDialog(this, R.style.progress_dialog_style, type);
            mProgressDlg.setMessage(getString(resid));
            mProgressDlg.setCancelable(bCancel);// 设置进度条是否可以按退回键取消
            mProgressDlg.setCanceledOnTouchOutside(false);
            mProgressDlg.setOnCancelListener(mProgressDialogCancelListener);
        }
        if (!mProgressDlg.isShowing()) {
            mProgressDlg.show();
        }
    }

    public void showLoadingProgress(Context mContext, int resid, int type,
        boolean bCancel) {
        if (mProgressDlg == null) {
            mProgressDlg = new ProgressDialog(mContext, R.style.progress_dialog_style, type);
            mProgressDlg.setMessage(getString(resid));
            mProgressDlg.setCancelable(bCancel);// 设置进度条是否可以按退回键取消
            mProgressDlg.setCanceledOnTouchOutside(false);
            mProgressDlg.setOnCancelListener(mProgressDialogCancelListener);
        }
        if (!mProgressDlg.isShowing()) {
            mProgressDlg.show();
        }
    }

    public void showLoadingProgress(String msg, int type, boolean bCancel) {
        if (mProgressDlg == null) {
            mProgressDlg = new ProgressDialog(this, R.style.progress_dialog_style, type);
            mProgressDlg.setMessage(msg);
            mProgressDlg.setCancelable(bCancel);// 设置进度条是否可以按退回键取消
            mProgressDlg.setCanceledOnTouchOutside(false);
            mProgressDlg.setOnCancelListener(mProgressDialogCancelListener);
        }
        if (!mProgressDlg.isShowing()) {
            mProgressDlg.show();
        }
    }

    /**
     * The fullest overload. As in the other bCancel versions, msg, type and bCancel all apply only
     * when mProgressDlg is null.
     */
    public void showLoadingProgress(Context mContext, String msg, int type,
        boolean bCancel) {
        if (mProgressDlg == null) {
            mProgressDlg = new ProgressDialog(mContext, R.style.progress_dialog_style, type);
            mProgressDlg.setMessage(msg);
            mProgressDlg.setCancelable(bCancel);// 设置进度条是否可以按退回键取消
            mProgressDlg.setCanceledOnTouchOutside(false);
            mProgressDlg.setOnCancelListener(mProgressDialogCancelListener);
        }
        if (!mProgressDlg.isShowing()) {
            mProgressDlg.show();
        }
    }

    /**
     * Changes the text in place by finding tv_loading_hint in the dialog's layout. It does nothing
     * if no dialog exists or the layout has no view with that id. Unlike the show overloads, it
     * also updates a dialog that is currently visible.
     */
    public void updateLoadingProgress(String msg) {
        if (mProgressDlg != null) {
            TextView textView = (TextView) mProgressDlg.findViewById(R.id.tv_loading_hint);
            if (textView != null) {
                textView.setText(msg);
            }
        }
    }

    /**
     * The only place the field is reset. It is cleared even when the dialog is hidden, so the next
     * show call builds a fresh dialog with its own context, type, message and cancelable flag.
     */
    public void dismissLoadingProgress() {
        if (mProgressDlg != null && mProgressDlg.isShowing()) {
            mProgressDlg.dismiss();
        }
        mProgressDlg = null;
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before super.onDestroy so its window is not left attached to the
        // activity being destroyed.
        dismissLoadingProgress();
        super.onDestroy();
    }

}

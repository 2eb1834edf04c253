/*
 * Abstract base activity that prepares shared state and then drives subclass setup. onCreate first
 * registers receivers for the "Finish" and "dialog_dismiss" broadcasts, opens the "config"
 * preferences with an editor, and adds the activity to the application's list. It then builds the
 * client_info JSON and only after that calls instantiate, findViews, initViews, initLocalDatas and
 * initWebDatas in that order, so each hook can use what came before. One loading dialog is created
 * lazily by the showLoadingProgress overloads, reused until dismissLoadingProgress clears it, and
 * a user cancel is passed to onProgressDialogCancel.
 */
package com.lantevel.kuaixiu.activity.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.lantevel.kuaixiu.R;
import com.lantevel.kuaixiu.myapp.MyApplication;
import com.lantevel.kuaixiu.utils.common.CommonCheckUtils;
import com.lantevel.kuaixiu.utils.common.net.NetInfo;
import com.lantevel.kuaixiu.view.common.ProgressDialog;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseActivity extends Activity {

    /**
     * Static, so every onCreate overwrites it and all instances share the class name of the most
     * recently created activity.
     */
    protected static String TAG;
    protected SharedPreferences sp;
    /**
     * Created once from sp in onCreate; values put through it are stored only after commit or
     * apply.
     */
    protected SharedPreferences.Editor et_sp;
    protected NetInfo netInfo;
    protected MyApplication myApplication;
    protected  CommonCheckUtils checkUtils;
    protected PackageManager packageManager;
    protected PackageInfo packageInfo;
    /**
     * vid, version_code and uid are filled by getClient_Info before any hook runs; version_code
     * stays 0 when the package lookup fails.
     */
    protected String vid;
    protected int version_code;
    protected String uid;
    String content;
    String companyid;
    /**
     * JSON text built from uid, vid, version_code and a fixed cid.
     */
    protected String client_info;
    /**
     * The single loading dialog behind every showLoadingProgress overload; null before the first
     * show and again after dismissLoadingProgress.
     */
    private ProgressDialog mProgressDlg;

    // 接收后台要求关闭Activity
    protected BroadcastReceiver exitBroadcastReceiver = new BroadcastReceiver() {

        // Each instance registers its own receiver, so one "Finish" broadcast finishes every
        // BaseActivity registered at that moment.
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };
    protected BroadcastReceiver dismissBuilderBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    protected abstract void findViews();
    protected abstract void initViews();
    protected abstract void initLocalDatas();
    protected abstract void initWebDatas();
    /**
     * Not part of the onCreate sequence; it runs from the dialog's cancel listener when the user
     * cancels the loading dialog.
     */
    protected abstract void onProgressDialogCancel();

    protected abstract void instantiate();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getTag();
        // 注册广播：退出
        IntentFilter filter = new IntentFilter("Finish");
        // A context-registered receiver stays active until unregistered, so each registration here
        // pairs with an unregisterReceiver in onDestroy.
        registerReceiver(exitBroadcastReceiver, filter);
        // 注册广播：消除dialog
        IntentFilter dialogfilter = new IntentFilter("dialog_dismiss");
        registerReceiver(dismissBuilderBroadcastReceiver, dialogfilter);

        super.onCreate(savedInstanceState);
        // sp, checkUtils and et_sp are ready before the hooks below, so subclass setup code can
        // use them.
        sp = getSharedPreferences("config", Context.MODE_PRIVATE);
        checkUtils=new CommonCheckUtils(this);
        et_sp = sp.edit();
        myApplication = (MyApplication) getApplication();
		/*
		 * 加入该Activity
		 */
        myApplication.addActvity(this);
        netInfo = new NetInfo(this);
        getClient_Info();
        this.instantiate();
        this.findViews();
        this.initViews();
        this.initLocalDatas();
        this.initWebDatas();
    }

    /**
     * Clearing the callback stops the drawable from calling back into this view; image and
     * background are then both cleared, and a view with no drawable only gets those two null
     * assignments.
     */
    protected void releaseImageView(ImageView imageView) {
        Drawable d = imageView.getDrawable();
        if (d != null) {
            d.setCallback(null);
        }
        imageView.setImageDrawable(null);
        imageView.setBackgroundDrawable(null);
    }

    private void getTag() {
        // getClass returns the runtime subclass, so for TrueNameActivity this gives its full class
        // name, not BaseActivity's.
        TAG = getClass().getName();
    }

    /**
     * 获取客户端信息
     */
    private void getClient_Info() {
        //获取客户端唯一识别码
        uid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        //获取客户端应用版本号
        packageManager = this.getPackageManager();
        // If this app's own package is not found, vid gets the placeholder text and version_code
        // keeps its default 0.
        try {
            packageInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
            vid = packageInfo.versionName;
            version_code = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            vid = "未知版本号.....";
        }

        //传递基本数据
        Map<String, Object> map = new HashMap<String, Object>();
        // HashMap keeps no key order, so the keys may serialize in any order; versionName "1.2"
        // and versionCode 5 give "vid":"1.2" and "v":5 as a number, while cid is the string "1".
        map.put("uid", uid);
        map.put("vid", vid);
        map.put("v", version_code);
        map.put("cid", "1");

        JSONObject jsonObject = new JSONObject(map);
        client_info = jsonObject.toJSONString();

    }

    @Override
    protected void onDestroy() {
        // The receivers are unregistered and the loading dialog dismissed before super.onDestroy.
        // The activity is removed from the application list after it.
        unregisterReceiver(exitBroadcastReceiver);
        unregisterReceiver(dismissBuilderBroadcastReceiver);
        dismissLoadingProgress();
        super.onDestroy();
        // 删除Activity
        myApplication.removeActvity(this);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    /**
     * False when no dialog exists yet or it was dismissed, and also after a back-key cancel, which
     * hides the dialog but keeps the reference.
     */
    public boolean isLoadingProgressShowing(){
        return mProgressDlg != null && mProgressDlg.isShowing();
    }

    /**
     * Does nothing once the activity is finishing; a new dialog gets the default loading text,
     * while a dialog left from any other overload is shown again with its old type, context and
     * message.
     */
    public void showLoadingProgress(){
        if(isFinishing()) return;
        if(null==mProgressDlg){
            mProgressDlg=new ProgressDialog(this,R.style.progress_dialog_style);
            // Outside touches cannot cancel it, but because it is cancelable the back key can,
            // which reaches onProgressDialogCancel.
            mProgressDlg.setCanceledOnTouchOutside(false);
            mProgressDlg.setMessage(getString(R.string.loading));
            mProgressDlg.setCancelable(true);
            mProgressDlg.setOnCancelListener(mProgressDialogCancelListener);
        }
        if(!mProgressDlg.isShowing()){
            mProgressDlg.show();
        }
    }

    /**
     * The type is passed to the ProgressDialog constructor, so it only takes effect when a new
     * dialog is built.
     */
    public void showLoadingProgressType( int type){
        if(isFinishing()) return;
        if(null==mProgressDlg){
            mProgressDlg = new ProgressDialog(this,R.style.progress_dialog_style , type);
            mProgressDlg.setMessage(getString(R.string.loading));
            mProgressDlg.setCancelable(true);
            mProgressDlg.setCanceledOnTouchOutside(false);
            mProgressDlg.setOnCancelListener(mProgressDialogCancelListener);
        }
        if(!mProgressDlg.isShowing()){
            mProgressDlg.show();
        }
    }
    /**
     * mContext is used only when a dialog is built; an existing dialog keeps the context it was
     * created with.
     */
    public void showLoadingProgress(Context mContext){
        if(isFinishing()) return;
        if(null==mProgressDlg){
            mProgressDlg=new ProgressDialog(mContext,R.style.progress_dialog_style);
            mProgressDlg.setMessage(getString(R.string.loading));
            mProgressDlg.setCancelable(true);
            mProgressDlg.setCanceledOnTouchOutside(false);
            mProgressDlg.setOnCancelListener(mProgressDialogCancelListener);
        }
        if(!mProgressDlg.isShowing()){
            mProgressDlg.show();
        }
    }
    /**
     * Both mContext and type apply only on creation, as in the two overloads above.
     */
    public void showLoadingProgressType(Context mContext , int type){
        if(isFinishing()) return;
        if(null==mProgressDlg){
            mProgressDlg = new ProgressDialog(mContext ,R.style.progress_dialog_style , type);
            mProgressDlg.setMessage(getString(R.string.loading));
            mProgressDlg.setCancelable(true);
            mProgressDlg.setCanceledOnTouchOutside(false);
            mProgressDlg.setOnCancelListener(mProgressDialogCancelListener);
        }
        if(!mProgressDlg.isShowing()){
            mProgressDlg.show();
        }
    }

    /*多个方法,防止传入message的参数混淆*/
    public void showLoadingProgress(int resid){
        // The message overloads set the text again whenever the dialog is hidden, so a reused
        // dialog shows the new text; after a back-key cancel, calling this with R.string.loading
        // shows that string even if the old dialog had another message.
        if(null==mProgressDlg){
            mProgressDlg=new ProgressDialog(this,R.style.progress_dialog_style);
            mProgressDlg.setMessage(getString(resid));
            mProgressDlg.setCancelable(true);
            mProgressDlg.setCanceledOnTouchOutside(false);
            mProgressDlg.setOnCancelListener(mProgressDialogCancelListener);
        }
        if(!mProgressDlg.isShowing()){
            mProgressDlg.setMessage(getString(resid));
            mProgressDlg.show();
        }
    }
    /**
     * Same message rule as above, with mContext used only for a newly built dialog.
     */
    public void showLoadingProgress(Context mContext, int resid){
        if(null==mProgressDlg){
            mProgressDlg=new ProgressDialog(mContext,R.style.progress_dialog_style);
            mProgressDlg.setMessage(getString(resid));
            mProgressDlg.setCancelable(true);
            mProgressDlg.setCanceledOnTouchOutside(false);
            mProgressDlg.setOnCancelListener(mProgressDialogCancelListener);
        }
        if(!mProgressDlg.isShowing()){
            mProgressDlg.setMessage(getString(resid));
            mProgressDlg.show();
        }
    }

    /**
     * The message is refreshed on every show while hidden; context and type apply only when the
     * dialog is built.
     */
    public void showLoadingProgress(Context mContext, int resid, int type){
        if(null==mProgressDlg){
            mProgressDlg = new ProgressDialog(mContext ,R.style.progress_dialog_style , type);
            mProgressDlg.setMessage(getString(resid));
            mProgressDlg.setCancelable(true);
            mProgressDlg.setCanceledOnTouchOutside(false);
            mProgressDlg.setOnCancelListener(mProgressDialogCancelListener);
        }
        if(!mProgressDlg.isShowing()){
            mProgressDlg.setMessage(getString(resid));
            mProgressDlg.show();
        }
    }

    /**
     * msg replaces the text of a hidden reused dialog, and also sets it on a new one.
     */
    public void showLoadingProgress(String msg){
        if(null==mProgressDlg){
            mProgressDlg=new ProgressDialog(this,R.style.progress_dialog_style);
            mProgressDlg.setMessage(msg);
            mProgressDlg.setCancelable(true);
            mProgressDlg.setCanceledOnTouchOutside(false);
            mProgressDlg.setOnCancelListener(mProgressDialogCancelListener);
        }
        if(!mProgressDlg.isShowing()){
            mProgressDlg.setMessage(msg);
            mProgressDlg.show();
        }
    }

    /**
     * type only affects a new dialog; msg is applied on every show while hidden.
     */
    public void showLoadingProgress(String msg , int type){
        if(null==mProgressDlg){
            mProgressDlg=new ProgressDialog(this,R.style.progress_dialog_style , type);
            mProgressDlg.setMessage(msg);
            mProgressDlg.setCancelable(true);
            mProgressDlg.setCanceledOnTouchOutside(false);
            mProgressDlg.setOnCancelListener(mProgressDialogCancelListener);
        }
        if(!mProgressDlg.isShowing()){
            mProgressDlg.setMessage(msg);
            mProgressDlg.show();
        }
    }

    /**
     * Same as the String version, with mContext used only on creation.
     */
    public void showLoadingProgress(Context mContext, String msg){
        if(null==mProgressDlg){
            mProgressDlg=new ProgressDialog(mContext,R.style.progress_dialog_style);
            mProgressDlg.setMessage(msg);
            mProgressDlg.setCancelable(true);
            mProgressDlg.setCanceledOnTouchOutside(false);
            mProgressDlg.setOnCancelListener(mProgressDialogCancelListener);
        }
        if(!mProgressDlg.isShowing()){
            mProgressDlg.setMessage(msg);
            mProgressDlg.show();
        }
    }

    /**
     * Context and type are fixed at creation; msg is updated on each show while hidden.
     */
    public void showLoadingProgress(Context mContext, String msg , int type){
        if(null==mProgressDlg){
            mProgressDlg = new ProgressDialog(mContext ,R.style.progress_dialog_style , type);
            mProgressDlg.setMessage(msg);
            mProgressDlg.setCancelable(true);
            mProgressDlg.setCanceledOnTouchOutside(false);
            mProgressDlg.setOnCancelListener(mProgressDialogCancelListener);
        }
        if(!mProgressDlg.isShowing()){
            mProgressDlg.setMessage(msg);
            mProgressDlg.show();
        }
    }

    /** 可设置对话框是否可以cancel */
    public void showLoadingProgress(int resid , boolean bCancel){
        // bCancel decides whether the back key can cancel, but only for a new dialog; unlike the
        // overloads above, a reused dialog also keeps its previous message.
        if(null==mProgressDlg){
            mProgressDlg=new ProgressDialog(this,R.style.progress_dialog_style);
            mProgressDlg.setMessage(getString(resid));
            mProgressDlg.setCancelable(bCancel);
            mProgressDlg.setCanceledOnTouchOutside(false);
            mProgressDlg.setOnCancelListener(mProgressDialogCancelListener);
        }
        if(!mProgressDlg.isShowing()){
            mProgressDlg.show();
        }
    }
    /**
     * Message, type and bCancel all take effect only when mProgressDlg is null.
     */
    public void showLoadingProgress(int resid , int type , boolean bCancel){
        if(null==mProgressDlg){
            mProgressDlg=new ProgressDialog(this,R.style.progress_dialog_style , type);
            mProgressDlg.setMessage(getString(resid));
            mProgressDlg.setCancelable(bCancel);
            mProgressDlg.setCanceledOnTouchOutside(false);
            mProgressDlg.setOnCancelListener(mProgressDialogCancelListener);
        }
        if(!mProgressDlg.isShowing()){
            mProgressDlg.show();
        }
    }
    /**
     * Every argument here applies only to a newly built dialog; otherwise the existing one is just
     * shown.
     */
    public void showLoadingProgress(Context mContext, int resid , int type , boolean bCancel){
        if(null==mProgressDlg){
            mProgressDlg=new ProgressDialog(mContext,R.style.progress_dialog_style , type);
            mProgressDlg.setMessage(getString(resid));
            mProgressDlg.setCancelable(bCancel);
            mProgressDlg.setCanceledOnTouchOutside(false);
            mProgressDlg.setOnCancelListener(mProgressDialogCancelListener);
        }
        if(!mProgressDlg.isShowing()){
            mProgressDlg.show();
        }
    }
    /**
     * With an existing dialog, msg, type and bCancel are all ignored and the old dialog is shown
     * as is.
     */
    public void showLoadingProgress(String msg , int type , boolean bCancel){
        if(null==mProgressDlg){
            mProgressDlg=new ProgressDialog(this,R.style.progress_dialog_style , type);
            mProgressDlg.setMessage(msg);
            mProgressDlg.setCancelable(bCancel);
            mProgressDlg.setCanceledOnTouchOutside(false);
            mProgressDlg.setOnCancelListener(mProgressDialogCancelListener);
        }
        if(!mProgressDlg.isShowing()){
            mProgressDlg.show();
        }
    }
    /**
     * Same creation-only rule as the other bCancel overloads, with mContext as the dialog's
     * context.
     */
    public void showLoadingProgress(Context mContext, String msg , int type , boolean bCancel){
        if(null==mProgressDlg){
            mProgressDlg=new ProgressDialog(mContext,R.style.progress_dialog_style , type);
            mProgressDlg.setMessage(msg);
            mProgressDlg.setCancelable(bCancel);
            mProgressDlg.setCanceledOnTouchOutside(false);
            mProgressDlg.setOnCancelListener(mProgressDialogCancelListener);
        }
        if(!mProgressDlg.isShowing()){
            mProgressDlg.show();
        }
    }

    /**
     * Dismisses only a dialog that is showing, then always drops the reference, so the next show
     * builds a new dialog with that call's context, type and cancel setting; with no dialog it
     * only reassigns null.
     */
    public void dismissLoadingProgress(){
        if(mProgressDlg!=null&&mProgressDlg.isShowing()){
            mProgressDlg.dismiss();
        }
        mProgressDlg=null;
    }

    /**
     * Field initializers run at construction, so this listener exists before any overload attaches
     * it to a dialog.
     */
    private DialogInterface.OnCancelListener mProgressDialogCancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            onProgressDialogCancel();
        }
    };


}

/*
 * Sends one profile field on a new thread as a multipart POST with userid plus either a text part
 * (value) or a file part. A JSON success_code of 200 turns success_message into a SiteUserInfo,
 * which replaces the stored row and triggers two refresh broadcasts. The toast, and for a name
 * change the result and finish, are then posted to the UI thread. The three public methods differ
 * only in whether the name is handed back.
 */
package com.lantevel.kuaixiu.utils;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lantevel.kuaixiu.R;
import com.lantevel.kuaixiu.bean.SiteUserInfo;
import com.lantevel.kuaixiu.db.utils.FinalDb;
import com.lantevel.kuaixiu.utils.common.net.AsyncHttpHelper;

import java.io.File;
import java.nio.charset.Charset;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 修改个人资料（姓名、性别、头像）：在子线程里以 multipart/form-data 上传 userid 和一个字段，
 * 成功后更新本地用户并通知个人资料页和"我"页刷新
 */
public class SelectSocketHttpRequester {
	private Activity activity;
	private SiteUserInfo user;
	private String path;
	/**
	 * Form field name of the changed part; whether file is null decides if it goes as a binary or
	 * a text body.
	 */
	private String name;
	private String userid;
	private String value;
	private String contentType;
	private File file;

	/**
	 * @param path
	 *            接口路径，接在服务器地址后面
	 * @param name
	 *            字段名：name、sex 或 headicon
	 * @param value
	 *            文字字段的值，上传文件时为 null
	 * @param contentType
	 *            字段的类型，如 text/plain、image/jpeg
	 * @param file
	 *            上传的文件，文字字段时为 null
	 */
	public SelectSocketHttpRequester(Activity activity, SiteUserInfo user, String path, String name,
			String userid, String value, String contentType, File file) {
		this.activity = activity;
		this.user = user;
		this.path = path;
		this.name = name;
		this.userid = userid;
		this.value = value;
		this.contentType = contentType;
		this.file = file;
	}

	/**
	 * 修改姓名，成功后把新姓名("name")返回给上一页并关闭当前页
	 */
	public void changeName() {
		post(true);
	}

	/**
	 * 修改性别
	 */
	public void changeSex() {
		post(false);
	}

	/**
	 * 上传头像
	 */
	public void setHeadicon() {
		post(false);
	}

	/**
	 * With returnName, success also puts value as extra "name" with RESULT_OK and finishes the
	 * activity.
	 */
	private void post(final boolean returnName) {
		new Thread() {
			public void run() {
				SiteUserInfo newUser = null;
				String message = null;
				try {
					Charset utf8 = Charset.forName("UTF-8");
					MultipartEntityBuilder builder = MultipartEntityBuilder.create();
					builder.setCharset(utf8);
					builder.addTextBody("userid", userid, ContentType.create("text/plain", utf8));
					// A file takes precedence over value; its part is named name and carries the
					// file's own name as filename.
					if (file != null) {
						builder.addBinaryBody(name, file, ContentType.create(contentType), file.getName());
					} else {
						builder.addTextBody(name, value, ContentType.create(contentType, utf8));
					}
					HttpPost post = new HttpPost(AsyncHttpHelper.getBaseUrl() + path);
					post.setEntity(builder.build());
					DefaultHttpClient client = new DefaultHttpClient();
					try {
						HttpResponse response = client.execute(post);
						// A status other than 200 leaves newUser and message both null, which
						// later shows the generic network error.
						if (response.getStatusLine().getStatusCode() == 200) {
							JSONObject json = new JSONObject(EntityUtils.toString(response.getEntity(), "UTF-8"));
							if (json.getInt("success_code") == 200) {
								newUser = JSON.parseObject(json.getJSONObject("success_message").toString(),
										SiteUserInfo.class);
							} else {
								// The server's error text, shown as a toast instead of the network
								// error.
								message = json.getString("success_message");
							}
						}
					} finally {
						// Shuts the connection manager down whether execute returned or threw.
						client.getConnectionManager().shutdown();
					}
				} catch (Exception e) {
					// Any failure here is only printed; newUser stays null, so the UI branch
					// reports an error.
					e.printStackTrace();
				}

				if (newUser != null) {
					// 本地只保留一条该用户的记录
					FinalDb db = DBUtils.getInstance(activity.getApplicationContext());
					db.deleteByWhere(SiteUserInfo.class, "id=" + newUser.getId());
					db.save(newUser);
					// Both refresh broadcasts go out from the worker thread, before the UI
					// callback runs.
					activity.sendBroadcast(new Intent("com.lantevel.kuaixiu.freshuserinfo_PDA"));
					activity.sendBroadcast(new Intent("com.lantevel.kuaixiu.freshuserinfo"));
				}
				// Copied into finals so the UI runnable can read them.
				final boolean success = newUser != null;
				final String failMessage = message;
				activity.runOnUiThread(new Runnable() {
					public void run() {
						if (success) {
							Toast.makeText(activity, "修改成功", Toast.LENGTH_SHORT).show();
							if (returnName) {
								Intent intent = new Intent();
								// Hands back value, the name that was sent, not the name in the
								// server's reply.
								intent.putExtra("name", value);
								activity.setResult(Activity.RESULT_OK, intent);
								activity.finish();
							}
						} else if (failMessage != null) {
							Toast.makeText(activity, failMessage, Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(activity, R.string.neterror, Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}.start();
	}
}

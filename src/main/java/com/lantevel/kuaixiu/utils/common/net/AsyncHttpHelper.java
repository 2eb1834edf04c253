/*
 * Abstract base for calling the app server in the background. A loadHttpContent overload sets the
 * GET/POST flag and starts a LoadViewContentTask, which signals start through onHttpLoading,
 * builds the URL from getBaseUrl plus the request's API path, sends the request and parses the
 * reply into a BizResponse kept in mHttpResponse. On the UI thread the result goes first to
 * onHttpResult; unless a subclass returns true there, a null or non-RESULT_OK result reaches
 * onHttpFailed and an OK one reaches onHttpSucceed with the raw JSON. breakHttpTask cancels the
 * task, which then calls onResumePreView instead.
 */
package com.lantevel.kuaixiu.utils.common.net;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Http异步访问基类
 *
 */
public abstract class AsyncHttpHelper {
	
	private static final String TAG = "AsyncHttpHelper";
	
	public static final int VALID_ERROR = -50;
	
	public final static int DEFAULT_HTTP_ERROR = -1;
	
	/**
	 * Used as the view type by the overloads that take none; passed back unchanged to every
	 * callback.
	 */
	public final static int DEFAULT_VIEW = -1;
	
	
	
	
	/**
	 * The server's base URL: the system property "kuaixiu.server" when it is set (a server on
	 * this machine), else the app's own server.
	 */
	public static String getBaseUrl() {
		return System.getProperty("kuaixiu.server", "http://www.repairs.example:80");
	}

	// 访问服务器的的任务,做了get post 同一成一个task
	private LoadViewContentTask mTaskHandler;

	/**
	 * Written by the background thread and also readable through getHttpResponse.
	 */
	private BizResponse mHttpResponse;

	// 默认是post方式
	private boolean isGet = false;

	/**
	 * 访问服务器的任务,控制访问整个过程,数据处理由子类实现
	 * 
	 *
	 */
	class LoadViewContentTask extends AsyncTask<BizRequest, Integer, BizResponse> {

		private int mViewType = DEFAULT_VIEW;

		public LoadViewContentTask(int viewType) {
			mViewType = viewType;
		}

		@Override
		protected void onPreExecute() {
			onHttpLoading(mViewType);
		}

		@Override
		protected BizResponse doInBackground(BizRequest... params) {
			BizRequest request = params[0];
			try {
				Map<String, String> headers = request.getHeaders();
				String url = getBaseUrl();
				
				if (request.getApiUrl() != null) {
				   // A null API path sends the request to the base URL itself.
				   url += request.getApiUrl();
				}
				if (isGet) {
					HttpResponse strResponse = HttpHelper.instance.doGetRes(
							url, request.toMap(), headers);
					Header header = strResponse
							.getFirstHeader("Content-Encoding");
					InputStream in = strResponse.getEntity().getContent();
					long total = strResponse.getEntity().getContentLength(); // 文件长度
					// Only a Content-Encoding of gzip, in any case, wraps the stream in a
					// decompressor; the length read above is that of the entity as sent.
					if (header != null && "gzip".equalsIgnoreCase(header.getValue())) {
						in = new GZIPInputStream(in);
					}
					// 一个ByteArrayOutputStream对象、一个byte数组和一个字符串，三者用一个while串起来
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					byte[] buf = new byte[1024];// byte数组
					int count = 0;
					int length = -1;
					// 开始读输入流
					while ((length = in.read(buf)) != -1) {
						// 把inputStream里的数据，都存到ByteArrayOutputStream里
						baos.write(buf, 0, length);
						// count is the bytes read so far; with a total of 2048, the first
						// 1024-byte block publishes 50.
						count += length;
						// 通过publishProgress()去更新UI
						publishProgress((int) (((float) count / total) * 100));
						// 每读一块短暂休眠
						try {
							// Sleeping 5 ms per block slows the read; an interrupt here is only
							// printed and reading continues.
							Thread.sleep(5);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					// 这个字符串就是输入流的字节以UTF-8编码写出去
					String data = new String(baos.toByteArray(), "utf8");

					try {
						// Unparseable JSON leaves a null response, which then takes the same
						// failure path as a network error.
						mHttpResponse = BizResponse.str2Response(data);
					} catch (JSONException e) {
						mHttpResponse = null;
						e.printStackTrace();
					}
				} else {

					// POST sends the request map as it is, or, when the request asks for JSON, the
					// same map serialised by fastjson into one string body.
					if (!request.isNeedJsonRequest()) {
						mHttpResponse = BizResponse.in2Response(HttpHelper.instance.doPost(url, request.toMap(), headers));
					} else {
						 //fastjson
						Map<String, Object> maps = request.toMap();
						com.alibaba.fastjson.JSONObject object = new  com.alibaba.fastjson.JSONObject(maps);
						mHttpResponse = BizResponse.in2Response(HttpHelper.instance.doPost(url,
								object.toString(), headers));
					}

				}
				return mHttpResponse;
			} catch (IOException e) {
				e.printStackTrace();
				// On an I/O failure null is returned, which onPostExecute reports through
				// onHttpFailed with HttpErrorBean(null).
				return null;
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			onHttpLoding(values);
		}
		@Override
		protected void onPostExecute(BizResponse result) {
			// A subclass returning true from onHttpResult takes over the result, and none of the
			// default callbacks run.
			if (!onHttpResult(mViewType, result)) {
				if (result == null) {
					onHttpFailed(mViewType, new HttpErrorBean(null));
					return;
				}

				if (result.getResultValue() == BizResponse.RESULT_OK) {
					onHttpSucceed(mViewType, result.getRawResponse());
				} else {
					onHttpFailed(mViewType, new HttpErrorBean(result.getRawResponse()));
				}
			}
		}

		@Override
		protected void onCancelled() {

			AsyncHttpHelper.this.onResumePreView(mViewType);
		}
	}
	
	/**
	 * 正在加载中
	 */
	protected abstract void onHttpLoding(Integer... values);

	/**
	 * 加载网络
	 */
	protected void onHttpLoading(int viewType) {

	}

	/**
	 * 服务端返回的数据，子类处理前，如果想自己处理数据使用，返回true
	 */
	protected boolean onHttpResult(int viewType, BizResponse response) {
		return false;
	}
	

	/**
	 * 数据处理完成
	 * 
	 * @param viewType
	 *            视图类型
	 * @param raw
	 *            返回的数据
	 */
	protected abstract void onHttpSucceed(int viewType, JSONObject raw);

	/**
	 * 取消操作
	 */
	protected void onResumePreView(int viewType) {

	}

	/**
	 * 加载客户端错误或者服务端错误,返回给用户的信息
	 * 
	 * @param error
	 *            错误信息
	 */
	protected abstract void onHttpFailed(int viewType, HttpErrorBean error);


	/**
	 * 提交异步任务
	 * 
	 * @param params
	 *            提交的参数
	 */
	public void loadHttpContent(BizRequest params) {
		this.isGet = false;
		mTaskHandler = (LoadViewContentTask)new LoadViewContentTask(DEFAULT_VIEW).execute(params);
	}

	
	/**
	 * 提交异步任务
	 * 
	 * @param params
	 *            提交的参数
	 */
	public void loadHttpContent(BizRequest params, int viewType) {
		this.isGet = false;
		mTaskHandler = (LoadViewContentTask)new LoadViewContentTask(viewType).execute(params);
	}
	
	/**
	 * 提交异步任务
	 * 
	 * @param params
	 *            提交的参数
	 * 	@param isGet
	 *            post or get
	 */
	public void loadHttpContent(BizRequest params, boolean isGet, int viewType) {
		this.isGet = isGet;
		mTaskHandler = (LoadViewContentTask)new LoadViewContentTask(viewType).execute(params);
	}

	/**
	 * 提交异步任务
	 * 
	 * @param params
	 *            提交的参数
	 * 	@param isGet
	 *            post or get
	 */
	public void loadHttpContent(BizRequest params, boolean isGet) {
		this.isGet = isGet;
		mTaskHandler = (LoadViewContentTask)new LoadViewContentTask(DEFAULT_VIEW).execute(params);
	}
	
	
	/**
	 * 获取服务放返回的结果
	 */
	public BizResponse getHttpResponse() {
		return mHttpResponse;
	}

	
	/**
	 * 判断任务是否在执行
	 */
	public boolean isRunning() {
		// PENDING counts as running, so a task submitted but not yet started also reports true.
		return mTaskHandler!=null&&(mTaskHandler.getStatus() == AsyncTask.Status.RUNNING || mTaskHandler
				.getStatus() == AsyncTask.Status.PENDING);
	}

	/**
	 * 取消异步任务
	 */
	public void breakHttpTask() {
		if (mTaskHandler != null && isRunning()) {
			// After cancel, AsyncTask calls onCancelled instead of onPostExecute, so
			// onResumePreView runs rather than the success or failure callbacks.
			mTaskHandler.cancel(true);
		}
		// The reference is cleared in all cases, so isRunning reports false until the next
		// loadHttpContent.
		mTaskHandler = null;
	}
	

}

/*
 * Sends HTTP GET and POST requests for the app through one shared instance, built when the class
 * loads, using the application context. Each request takes the caller's headers and runs on a
 * single lazily built Apache HttpClient whose thread-safe connection pool is shared by all
 * threads. The methods that return an InputStream hand back the response body, unwrapped from gzip
 * when the server marks it so. The Resp/Res variants hand back the whole response instead. A
 * non-200 status aborts the request and yields null, and shutdown drops the pool so the next
 * request builds a new one.
 */
package com.lantevel.kuaixiu.utils.common.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lantevel.kuaixiu.common.cache.IConnector;
import com.lantevel.kuaixiu.myapp.MyApplication;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

public class HttpHelper implements IConnector {
	/**
	 * 单一实例变量
	 */
	public static HttpHelper instance;

	/**
	 * 网络请求httpclient
	 */
	private HttpClient mHttpClient;

	/**
	 * 全局上线文对象
	 */
	private Context mContext;

	/**
	 * 单例模式
	 */
	static {
		// Runs once, when the class is first loaded, so MyApplication.mContext must already be set
		// by then; if it is not, mContext stays null and hasConnectivity will throw when it calls
		// getSystemService.
		if (instance == null) {
			instance = new HttpHelper(MyApplication.mContext);
		}
	}

	/**
	 * 构造函数
	 */
	private HttpHelper(Context context) {
		init(context);
	}

	/**
	 * 初始化上下文
	 * 
	 * @param context
	 */
	public void init(Context context) {
		mContext = context;
	}

	/**
	 * 是否能连接
	 */
	@Override
	public boolean hasConnectivity() {
		// Returns true only when an active network exists and reports itself connected; a missing
		// ConnectivityManager or no active network gives false.
		ConnectivityManager mConnectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (mConnectivityManager == null) {
			return false;
		}
		NetworkInfo networkInfo = mConnectivityManager.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}

	/**
	 * The body string is sent unchanged as UTF-8 with a form content type, so the caller must pass
	 * text that is already form-encoded, such as "a=1&b=2".
	 */
	@Override
	public InputStream doPost(String url, String string, Map<String, String> headers) throws IOException {
		HttpPost request = new HttpPost(url);
		StringEntity reqEntity = new StringEntity(string, HTTP.UTF_8);
		reqEntity.setContentType("application/x-www-form-urlencoded");

		// 设置头部
		setHeaders(request, headers);
		request.setEntity(reqEntity);
		// A null url is passed because execute does not use that argument.
		return execute(getHttpClient(), request, null);
	}

	/**
	 * 定义请求方式为POST
	 * 
	 * @param url
	 * @param params
	 * @param headers
	 * @return
	 * @throws IOException
	 */
	@Override
	public InputStream doPost(String url, Map<String, Object> params, Map<String, String> headers) throws IOException {
		HttpPost request = new HttpPost(url);

		// 设置头部
		setHeaders(request, headers);
		String tempUrl = url + "?";

		// With null params the POST goes out with no body, only the headers.
		if (params != null) {
			MultipartEntity entity = new MultipartEntity();
			List<NameValuePair> property = new ArrayList<NameValuePair>();
			// Once any File value is seen this flag stays true, so a single file switches the
			// whole request to multipart.
			boolean bMultipart = false;

			for (Iterator<String> it = params.keySet().iterator(); it.hasNext();) {
				String name = it.next();
				Object value = params.get(name);

				// Each value is added as a multipart part whatever its type; for example,
				// {"a":"1","f":someFile} sends both "a" and "f" as parts of one multipart body.
				if (value instanceof File) {
					entity.addPart(name, new FileBody((File) value));
					bMultipart = true;
				} else {
					// Text parts carry the plain value as UTF-8 text.
					entity.addPart(name, new StringBody(String.valueOf(value), ContentType.create("text/plain", HTTP.UTF_8)));
				}

				// Form pairs are collected only until the first file appears; the list is then
				// never used, because the multipart entity wins. A null value becomes the text
				// "null" through String.valueOf.
				if (!bMultipart) {
					property.add(new BasicNameValuePair(name, String.valueOf(value)));
				}
				tempUrl += name + "=" + params.get(name);
				tempUrl += "&";
			}
			// For {"a":"1","b":"2"} with no files, the body is the URL-encoded form a=1&b=2 rather
			// than multipart.
			if (bMultipart) {
				request.setEntity(entity);
			} else {
				request.setEntity(new UrlEncodedFormEntity(property, HTTP.UTF_8));
			}
		}
		return execute(getHttpClient(), request, null);
	}

	/**
	 * 定义请求方式为POST 并返回页面
	 * 
	 * @param url
	 * @param params
	 * @param headers
	 * @return
	 * @throws IOException
	 */
	@Override
	public HttpResponse doPostResp(String url, Map<String, Object> params, Map<String, String> headers) throws IOException {
		// Builds the body exactly as doPost does, but returns the raw response so the caller can
		// read the status and headers; the caller must consume or close its entity for the pooled
		// connection to be freed.
		HttpPost request = new HttpPost(url);

		// 设置头部
		setHeaders(request, headers);
		String tempUrl = url + "?";

		if (params != null) {
			MultipartEntity entity = new MultipartEntity();
			List<NameValuePair> property = new ArrayList<NameValuePair>();
			boolean bMultipart = false;

			for (Iterator<String> it = params.keySet().iterator(); it.hasNext();) {
				String name = it.next();
				Object value = params.get(name);

				if (value instanceof File) {
					entity.addPart(name, new FileBody((File) value));
					bMultipart = true;
				} else {
					entity.addPart(name, new StringBody(String.valueOf(value), ContentType.create("text/plain", HTTP.UTF_8)));
				}

				if (!bMultipart) {
					property.add(new BasicNameValuePair(name, String.valueOf(value)));
				}
				tempUrl += name + "=" + params.get(name);
				tempUrl += "&";
			}
			if (bMultipart) {
				request.setEntity(entity);
			} else {
				request.setEntity(new UrlEncodedFormEntity(property, HTTP.UTF_8));
			}
		}
		// The result is null for any status other than 200.
		HttpResponse response = executeResp(getHttpClient(), request, null);

		return response;
	}

	@Override
	public InputStream doGet(String url) throws IOException {
		// Delegates with no params and no headers.
		return doGet(url, null);
	}

	@Override
	public InputStream doGet(String url, Map<String, Object> params) throws IOException {
		// Delegates with no headers.
		return doGet(url, params, null);
	}

	/**
	 * 定义请求方式为GET - 有参数
	 * 
	 * @param url
	 * @param params
	 * @param headers
	 * @return
	 * @throws IOException
	 */
	@Override
	public InputStream doGet(String url, Map<String, Object> params, Map<String, String> headers) throws IOException {
		int i = 0;
		StringBuffer urls = new StringBuffer(url);
		if (params != null) {
			for (Iterator<String> it = params.keySet().iterator(); it.hasNext(); ++i) {
				String name = it.next();
				if (i == 0) {
					if (url.contains("?")) {
						urls.append("&");
					} else {
						urls.append("?");
					}
				} else {
					urls.append("&");
				}
				Object value = params.get(name);
				// Only values are URL-encoded; names are appended as given, so they must already
				// be URL-safe.
				urls.append(name).append("=").append(URLEncoder.encode(String.valueOf(value), "UTF-8"));
			}
		}
		url = urls.toString();
		HttpGet request = new HttpGet(url);
		// 设置头部
		setHeaders(request, headers);

		return execute(getHttpClient(), request, url);
	}

	/**
	 * 定义请求方式为GET - 有参数
	 * 
	 * @param url
	 * @param params
	 * @param headers
	 * @return
	 * @throws IOException
	 */
	@Override
	public HttpResponse doGetRes(String url, Map<String, Object> params, Map<String, String> headers) throws IOException {
		// Builds the query string the same way as doGet, but returns the whole response for
		// status-aware callers.
		int i = 0;
		StringBuffer urls = new StringBuffer(url);
		if (params != null) {
			for (Iterator<String> it = params.keySet().iterator(); it.hasNext(); ++i) {
				String name = it.next();
				if (i == 0) {
					if (url.contains("?")) {
						urls.append("&");
					} else {
						urls.append("?");
					}
				} else {
					urls.append("&");
				}
				Object value = params.get(name);
				urls.append(name).append("=").append(URLEncoder.encode(String.valueOf(value), "UTF-8"));
			}
		}
		url = urls.toString();
		HttpGet request = new HttpGet(url);
		// 设置头部
		setHeaders(request, headers);
		HttpResponse response = executeResp(getHttpClient(), request, url);
		return response;
	}

	/**
	 * 关闭
	 */
	@Override
	public synchronized void shutdown() {
		// Synchronized on the same monitor as getHttpClient, so a client cannot be handed out
		// while it is being torn down.
		if (mHttpClient != null) {
			// 关闭连接
			mHttpClient.getConnectionManager().shutdown();
		}
		// Clearing the field makes the next getHttpClient call build a new client and pool.
		mHttpClient = null;
	}

	/**
	 * 运行得到输入流
	 * 
	 * @param httpClient
	 * @param request
	 * @param url
	 * @return
	 * @throws IOException
	 */
	private InputStream execute(HttpClient httpClient, HttpUriRequest request, String url) throws IOException {
		// Executes the request and returns the body stream on status 200, or null otherwise.
		// IOException from the network propagates to the caller. UnsupportedOperationException and
		// IllegalStateException are caught and also lead to null. The caller owns the returned
		// stream and should close it so the connection returns to the pool.
		InputStream responseEntity = null;
		long start = System.currentTimeMillis();
		try {
			HttpResponse response = httpClient.execute(request);
			long end = System.currentTimeMillis();
			// Only exactly 200 counts as success; other 2xx codes such as 204 are treated like
			// errors.
			if (response != null && response.getStatusLine().getStatusCode() == 200) {
				Header header = response.getFirstHeader("Content-Encoding");
				InputStream inputStream = response.getEntity().getContent();
				// The header value is compared ignoring case, so "GZIP" is also decompressed.
				if (header != null && "gzip".equalsIgnoreCase(header.getValue())) {
					responseEntity = new GZIPInputStream(inputStream);
				} else {
					responseEntity = inputStream;
				}
			} else {
				// 取消本条连接
				request.abort();
				// Aborting releases the connection without reading the error body.
				responseEntity = null;
			}
		} catch (UnsupportedOperationException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		return responseEntity;
	}

	/**
	 * 运行得到HttpResponse 其中包括状态信息 和 输入流
	 * 
	 * @param httpClient
	 * @param request
	 * @param url
	 * @return
	 * @throws IOException
	 */
	private HttpResponse executeResp(HttpClient httpClient, HttpUriRequest request, String url) throws IOException {
		// Like execute, but returns the response itself on 200, leaving body handling to the
		// caller.
		HttpResponse response = null;
		long start = System.currentTimeMillis();
		try {
			response = httpClient.execute(request);
			long end = System.currentTimeMillis();
			if (response != null && response.getStatusLine().getStatusCode() == 200) {

				return response;
			} else {
				// 取消本条连接
				request.abort();
				response = null;
				return null;
			}
		} catch (UnsupportedOperationException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 检查代理
	 */
	private void checkProxy() {
		// 获取网络连接对象
		NetworkInfo networkinfo;
		// Without a context there is no way to inspect the network, so no proxy is set.
		if (mContext == null) {
			return;
		}
		// 得到ConnectivityManager对象
		ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

		// 获取系统网络连接
		if (connectivityManager == null) {
			return;
		}
		// 得到具体的网络连接
		networkinfo = connectivityManager.getActiveNetworkInfo();

		// With no network, or one that is not available, the proxy properties are left as they
		// are.
		if (networkinfo == null || !networkinfo.isAvailable()) {
			// do nothing
		} else {
			// 获取可用的网络连接
			String mNetType = networkinfo.getExtraInfo();
			// Matches the network's extra-info name exactly, with case-sensitive equals. On a
			// match it writes JVM-wide system properties that stay set for the life of the
			// process.
			if (mNetType != null && ("cmwap".equals(mNetType) || "uniwap".equals(mNetType))) {
				Properties localProperties = System.getProperties();
				localProperties.setProperty("http.proxyHost", "10.0.0.172");
				localProperties.setProperty("http.proxyPort", "80");
			} else {
				if (mNetType != null && "ctwap".equals(mNetType)) {
					Properties localProperties = System.getProperties();
					localProperties.setProperty("http.proxyHost", "10.0.0.200");
					localProperties.setProperty("http.proxyPort", "80");
				}
			}
		}
	}

	/**
	 * 得到默认的http参数
	 * 
	 * @return
	 */
	private HttpParams getDefaultHttpParams() {
		// The pool uses a 3000 ms connect timeout, a 100000 ms read timeout and a 163840-byte
		// socket buffer. Expect-continue is off, so POST bodies are sent without waiting for a 100
		// Continue reply.
		HttpParams localBasicHttpParams = new BasicHttpParams();
		HttpProtocolParams.setVersion(localBasicHttpParams, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(localBasicHttpParams, HTTP.UTF_8);
		HttpConnectionParams.setConnectionTimeout(localBasicHttpParams, 3000);
		HttpConnectionParams.setSoTimeout(localBasicHttpParams, 100000);
		HttpConnectionParams.setSocketBufferSize(localBasicHttpParams, 163840);
		HttpProtocolParams.setUseExpectContinue(localBasicHttpParams, false);
		return localBasicHttpParams;

	}

	/**
	 * 设置头
	 * 
	 * @param request
	 * @param headers
	 */
	private void setHeaders(HttpUriRequest request, Map<String, String> headers) {
		// Null headers are ignored, and setHeader replaces any header already on the request with
		// the same name.
		if (headers != null) {
			Set<Entry<String, String>> entrys = headers.entrySet();
			for (Entry<String, String> entry : entrys) {
				request.setHeader(entry.getKey(), entry.getValue());
			}
		}
	}

	/**
	 * 得到HttpClient
	 * 
	 * @return
	 */
	private synchronized HttpClient getHttpClient() {
		// Synchronized so that concurrent first calls build only one client; later calls reuse
		// mHttpClient until shutdown clears it.
		HttpClient client = null;
		try {
			if (mHttpClient == null) {
				SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();

				HttpParams params = getDefaultHttpParams();
				HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
				HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
				SchemeRegistry schReg = new SchemeRegistry();
				// Plain HTTP uses port 80 and HTTPS uses port 443 with the default SSL socket
				// factory.
				schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
				schReg.register(new Scheme("https", sf, 443));
				// The 3000 ms limit here is the wait for a free pooled connection; the connect
				// and read timeouts come from getDefaultHttpParams.
				ConnManagerParams.setTimeout(params, 3 * 1000);
				// The thread-safe manager lets the single shared client serve requests from
				// several threads at once.
				ClientConnectionManager connMgr = new ThreadSafeClientConnManager(params, schReg);
				mHttpClient = new DefaultHttpClient(connMgr, params);
			}
			client = mHttpClient;
		} catch (Exception e) {
			// If building the pooled client throws, a default client is returned for this call
			// only and is not stored, so the next call tries the pooled setup again.
			client = new DefaultHttpClient();
		}
		return client;
	}
}

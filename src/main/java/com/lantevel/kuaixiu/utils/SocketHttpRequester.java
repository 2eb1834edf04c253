/*
 * Builds one multipart POST from UTF-8 text parameters and JPEG files, then reports whether the
 * server's JSON said success_code 200. The call blocks on the network until the reply arrives. Any
 * exception or non-200 status gives false.
 */
package com.lantevel.kuaixiu.utils;

import com.lantevel.kuaixiu.utils.common.net.AsyncHttpHelper;

import java.io.File;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 以 multipart/form-data 把文字参数和图片一起上传到服务器
 */
public class SocketHttpRequester {

	/**
	 * 上传文字参数和 jpeg 文件
	 * 
	 * @param path
	 *            接口路径，接在服务器地址后面
	 * @param params
	 *            文字参数（UTF-8）
	 * @param files
	 *            jpeg 文件，表单字段名为去掉扩展名的文件名
	 * @return 服务器返回 success_code 200 时为 true；网络或应答出错时为 false
	 */
	public static boolean uploadFiles(String path, Map<String, String> params, List<File> files) {
		Charset utf8 = Charset.forName("UTF-8");
		MultipartEntityBuilder builder = MultipartEntityBuilder.create();
		builder.setCharset(utf8);
		ContentType text = ContentType.create("text/plain", utf8);
		for (Map.Entry<String, String> entry : params.entrySet()) {
			builder.addTextBody(entry.getKey(), entry.getValue(), text);
		}
		for (File file : files) {
			String filename = file.getName();
			int dot = filename.lastIndexOf(".");
			// The field name is the file name without its last extension: "a.b.jpg" gives "a.b". A
			// name without a dot, or with only a leading dot like ".jpg", is used whole.
			String name = dot > 0 ? filename.substring(0, dot) : filename;
			builder.addBinaryBody(name, file, ContentType.create("image/jpeg"), filename);
		}
		HttpPost post = new HttpPost(AsyncHttpHelper.getBaseUrl() + path);
		post.setEntity(builder.build());
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			HttpResponse response = client.execute(post);
			if (response.getStatusLine().getStatusCode() != 200) {
				return false;
			}
			JSONObject json = new JSONObject(EntityUtils.toString(response.getEntity(), "UTF-8"));
			// optInt yields 0 when success_code is missing, so such a reply counts as failure.
			return json.optInt("success_code") == 200;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			// Runs on every path, including the early return for a bad status.
			client.getConnectionManager().shutdown();
		}
	}
}

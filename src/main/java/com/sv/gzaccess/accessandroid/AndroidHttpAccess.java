/*
 * Sends one HTTP request per execute call with the Apache client and hands the parsed response to
 * observers. execute reads the URL, method, content type, cookie header parts, parameter name and
 * body from the request map, then starts an AccessTask. The task's background step builds a
 * MyTransport that sends GET or POST. Its post-execute step calls postResult with the parsed
 * object, or with null when sending failed. Responses are parsed by a JSONEntityParser.
 */
package com.sv.gzaccess.accessandroid;

import android.os.AsyncTask;
import android.util.Log;

import com.sv.gzaccess.access.Access;
import com.sv.gzaccess.access.EntityParser;
import com.sv.gzaccess.access.net.NetAccess;
import com.sv.gzaccess.access.parser.JSONEntityParser;
import com.sv.gzaccess.accessandroid.http.RequestParams;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;

public class AndroidHttpAccess extends NetAccess {

	private EntityParser mEntityParser = new JSONEntityParser();

	@Override
	public void execute() {
		Map<String, Object> map = mRequestMap;
		// The request map must contain a URL entry. Method defaults to GET and content type to
		// JSON, and absent header entries become empty strings, which suppress the cookie header.
		String url = map.get(Access.URL).toString();
		String headerName = "";
		if (map.get(Access.HEADERNAME) != null) {
			headerName = map.get(Access.HEADERNAME).toString();
		}
		String headerValue = "";
		if (map.get(Access.HEADERVALUE) != null) {
			headerValue = map.get(Access.HEADERVALUE).toString();
		}
		Object methodObj = map.get(METHOD);
		Object paramName = map.get(Access.PARAM__NAME);
		Object data = map.get(Access.PARAM_BODY);
		ContentType ct = ContentType.JSON;
		Object contentTypeObj = map.get(CONTENT_TYPE);
		if (contentTypeObj instanceof ContentType) {
			ct = (ContentType) contentTypeObj;
		}
		Method method = Method.GET;
		if (methodObj instanceof Method) {
			method = (Method) methodObj;
		}

		AccessTask accessTask = new AccessTask(url, method, headerName, headerValue, ct);
		// The parameter name and body travel as the task's two arguments and are read back as
		// params[0] and params[1].
		accessTask.execute(paramName, data);

	}

	private class AccessTask extends AsyncTask<Object, Integer, Object> {

		/** 用户自身身份 */
		private String headerName;
		private String headerValue;
		private String url;
		private Method method;
		private ContentType contentType;

		public AccessTask(String url, Method method, String headerName,
				String headerValue) {
			this(url, method, headerName, headerValue, ContentType.JSON);
		}

		public AccessTask(String url, Method method, String headerName,
				String headerValue, ContentType contentType) {
			this.url = url;
			this.method = method;
			this.headerName = headerName;
			this.headerValue = headerValue;
			this.contentType = contentType;
		}
		
		@Override
		protected Object doInBackground(Object... params) {
			MyTransport ht = new MyTransport(this.url, this.method, this.headerName, this.headerValue, contentType);
			Object response = null;
			try {
				response = ht.call(params[0], params[1]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return response;
		}
		
		@Override
		protected void onPostExecute(Object result) {
			postResult(result);
		}
		
	}

	private class MyTransport {
		public static final String DESC = "descend";
		public static final String ASC = "ascend";
		/**
		 * Charset name used for URL encoding, form entities and JSON body bytes.
		 */
		public static final String UTF_8 = "UTF-8";
		private DefaultHttpClient mClient;

		/** 用户自身身份 */
		private String headerName;
		private String headerValue;
		private String url;
		private Method mMethod;
		private ContentType contentType;
		
		public MyTransport(String url, Method method, String headerName, String headerValue) {
			this(url, method, headerName, headerValue, ContentType.JSON);
		}

		public MyTransport(String url, Method method, String headerName,
				String headerValue, ContentType contentType) {
			// Each transport owns a new client with 20000 ms connect and socket timeouts.
			mClient = new DefaultHttpClient();
			this.url = url;
			this.mMethod = method;
			this.headerName = headerName;
			this.headerValue = headerValue;
			this.contentType = contentType;
			
			mClient.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);
			mClient.getParams().setParameter(
					CoreConnectionPNames.SO_TIMEOUT, 20000);
		}

		public Object call(Object paramName, Object data) throws Exception {
			Object response = null;
			// GET ignores the parameter name; POST uses both the name and the body.
			switch (mMethod) {
			case GET:
				response = sendGet(url, data);
				break;
			case POST:
				response = sendPost(paramName, data);
				break;
			}
			return response;
		}
		
		private static final int TIMEOUT_CONNECTION = 5000;
		private static final int TIMEOUT_SOCKET = 5000;
		/**
		 * Number of attempts per request. With 1, the first failure makes timesTried 1, the loop
		 * test 1 < 1 fails, and no sleep happens.
		 */
		private static final int RETRY_TIME = 1;
		/**
		 * 执行一个HTTP GET请求，返回解析后的响应
		 * 
		 * @param url
		 *            请求的URL地址
		 * @param paramBody
		 *            请求的查询参数,FORM类型时拼接到URL上
		 * @return 返回解析后的响应,失败时为null
		 */
		private Object sendGet(String url, Object paramBody) throws Exception {
			// Only a FORM body that is a Map is appended to the URL, in the map's iteration order;
			// for example {a=1, b=x y} gives ?a=1&b=x+y. With JSON content type, a GET carries no
			// body data.
			if (contentType == ContentType.FORM) {
				if (paramBody instanceof Map) {
					StringBuffer sbuffer = new StringBuffer();
					@SuppressWarnings("unchecked")
					Map<String, Object> params = (Map<String, Object>) paramBody;
					Set<Map.Entry<String, Object>> entrySet = params.entrySet();
					for (Map.Entry<String, Object> entry : entrySet) {
						if (sbuffer.length() != 0) {
							sbuffer.append("&");
						}
						sbuffer.append(URLEncoder.encode(entry.getKey(), UTF_8)).append("=")
								.append(URLEncoder.encode(entry.getValue().toString(), UTF_8));
					}
					if (sbuffer.length() != 0) {
						url += ("?" + sbuffer.toString());
					}
				}
			}
			HttpGet httpGet = new HttpGet(url);

			Log.i("Litest", "httpGet设置头部请求     " + headerName);

			// The header is sent as a cookie only when both parts are non-empty; for example sid
			// and abc give cookie: sid=abc.
			if (!headerName.equals("") && !headerValue.equals("")) {

				httpGet.setHeader("cookie", headerName + "=" + headerValue);

			}

			try {
				int timesTried = 0;
				Object responseObj = null;
				// A status other than 200 is thrown as HttpException and counted as a failed
				// attempt, like a network IOException. A parser exception is neither, so it leaves
				// the loop and is rethrown wrapped in RuntimeException.
				do {
					try {
						synchronized (mClient) {
							HttpResponse response = mClient.execute(httpGet);

							if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
								throw new HttpException();
							}

							ByteArrayOutputStream content = new ByteArrayOutputStream();

							response.getEntity().writeTo(content);
							responseObj = mEntityParser
									.byteArray2Response(content.toByteArray());
							// abort runs only after the body has been copied and parsed, so the
							// returned object is unaffected.
							httpGet.abort();
							return responseObj;
						}
					} catch (HttpException e) {
						// 发生致命的异常，可能是协议不对或者返回的内容有问题
						timesTried++;
						if (timesTried < RETRY_TIME) {
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e1) {
							}
						} else {
							e.printStackTrace();
						}
					} catch (IOException e) {
						// 发生网络异常
						timesTried++;
						if (timesTried < RETRY_TIME) {
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e1) {
							}
						} else {
							e.printStackTrace();
						}
					}
				} while (timesTried < RETRY_TIME);
				// Reached only when every attempt failed, so the result is null.
				return responseObj;
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}

		private Object sendPost(Object paramName, Object paramBody)
				throws Exception {
			HttpEntity entity = null;
			// A JSON body with a parameter name goes as one form field whose value is the JSON
			// text. For example, name data and body {k=1} give data=%7B%22k%22%3A1%7D%0D%0A,
			// including the parser's CRLF. Without a name, the JSON bytes are the raw body with
			// type application/json.
			if (contentType == ContentType.JSON) {
				byte[] data = mEntityParser.request2ByteArray(paramBody);
				String reqDataParam = new String(data, "utf-8");
				if (paramName != null && !paramName.equals("")) {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair(paramName.toString(),
							reqDataParam));
					entity = new UrlEncodedFormEntity(params, UTF_8);
				} else {
					entity = new ByteArrayEntity(reqDataParam.getBytes(UTF_8));
					((ByteArrayEntity) entity)
							.setContentType("application/json");
				}
			} else if (contentType == ContentType.FORM){
				// A FORM body that is not a Map leaves the entity null, so the POST is sent
				// without a body.
				if (paramBody instanceof Map) {
					Map<String, Object> params = (Map<String, Object>) paramBody;
					RequestParams reqParams = RequestParams.parse(params);
					entity = reqParams.getEntity();
				} 
			}
			return _post_JsonObject(url, entity, headerName, headerValue);
		}

		public Object _post_JsonObject(String url, HttpEntity entity,
				String headerName, String headerValue) {
			HttpPost httpPost = new HttpPost(url);
			try {
				Object responseObj = null;
				if (entity != null) {
					httpPost.setEntity(entity);
				}

				Log.i("Litest", "http设置头部请求     " + headerName);

				if (!headerName.equals("") && !headerValue.equals("")) {

					httpPost.setHeader("cookie", headerName + "=" + headerValue);

				}
				// Same attempt loop as sendGet: non-200 and IO failures count as attempts, and
				// parser failures are rethrown wrapped in RuntimeException.
				int timesTried = 0;
				do {
					try {
						synchronized (mClient) {

							HttpResponse response = mClient.execute(httpPost);

							if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
								throw new HttpException();
							}

							ByteArrayOutputStream content = new ByteArrayOutputStream();

							response.getEntity().writeTo(content);
							responseObj = mEntityParser
									.byteArray2Response(content.toByteArray());
							httpPost.abort();
							return responseObj;
						}
					} catch (HttpException e) {
						// 发生致命的异常，可能是协议不对或者返回的内容有问题
						timesTried++;
						if (timesTried < RETRY_TIME) {
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e1) {
							}
						} else {
							e.printStackTrace();
						}
					} catch (IOException e) {
						// 发生网络异常
						timesTried++;
						if (timesTried < RETRY_TIME) {
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e1) {
							}
						} else {
							e.printStackTrace();
						}
					}
				} while (timesTried < RETRY_TIME);
				return responseObj;
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}

		/**
		 * Packs a big-endian file count, then for each file its name length, UTF-8 name bytes,
		 * content length and content. For example, one file a.txt of 3 bytes gives 00 00 00 01, 00
		 * 00 00 05, the name, 00 00 00 03 and the 3 bytes. A null or empty list gives an empty
		 * array.
		 */
		private byte[] packgeFile(List<File> files) throws Exception {
			byte[] data;
			if (files != null && !files.isEmpty()) {
				ByteArrayOutputStream os = new ByteArrayOutputStream();
				int size = files.size();
				writeInt(os, size);
				for (int i = 0; i < size; i++) {
					File file = files.get(i);
					String name = file.getName();
					byte[] array = name.getBytes(UTF_8);
					int length = array.length;
					writeInt(os, length);
					os.write(array);
					byte[] content = readFile(file);
					writeInt(os, content.length);
					os.write(content);
				}
				data = os.toByteArray();
			} else {
				data = new byte[0];
			}
			return data;
		}

		private void writeInt(OutputStream os, int data) throws Exception {
			// Writes the int big-endian in four bytes, highest first; 258 becomes 00 00 01 02.
			byte hh = (byte) ((data >> 24) & 0xFF);
			byte hl = (byte) ((data >> 16) & 0xFF);
			byte lh = (byte) ((data >> 8) & 0xFF);
			byte ll = (byte) (data & 0xFF);
			byte[] b4 = { hh, hl, lh, ll };
			os.write(b4);
		}

		private byte[] readFile(File file) throws Exception {
			// The buffer is sized from available() and filled by a single read call.
			FileInputStream in = new FileInputStream(file);
			int length = in.available();
			byte[] buffer = new byte[length];
			in.read(buffer);
			in.close();
			return buffer;
		}
	}
}

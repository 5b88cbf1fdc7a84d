/*
 * Turns a request parameter map into an Apache HttpEntity for a form POST. parse splits the
 * entries into text values and File values and drops null keys and values. getEntity then returns
 * a UTF-8 url-encoded form when no file is present, and a MultipartEntity otherwise.
 * MultipartEntity builds every header and text part as bytes in its constructor and reads the file
 * contents from disk each time writeTo runs.
 */
package com.sv.gzaccess.accessandroid.http;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.message.BasicNameValuePair;

/**
 * FORM类型POST请求的请求体：全部为普通值时生成application/x-www-form-urlencoded表单，
 * 含有File值（头像、营业执照、图片等上传）时生成multipart/form-data表单。值为null的参数不提交。
 */
public class RequestParams {

	/**
	 * The same charset encodes the url-encoded pairs and every multipart header and text part.
	 */
	public static final String UTF_8 = "UTF-8";

	/** 普通参数，按放入顺序提交 */
	private final Map<String, String> mStringParams = new LinkedHashMap<String, String>();
	/** 文件参数，按放入顺序提交 */
	private final Map<String, File> mFileParams = new LinkedHashMap<String, File>();

	/**
	 * 由请求参数Map生成：File值作为文件，其余非null值取toString()
	 */
	public static RequestParams parse(Map<String, Object> params) {
		// A null map yields an instance with no parameters, whose entity is an empty url-encoded
		// form.
		RequestParams reqParams = new RequestParams();
		if (params != null) {
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				String key = entry.getKey();
				Object value = entry.getValue();
				if (key == null || value == null) {
					continue;
				}
				// The value's runtime type decides the map: a File goes to the file parts, and
				// anything else is stored as its toString().
				if (value instanceof File) {
					reqParams.mFileParams.put(key, (File) value);
				} else {
					reqParams.mStringParams.put(key, value.toString());
				}
			}
		}
		return reqParams;
	}

	/**
	 * 生成提交用的HttpEntity
	 */
	public HttpEntity getEntity() throws UnsupportedEncodingException {
		// A single File parameter is enough to switch the whole body to multipart, and the text
		// values then travel as multipart parts.
		if (mFileParams.isEmpty()) {
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			for (Map.Entry<String, String> entry : mStringParams.entrySet()) {
				pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
			}
			return new UrlEncodedFormEntity(pairs, UTF_8);
		}
		return new MultipartEntity(mStringParams, mFileParams);
	}

	/**
	 * multipart/form-data请求体，文件内容在写出时才从磁盘读取
	 */
	private static class MultipartEntity extends AbstractHttpEntity {

		private static final byte[] CRLF = "\r\n".getBytes();

		private final String boundary;
		private final List<byte[]> textParts = new ArrayList<byte[]>();
		private final List<byte[]> fileHeaders = new ArrayList<byte[]>();
		private final List<File> files = new ArrayList<File>();
		private final byte[] closing;

		MultipartEntity(Map<String, String> stringParams, Map<String, File> fileParams)
				throws UnsupportedEncodingException {
			// A random UUID with its dashes removed makes the boundary 48 characters long, which
			// makes it practically impossible for the boundary to occur in the content.
			boundary = "----FormBoundary" + UUID.randomUUID().toString().replace("-", "");
			setContentType("multipart/form-data; boundary=" + boundary);
			for (Map.Entry<String, String> entry : stringParams.entrySet()) {
				// Each text part is complete: opening delimiter, headers, blank line, value and
				// trailing CRLF. writeTo can therefore emit the stored bytes as they are.
				String part = "--" + boundary + "\r\n"
						+ "Content-Disposition: form-data; name=\"" + escape(entry.getKey()) + "\"\r\n"
						+ "Content-Type: text/plain; charset=" + UTF_8 + "\r\n"
						+ "\r\n"
						+ entry.getValue() + "\r\n";
				textParts.add(part.getBytes(UTF_8));
			}
			for (Map.Entry<String, File> entry : fileParams.entrySet()) {
				File file = entry.getValue();
				// The MIME type is guessed from the file name's extension only; an unknown
				// extension falls back to application/octet-stream.
				String mime = URLConnection.guessContentTypeFromName(file.getName());
				if (mime == null) {
					mime = "application/octet-stream";
				}
				// A file header stops after the blank line, because the file bytes and their
				// closing CRLF are written later by writeTo.
				String header = "--" + boundary + "\r\n"
						+ "Content-Disposition: form-data; name=\"" + escape(entry.getKey())
						+ "\"; filename=\"" + escape(file.getName()) + "\"\r\n"
						+ "Content-Type: " + mime + "\r\n"
						+ "\r\n";
				fileHeaders.add(header.getBytes(UTF_8));
				files.add(file);
			}
			// The closing delimiter is the boundary with a trailing "--", and it ends the body.
			closing = ("--" + boundary + "--\r\n").getBytes(UTF_8);
		}

		/**
		 * Replaces quotes, CR and LF with percent escapes so a name cannot end the quoted header
		 * value or the header line; for example, a"b becomes a%22b.
		 */
		private static String escape(String s) {
			return s.replace("\"", "%22").replace("\r", "%0D").replace("\n", "%0A");
		}

		@Override
		public boolean isRepeatable() {
			// The body can be sent again, because the parts are held as bytes and each writeTo
			// reopens the files.
			return true;
		}

		@Override
		public long getContentLength() {
			// The sum must match exactly what writeTo emits. For example, a 120-byte text part, a
			// 150-byte file header, a 1000-byte file, a 2-byte CRLF and the 54-byte closing give
			// 1326. File sizes are read at call time, so the files must not change before writeTo
			// runs.
			long length = closing.length;
			for (byte[] part : textParts) {
				length += part.length;
			}
			for (int i = 0; i < files.size(); i++) {
				length += fileHeaders.get(i).length + files.get(i).length() + CRLF.length;
			}
			return length;
		}

		@Override
		public InputStream getContent() throws IOException {
			// Copies the whole body, including every file, into memory before returning a stream
			// over it.
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			writeTo(os);
			return new ByteArrayInputStream(os.toByteArray());
		}

		@Override
		public void writeTo(OutputStream out) throws IOException {
			// The write order is all text parts, then each file header, file content and CRLF,
			// then the closing delimiter, which is the order getContentLength counts.
			for (byte[] part : textParts) {
				out.write(part);
			}
			byte[] buffer = new byte[8192];
			for (int i = 0; i < files.size(); i++) {
				out.write(fileHeaders.get(i));
				InputStream in = new FileInputStream(files.get(i));
				try {
					int len;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
				} finally {
					// Each file stream is closed even when a read or write fails, and the
					// exception still reaches the caller.
					in.close();
				}
				out.write(CRLF);
			}
			out.write(closing);
			out.flush();
		}

		@Override
		public boolean isStreaming() {
			return false;
		}
	}
}

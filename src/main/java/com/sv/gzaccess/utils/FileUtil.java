/*
 * Packs files into one in-memory byte array: a 4-byte big-endian entry count, then for each entry
 * length-prefixed UTF-8 strings followed by the length-prefixed file content. Both packgeFile
 * overloads write counts and lengths through writeInt and file bytes through readFile. The map
 * overload also writes the key before the file name, so a reader must know which overload produced
 * the data.
 */
package com.sv.gzaccess.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 文件工具类
 */
public class FileUtil {
	
	
	/**
	 * <p>将多个文件捆绑到一个byte[]数组中</p>
	 * @param files 需要捆绑的文件列表
	 * @return 捆绑后的字节数组
	 * @throws Exception
	 * @deprecated 无法携带附带参数，仅供参考
	 */
	@Deprecated
	public static byte[] packgeFile(List<File> files) throws Exception {
		// Null or empty input yields a zero-length array, not a header with count 0.
		if(files == null || files.isEmpty()) {
			return new byte[0];
		}
		
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		int size = files.size();
		writeInt(os, size);

		for(int i = 0; i < size; i++) {
			File file = files.get(i);
			
			// 文件头
			byte[] nameByte = file.getName().getBytes("UTF-8");
			writeInt(os, nameByte.length);
			os.write(nameByte);
			
			// 数据主体
			byte[] content = readFile(file);
			writeInt(os, content.length);
			os.write(content);
		}
		
		return os.toByteArray();
	}
	
	/**
	 * <p>将多个文件捆绑到一个byte[]数组中</p>
	 * @param map name=标识名(key) ,file=文件
	 * @return 捆绑后的字节数组
	 * @throws Exception
	 */
	public static byte[] packgeFile(Map<String, File> map) throws Exception {
		// Unlike the list overload, null or empty input returns null here.
		if(map == null || map.isEmpty()) {
			return null;
		}
		
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		int size = map.size();
		writeInt(os, size);
		
		Iterator<Map.Entry<String, File>> iter = map.entrySet().iterator();
		while(iter.hasNext()) {
			// 循环取值
			Map.Entry<String, File> entry = iter.next();
			// 取出key(参数名)和value(文件)
			String key = entry.getKey();
			File file = entry.getValue();
			
			// 先写入参数名
			byte[] keyByte = key.getBytes("UTF-8");
			writeInt(os, keyByte.length);
			os.write(keyByte);
			
			// 文件头
			byte[] nameByte = file.getName().getBytes("UTF-8");
			writeInt(os, nameByte.length);
			os.write(nameByte);
			
			// 数据主体
			byte[] content = readFile(file);
			writeInt(os, content.length);
			os.write(content);
		}
		
		return os.toByteArray();
	}
	
	/**
	 * Writes the int most significant byte first; for 300 it emits 0x00 0x00 0x01 0x2C.
	 */
	private static void writeInt(OutputStream os, int data) throws Exception {
		byte hh = (byte) ((data >> 24) & 0xFF);
		byte hl = (byte) ((data >> 16) & 0XFF);
		byte lh = (byte) ((data >> 8) & 0XFF);
		byte ll = (byte) (data & 0XFF);
		
		byte[] b4 = {hh, hl, lh, ll};
		os.write(b4);
	}

	private static byte[] readFile(File file) throws Exception {
		FileInputStream in = new FileInputStream(file);
		try {
			// The buffer is sized from available(), and the loop keeps reading until it is filled
			// or the stream ends, because one read call may return fewer bytes than requested.
			int length = in.available();
			byte[] buffer = new byte[length];
			int off = 0;
			while(off < length) {
				int n = in.read(buffer, off, length - off);
				if(n < 0) {
					break;
				}
				off += n;
			}
			return buffer;
		} finally {
			in.close();
		}
	}
}

/*
 * Static helpers for reading and writing text files and for creating directories. The File and
 * parent-plus-name writers build a path and pass it to the String-path writeFileString. Readers
 * either read lines as UTF-8 or collect raw bytes and decode them once at the end. Reading and
 * writing errors are caught and printed instead of thrown, and are reported as false, null or, for
 * a stream, the text read so far, so callers must check the result. The directory helpers join
 * parts with the platform file separator and create any missing directories.
 */
package com.tormevex.etool.book.data;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.charset.Charset;

public class FileUtil {
	/**
	 * 写字符串到文件
	 */
	public static boolean writeFileString(String string, String file) {
		PrintWriter pw;
		try {
			// Creates or truncates the file and prints the string in the platform default charset.
			// Returns false only when the file cannot be opened, for example when its parent
			// directory is missing. PrintWriter does not throw on later write errors, so those
			// still return true.
			pw = new PrintWriter(new File(file));
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			return false;
		}
		pw.print(string);
		pw.flush();
		if (pw != null) {
			pw.close();
		}
		return true;
	}
	public static boolean writeFileString(String string, File file) {
		
		return writeFileString(string, file.getAbsolutePath());
	}
	
	/**
	 * Reads path/filename as UTF-8, line by line, and ends every line with a newline, the last one
	 * included. A file holding a, CRLF, b gives a, LF, b, LF, and an empty file gives an empty
	 * string. If the file cannot be opened it returns null without printing. If a read fails it
	 * prints the error and returns null.
	 */
	public static String getStrByFile(String path,String filename){
		StringBuffer sb = new StringBuffer();
		BufferedReader br = null;
		try {
			FileInputStream fis = new FileInputStream(new File(path,filename));
			br = new BufferedReader(new InputStreamReader(
					fis, "utf-8"));
		} catch (Exception e) {
			return null;
		}
		try {
			String str;
			while ((str = br.readLine()) != null) {
				sb.append(str).append("\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		finally{
			if (br != null) {
				try {
					br.close();
				} catch (Exception exception) {
					exception.printStackTrace();
				}
			}
		}
		return sb.toString();
	}
	/**
	 * Follows the same rules as the path-and-name overload, but takes a File.
	 */
	public static String getStrByFile(File file){
		StringBuffer sb = new StringBuffer();
		BufferedReader br = null;
		try {
			FileInputStream fis = new FileInputStream(file);
			br = new BufferedReader(new InputStreamReader(
					fis, "utf-8"));
		} catch (Exception e) {
			return null;
		}
		try {
			String str;
			while ((str = br.readLine()) != null) {
				sb.append(str).append("\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		finally{
			if (br != null) {
				try {
					br.close();
				} catch (Exception exception) {
					exception.printStackTrace();
				}
			}
		}
		return sb.toString();
	}
	public static String getStrByFile(String file){
		return getStrByFile(new File(file));
	}
	
	
	
	/**
	 * Reads the stream to its end in 100-byte chunks into memory, then decodes the bytes as UTF-8.
	 */
	public static String getStrByFile(InputStream in){
		
		ByteArrayOutputStream sb = new ByteArrayOutputStream();
		byte[] b = new byte[100];
		int len = 0;
		try {
			// A read error is printed and the text read so far is returned. The stream is always
			// closed, including one the caller passed in. The bytes are decoded once at the end,
			// so a character split between two reads stays whole.
			while ((len = in.read(b)) >= 1) {
				sb.write(b, 0, len);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		finally{
			if (in != null) {
				try {
					in.close();
				} catch (Exception exception) {
					exception.printStackTrace();
				}
			}
		}		
		return new String(sb.toByteArray(), Charset.forName("utf-8"));
	}
	
	/**
	 * Decodes the whole file at once with the platform default charset. A missing file is printed
	 * and gives null.
	 */
	public static String getStrByFileNoEncoding(String file){
		
		ByteArrayOutputStream sb = new ByteArrayOutputStream();
		FileInputStream in = null;
		try {
			in = new FileInputStream(new File(file));
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			return null;
		}
		byte[] b = new byte[100];
		int len = 0;
		try {
			while ((len = in.read(b)) >= 1) {
				sb.write(b, 0, len);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		finally{
			if (in != null) {
				try {
					in.close();
				} catch (Exception exception) {
					exception.printStackTrace();
				}
			}
		}		
		return sb.toString();
	}
	/**
	 * 根据包名在父目录中创建，返回得到的子目录
	 */
	public static String mkdirsByPackage(String packagename,String parentpath){		
		// Stays null when packagename is null or blank, and then no directory is created.
		String path = null;
		String sep = System.getProperty("file.separator");
		
		if(packagename!=null && !packagename.trim().equals("")){
			// Each dot becomes a separator, so com.a.b under /out gives /out/com/a/b on a
			// Unix-like system.
			String childPath = packagename.replace(".", sep);			
			path = parentpath+sep+childPath;
			File file = new File(path);
			// The path is returned whether or not mkdirs succeeds.
			if(!file.exists()){
				file.mkdirs();
			}
		}
		return path;
	}
	
	/**
	 * Unlike mkdirsByPackage, name is used as given, dots included, and a path is always returned.
	 */
	public static String mkdirByName(String name,String parentpath){
		String sep = System.getProperty("file.separator");
		String path = parentpath+sep+name;
		File file = new File(path);
		if(!file.exists()){
			file.mkdirs();
		}
		return path;
	}
	/**
	 * Joins parentpath and fileName with the platform separator. The parent directory must already
	 * exist, or the call returns false.
	 */
	public static boolean writeFileString(String string, String parentpath,
			String fileName) {
		String sep = System.getProperty("file.separator");
		return writeFileString(string, parentpath + sep + fileName);
	}
}

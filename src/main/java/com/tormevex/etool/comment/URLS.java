/*
 * Constant server base addresses and endpoints; the API endpoint is host plus project name plus a
 * path ending in "?" for appended query parameters.
 */
package com.tormevex.etool.comment;

public class URLS {
	
	public static final String HOST="http://comments.example/";
  public static final String FILESYSTEM_URL="http://files.example/";

	public static final String projectName="tataeraapi";
	/*
	 * 请求 url
	 */
	public static final String TATAERAAPI_URL=HOST+projectName+"/api.s?";

  /**
   * The upload endpoint is built on the file host, not on HOST.
   */
  public static final String FILEUPLOAD_URL=FILESYSTEM_URL+"filesystem/file.s";
}

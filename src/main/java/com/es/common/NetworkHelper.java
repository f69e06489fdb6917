/*
 * HTTP and image helpers for the ad library. postData and httpGet each build a fresh Apache
 * HttpClient with a 10 s connect and 20 s read timeout and system proxy routing, inflate
 * deflate-encoded replies, and return the body text, or null on a non-200 status, a missing entity
 * or a caught error; the client is shut down after every call, so nothing is pooled. postJson
 * turns a map into JSON for postData. loadImage and loadCachedImage share one disk cache keyed by
 * the URL's MD5 plus its extension, looked up in the external image directory and then the app's
 * files directory.
 */
package com.es.common;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Random;
import java.util.Set;
import java.util.zip.InflaterInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkHelper {

	/**
	 * Only separates the URL from the body in debug logs.
	 */
	private static final String LINE_SEPARATOR = System.getProperty("line.separator");

	private static final String NETWORK_TAG = ExchangeConstants.LOG_TAG + "_network";

	/**
	 * Reads line by line and re-joins with "\n", so CRLF becomes LF and a non-empty result always
	 * ends with a newline, while an empty stream gives "". A read error leaves the result null,
	 * and a failed close returns null even after a good read; closing is tried in every case.
	 */
	private static String readStream(InputStream is) {
		String line = null;
		String result = null;
		BufferedReader reader = new BufferedReader(
				new InputStreamReader(is), 8192);
		StringBuilder sb = new StringBuilder();

		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			result = sb.toString();
		} catch (IOException e) {
			ExchangeLogger.error(NETWORK_TAG,
					"Caught IOException in convertStreamToString()", e);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				ExchangeLogger.error(NETWORK_TAG,
						"Caught IOException in convertStreamToString()", e);
				return null;
			}
		}
		return result;

	}

	public static String postData(String content, String url) {
		HttpResponse response;
		// A number from 0 to 999 that only pairs this call's request and response lines in the
		// debug log; it is never sent.
		String requestId = (new Random()).nextInt(1000) + "";
		ExchangeLogger.debug(NETWORK_TAG , requestId
				+ ":\trequest: " + url + LINE_SEPARATOR + content);
		HttpPost httpRequest = new HttpPost(url);
		BasicHttpParams httpParameters = new BasicHttpParams();
		// Set the timeout in milliseconds until a connection is established.
		int timeoutConnection = 10000;
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				timeoutConnection);
		// Set the default socket timeout (SO_TIMEOUT)
		// in milliseconds which is the timeout for waiting for data.
		int timeoutSocket = 20000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
		// 与 Android 自带的 DefaultHttpClient 一样走系统代理设置
		httpClient.setRoutePlanner(new ProxySelectorRoutePlanner(httpClient.getConnectionManager().getSchemeRegistry(), null));
		String result = null;
		try {
			// With DATA_COMPRESS the text "content=" plus the JSON is compressed by
			// ContextUtils.compress and sent with a deflate Content-Encoding header, its length
			// read from ContextUtils.compressedLength right after; otherwise the JSON goes as a
			// UTF-8 form field named content.
			if (ExchangeConstants.DATA_COMPRESS) {
				String data = "content=" + content;
				byte[] compressedData = ContextUtils.compress(data);
				//set header for compressed data
				httpRequest.addHeader("Content-Encoding", "deflate");
				InputStream inputStream = new ByteArrayInputStream(
						compressedData);
				InputStreamEntity entity = new InputStreamEntity(inputStream,
						ContextUtils.compressedLength);
				httpRequest.setEntity(entity);
			}else{
				List<NameValuePair> params = new ArrayList<NameValuePair>(1);
				params.add(new BasicNameValuePair("content", content));
				httpRequest.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			}
			response = httpClient.execute(httpRequest);
			// Only status 200 gives a body; any other status is logged and null is returned.
			if (response.getStatusLine().getStatusCode() == 200) { 
				HttpEntity httpEntity = response.getEntity();
				if (httpEntity != null) {
					InputStream inputStream = httpEntity.getContent();
					Header contentEncoding = response
							.getFirstHeader("Content-Encoding");
					// Inflates only when the server marks the reply deflate, so plain replies pass
					// through unchanged.
					if (contentEncoding != null
							&& contentEncoding.getValue().equalsIgnoreCase(
									"deflate")) {
						inputStream = new InflaterInputStream(inputStream);
					}
					result = readStream(inputStream);
					ExchangeLogger.debug(NETWORK_TAG , requestId
							+ ":\tresponse: " + LINE_SEPARATOR + result);
				}
			} else {
				ExchangeLogger.warn(NETWORK_TAG , requestId
						+ ":\tFailed to send message." + url);
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			ExchangeLogger.warn(NETWORK_TAG ,
					requestId + ":\tClientProtocolException,Failed to send message."
							+ url, e);
		} catch (IOException e) {
			e.printStackTrace();
			ExchangeLogger.warn(NETWORK_TAG , requestId
					+ ":\tIOException,Failed to send message." + LINE_SEPARATOR + url,
					e);
		} finally {
			// Runs on every path, errors included, releasing whatever this client opened.
			httpClient.getConnectionManager().shutdown();
		}

		return result;
	}

	/**
	 * Copies each entry into a JSONObject, where a null value leaves the key out and a rejected
	 * value such as a non-finite double is skipped with a printed stack trace, then posts the JSON
	 * text with postData and returns its result.
	 */
	public static String postJson(Map<String, Object> map,String url)
	{
		JSONObject jsonObject = new JSONObject();
		for(Map.Entry<String, Object> m:map.entrySet())
		{
			try {
				jsonObject.put(m.getKey(), m.getValue());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return NetworkHelper.postData(jsonObject.toString(), url);
	}

	/**
	 * Builds a query string and appends it straight to url, so url must already end with "?" or
	 * "&": a base ending in "?" with entries a=1 and b="x y" gives base?a=1&b=x+y, pairs following
	 * the map's iteration order. Entries with a null key or value are skipped, and URLEncoder uses
	 * the platform default charset.
	 */
	public static String httpGet(Map<String, Object> map,String url) {
		HttpResponse response;
		String requestId = (new Random()).nextInt(1000) + "";
		DefaultHttpClient httpClient = null;
		try {
    		
            StringBuffer sb = new StringBuffer();
            Set<Entry<String, Object>> entrys=map.entrySet();
            for ( Entry<String, Object> entry : entrys) {

                if (entry == null || entry.getKey() == null || entry.getValue() == null)
                    continue;

                sb.append("&" + URLEncoder.encode(entry.getKey() ) + "=" + URLEncoder.encode(entry.getValue().toString()) );

            }
            // Each kept entry adds at least "&=", so a length of 1 or less means nothing was kept;
            // a null map throws inside the try and is caught, also giving null. Otherwise the
            // leading "&" is dropped.
            if (sb.length() <= 1) {
                ExchangeLogger.error(NETWORK_TAG , requestId
                  + ":\tInvalid input parameters." );
                return null;
            } else {
                sb.delete(0, 1);
            }
            
    		url = url + sb;
    		ExchangeLogger.debug(NETWORK_TAG, requestId
				+ ":\tget: " + LINE_SEPARATOR+url );
    		HttpGet httpRequest = new HttpGet(url);
    		BasicHttpParams httpParameters = new BasicHttpParams();
    		// Set the timeout in milliseconds until a connection is established.
    		int timeoutConnection = 10000;
    		HttpConnectionParams.setConnectionTimeout(httpParameters,
    				timeoutConnection);
    		// Set the default socket timeout (SO_TIMEOUT)
    		// in milliseconds which is the timeout for waiting for data.
    		int timeoutSocket = 20000;
    		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
    		httpClient = new DefaultHttpClient(httpParameters);
    		httpClient.setRoutePlanner(new ProxySelectorRoutePlanner(httpClient.getConnectionManager().getSchemeRegistry(), null));
    		String result = null;
    		
			response = httpClient.execute(httpRequest);
			if (response.getStatusLine().getStatusCode() == 200) { 
				HttpEntity httpEntity = response.getEntity();
				if (httpEntity != null) {
					InputStream inputStream = httpEntity.getContent();
					Header contentEncoding = response.getFirstHeader("Content-Encoding");
					if (contentEncoding != null
							&& contentEncoding.getValue().equalsIgnoreCase("deflate")) {
						inputStream = new InflaterInputStream(inputStream);
					}
					result = readStream(inputStream);
					ExchangeLogger.debug(NETWORK_TAG , requestId
							+ ":\tresponse: " + LINE_SEPARATOR + result );
			        return result;
				}
			} else {
				ExchangeLogger.warn(NETWORK_TAG ,requestId + ":\tFailed to get message." + url);
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			ExchangeLogger.warn(NETWORK_TAG ,requestId
							+ ":\tClientProtocolException,Failed to send message." + url, e);
		} catch (Exception e) { 
			e.printStackTrace();
			ExchangeLogger.warn(NETWORK_TAG , requestId
						+ ":\tIOException,Failed to send message." + LINE_SEPARATOR + url, e);
		} finally {
			// httpClient is still null when the failure happens before it is built, for instance
			// while encoding the query.
			if (httpClient != null)
				httpClient.getConnectionManager().shutdown();
		}
		
		return null;
	}
    /**
     * 加载指定位置的图片
     * 
     * @param context
     * @param urlString
     * @return Drawable 
     */
    public static Drawable loadImage(Context context, String urlString) {
        // Serves a cached copy when one decodes and downloads only on a miss.
        if (urlString == null || "".equals(urlString)) {
            return null;
        }
        // 第一步，查看此图片是否已经被下载过并且被缓存到本地
        Drawable drawable = loadCachedImage(context, urlString);
        if (null == drawable) {

            FileOutputStream outputStream = null;
            InputStream inputStream = null;
            File file = null;

            try {

                String prefix = ""; //$NON-NLS-1$
                // Keeps the URL's extension only when its last dot follows the last slash:
                // ".../a/b.png" gives ".png.tmp", while ".../v1.2/img" gives just ".tmp".
                // loadCachedImage uses the same rule and must stay in step, or cached files are
                // never found.
                int dotIndex = urlString.lastIndexOf("."); //$NON-NLS-1$
                if (dotIndex > urlString.lastIndexOf("/")) {
                    prefix = urlString.substring(dotIndex);
                }
                prefix = prefix + ".tmp"; //$NON-NLS-1$

                String fileName = ExchangeUtils.hashName(urlString) + prefix;

                // With external storage the file goes in IMAGE_CACHE_DIR, created if needed;
                // otherwise openFileOutput writes a private file in the app's files directory, the
                // fallback that loadCachedImage checks.
                if (ContextUtils.isExternalStorageMounted()) {
                    //创建文件夹目录
                    File baseDir = new File(ExchangeConstants.IMAGE_CACHE_DIR);
                    baseDir.mkdirs();
                    // 创建文件
                    file = new File(ExchangeConstants.IMAGE_CACHE_DIR, fileName);
                    outputStream = new FileOutputStream(file);
                } else {
                    outputStream = context.openFileOutput(fileName,
                            Context.MODE_PRIVATE);
                    file = context.getFileStreamPath(fileName);
                }
                
                URL url = new URL(urlString);
                inputStream = (InputStream) url.openConnection()
                        .getContent();

                int byteread = 0;
                byte[] buffer = new byte[4096];
                while ((byteread = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, byteread);
                }
                outputStream.flush();

                inputStream.close();
                outputStream.close();
                // Writes under the ".tmp" name and renames only after the full copy, so
                // loadCachedImage never reads a partial file; the rename strips ".tmp" to leave
                // hash plus extension.
                File filePicked = new File(file.getParent(), file.getName()
                        .replace(".tmp", "")); //$NON-NLS-1$ //$NON-NLS-2$

                file.renameTo(filePicked);
                drawable = loadDrawableFromPath(filePicked.getAbsolutePath());
            } catch (Exception e) {

                ExchangeLogger.debug(NETWORK_TAG, e.getStackTrace().toString() + "urlString:" + "\t" + LINE_SEPARATOR + urlString);
                try {
                    if (outputStream != null) outputStream.close();
                    if (inputStream != null) inputStream.close();
                } catch (IOException e2) {
                }
                // deleteOnExit only marks the partial file for removal when the VM exits; until
                // then it stays under its ".tmp" name, which loadCachedImage never reads.
                if (file != null && file.exists()) {
                    file.deleteOnExit();
                }
            }
        }
        return drawable;
    }

    /**
     * Returns null when the file is missing or cannot be decoded, and when decoding runs out of
     * memory, which is caught and logged instead of rethrown.
     */
    private static Drawable loadDrawableFromPath(String path) {
        Drawable drawable = null;
        try {
            drawable = Drawable.createFromPath(path);
        } catch (OutOfMemoryError e) {
            ExchangeLogger.fatal(NETWORK_TAG, "Network fetchImage OutOfMemoryError:"+ e.toString());
        }
        return drawable;
    }

    
    /**
     * Rebuilds the name loadImage saves under, hash plus extension without ".tmp", and tries
     * IMAGE_CACHE_DIR first, then the app's files directory; null means a miss in both.
     */
    public static Drawable loadCachedImage(Context context, String urlString) {
        Drawable drawable = null;
        if (urlString == null || "".equals(urlString)) {
            return drawable;
        }
        try {
            String prefix = ""; //$NON-NLS-1$
            int dotIndex = urlString.lastIndexOf("."); //$NON-NLS-1$
            if (dotIndex > urlString.lastIndexOf("/")) {
                prefix = urlString.substring(dotIndex);
            }

            //fileName is derived from the url
            String fileName = ExchangeUtils.hashName(urlString) + prefix;
            drawable = loadDrawableFromPath(ExchangeConstants.IMAGE_CACHE_DIR + fileName);
            
            if(drawable == null) {
                //fall back to the app's files directory
                drawable = loadDrawableFromPath(context.getFilesDir().getAbsolutePath() + "/" + fileName);
            }
            

        } catch (Exception e) {
            ExchangeLogger.debug(NETWORK_TAG, e.getStackTrace().toString());
        } 

        return drawable;
    }

}

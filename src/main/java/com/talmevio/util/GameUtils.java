/*
 * Static helpers shared across the game: a seeded pseudo-random generator, a background thread
 * pool, loading text and data from the cache directory or APK assets, HTTP downloads into files,
 * MD5 and zlib/Base64 encoding, a single app-wide dialog, and network and IP queries. getData and
 * getMp3Data look in the cache directory first and go to assets or the network only after that, so
 * a cached copy overrides the other source. Downloads pass through getHttpClient, getHttpGet and
 * copyTo. The random state, the current dialog and the first network info read are kept in static
 * fields shared by every caller.
 */
package com.talmevio.util;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import com.talmevio.guesssound.BaseDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterOutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class GameUtils {
	public static final String ENCODING = "UTF-8";
	
	// 使用cachedThreadPool线程池管理线程
	private static ExecutorService cachedThreadPool = Executors.newCachedThreadPool();
	
	/**
	 * State of getRandInt's generator. Each draw replaces it and srand reseeds it, so the same
	 * seed followed by the same sequence of calls gives the same numbers.
	 */
	static long sSrandValue = -2401262957582296339L;// 伪随机值
	/**
	 * The dialog most recently built by showDialog; it is replaced on each show and cleared by
	 * hideDialog.
	 */
	private static AlertDialog baseDialog;
	/**
	 * Set by getNetworkInfo on its first non-null read.
	 */
	private static NetworkInfo networkInfo;
	
	//伪随机数算法
	public static int getRandInt(int minValue, int maxValue) {
		// Returns a value in [minValue, maxValue] with both ends included, and advances the state
		// only when maxValue > minValue; otherwise minValue comes back unchanged. The state takes
		// a linear congruential step with 64-bit wrap-around, the sign is dropped, the low 16 bits
		// are shifted away and the rest is reduced modulo the range size. For example, minValue 3
		// and maxValue 5 give a range size of 3, so the offset is 0, 1 or 2 and the result is 3, 4
		// or 5.
		if (maxValue > minValue) {
			long value = sSrandValue * 85988116L + 2002286424L;
			sSrandValue = value;
			if (value < 0)
				value = -value;
			minValue += (value / 65536) % (maxValue - minValue + 1);
		}
		return minValue;
	}
	public static void srand(Context context,long srandValue) {
		// The given seed is mixed with a fixed mask by XOR before it becomes the state; the
		// context is not consulted.
		GameUtils.sSrandValue = srandValue ^ 0xdead00100100daedL;
		Log.e("TAG", "RAND="+GameUtils.sSrandValue);
	}
	
	
	// 启动新线程
	public static void runOnNewThread(Runnable runnable) {
		// The cached pool reuses idle threads and creates new ones when all are busy, so this
		// returns without waiting for the task.
		cachedThreadPool.execute(runnable);
	}
	
	
	/**
	 * Returns the whole asset, or null if it cannot be opened or read.
	 */
	public static byte[] getFromAssets(Context context, String fileName) {
		byte[] buffer = null;
		try {
			InputStream in = context.getResources().getAssets().open(fileName);
			int size = in.available();
			buffer = new byte[size];
			in.read(buffer);
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
			buffer = null;
		}
		return buffer;
	}
	
	public static String getData(Context context, String fileName) {
		// A file of the same name in the cache directory takes precedence over the asset.
		String path = context.getCacheDir().getAbsolutePath() + "/" + fileName;
		File file = new File(path);
		byte[] buffer;
		if (!file.exists()) {
			buffer = getFromAssets(context, fileName);
		}else {
			buffer = File2byte(file);
		}
		
		// If neither source yields data, buffer is null and reading its first byte throws inside
		// this try, so null is returned. Otherwise the bytes are inflated when compressed and are
		// then decoded as UTF-8.
		try {
			// 以'x'开头的数据为zlib压缩数据
			if(buffer[0] == 'x'){
				// Writing the compressed bytes through an InflaterOutputStream leaves the inflated
				// bytes in byteout, and close finishes the stream so all output is present before
				// toByteArray.
				ByteArrayOutputStream byteout = new ByteArrayOutputStream();
				InflaterOutputStream out;
				out = new InflaterOutputStream(byteout);
				out.write(buffer);
				out.close();
				buffer = byteout.toByteArray();
				byteout.close();
			}
			
			if (buffer != null){
				return new String(buffer, ENCODING);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Checks the same two places as getData, in the same order: a file in the cache directory,
	 * then an asset that can be opened.
	 */
	public static boolean checkFileExist(Context context, String fileName){
		String path = context.getCacheDir().getAbsolutePath() + "/" + fileName;
		File file = new File(path);
		boolean b = false;
		if(file.exists())
		{
			b = true;
		}else{
			try {
				InputStream in = context.getResources().getAssets().open(fileName);
				if(in !=null)
				{
					in.close();
					b = true;
				}else{
					b = false;
				}
			} catch (IOException e) {
				b = false;
			}
			
		}
		return b;
	}

	
	private static HttpClient getHttpClient() {
		HttpParams httpParams = new BasicHttpParams();
		// Redirects are followed, so a moved URL still reaches the final resource.
		HttpClientParams.setRedirecting(httpParams, true);
		DefaultHttpClient result = new DefaultHttpClient(httpParams);
		return result;
	}
	
	private static HttpGet getHttpGet(String url) {
		HttpGet result = new HttpGet(url);
		HttpParams httpRequestParameters = result.getParams();
		if (httpRequestParameters == null) {
			httpRequestParameters = new BasicHttpParams();
		}
		// The same 15-second limit applies to connecting and to each wait for data.
		final int timeOut = 15000;
		HttpConnectionParams.setSoTimeout(httpRequestParameters, timeOut);
		HttpConnectionParams.setConnectionTimeout(httpRequestParameters, timeOut);
		result.setParams(httpRequestParameters);
		return result;
	}
	
	/**
	 * Reads the stream to its end into memory and closes it; returns null for a null stream or on
	 * any read error.
	 */
	private static byte[] getByte(InputStream input) {
		byte[] result = null;
		ByteArrayOutputStream output = null;
		if (input != null) {
			try {
				output = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int len;
				while ((len = input.read(buffer)) > 0) {
					output.write(buffer, 0, len);
				}
				result = output.toByteArray();
			} catch (Throwable e) {
			} finally {
				tryClose(input);
				tryClose(output);
			}
		}
		return result;
	}

	
	public static void showDialog(final Context context,final String text,final String textLeft,final String textRight,final View.OnClickListener leftCallback,final View.OnClickListener rightCallback,final boolean cancelable){
		// The dialog work is posted to the main thread's looper, so this may be called from any
		// thread. A dialog still held in baseDialog is dismissed before the new one is built, so
		// only the newest stays tracked.
		new Handler(context.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if(baseDialog != null){
					baseDialog.dismiss();
					baseDialog = null;
				}
				baseDialog = BaseDialog.create(context, text, textLeft, textRight, leftCallback, rightCallback, cancelable);
				if(!baseDialog.isShowing()){
					baseDialog.show();
				}
			}
		});
	}

	/**
	 * Dismisses and forgets the current dialog on the calling thread, not through the main looper.
	 */
	public static void hideDialog(){
		if(baseDialog != null){
			baseDialog.dismiss();
			baseDialog = null;
		}
	}
	public static void showOkCancel(Context context,final String text,final View.OnClickListener okCallback,final boolean cancelable){
		// The cancel button only closes the dialog, so only the confirm button runs the caller's
		// callback.
		showDialog(context, text, "确定", "取消",okCallback,new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				hideDialog();	
			}	
		}, cancelable);
	}
	
	public static void showOk(Context context,final String text){
		// A single-button dialog: the right label is empty and has no callback, pressing the left
		// button closes it, and it is always cancelable.
		showDialog(context, text, "确定", "",new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				hideDialog();	
			}	
		}, null, true);
	}
	
	/**
	 * Closes a possibly null stream and ignores any error, for use in finally blocks.
	 */
	private static void tryClose(InputStream input)
	{
		if(input !=null)
		{
			try {
				input.close();
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Same as the input version, for output streams.
	 */
	private static void tryClose(OutputStream output)
	{
		if(output !=null)
		{
			try {
				output.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Copies the whole stream into outFile, creating missing parent directories, and returns true
	 * only if the copy ran to the end. It also closes the input, so callers must not reuse that
	 * stream. Any error, including a file with no parent directory, ends in false.
	 */
	private static boolean copyTo(InputStream input, File outFile) {
		boolean result = false;
		OutputStream output = null;
		if (input != null && outFile != null) {
			try {
				if (outFile.getParentFile().exists() || outFile.getParentFile().mkdirs()) {
					output = new FileOutputStream(outFile);
					byte[] buffer = new byte[1024 * 32];
					int len;
					while ((len= input.read(buffer)) > 0) {
						output.write(buffer, 0, len);
					}
					result = true;
				}
			} catch (Throwable e) {
			} finally {
				tryClose(input);
				tryClose(output);
			}
		}
		return result;
	}

	/**
	 * Returns the file's full contents, or null when the file does not exist or cannot be read.
	 */
	public static byte[] File2byte(File file){
		byte[] buffer = null;
		try {
			FileInputStream fis = new FileInputStream(file);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] b = new byte[1024];
			int n;
			while ((n = fis.read(b)) != -1)
			{
				bos.write(b, 0, n);
			}
			fis.close();
			bos.close();
			buffer = bos.toByteArray();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return buffer;
	}

	public static byte[] getMp3Data(Context context,String url){
		// Responses are cached in the cache directory under the URL's hashCode, which may be
		// negative, as in -1234567.mp3. Once that file exists, no request is made.
		File file = new File(context.getCacheDir().getAbsolutePath() + "/" + url.hashCode() + ".mp3");
		if(!file.exists()){
			HttpResponse response = null;
			try {
				response = getHttpClient().execute(getHttpGet(url));
				// On a non-200 status nothing is written and null is returned. A failed transfer
				// deletes what was written and falls through to File2byte, which then gives null.
				if (response.getStatusLine().getStatusCode() != 200) {
					response.getEntity().consumeContent();
					return null;
				} else {
					InputStream input = response.getEntity().getContent();
					if (!copyTo(input, file)) {
						file.delete();
					}
					// consumeContent drains the rest of the response body so the connection is
					// released.
					response.getEntity().consumeContent();
				}
			} catch (Throwable e) {
				e.printStackTrace();
				file.delete();
				if (response != null) {
					try {
						response.getEntity().consumeContent();
					} catch (Throwable fail) {
					}
				}
			}
		}
		return File2byte(file);
	}
	
	public static boolean downloadToFile(Context context,String subUrl,File file){
		HttpResponse response = null;
		try {
			response = getHttpClient().execute(getHttpGet(subUrl));
			// Returns false for a non-200 status, an exception during transfer or a failed copy,
			// whose partial file is deleted.
			if (response.getStatusLine().getStatusCode() != 200) {
				response.getEntity().consumeContent();
				return false;
			} else {
				InputStream input = response.getEntity().getContent();
				// Any old file is removed first, so nothing from an earlier download remains.
				if(file.exists()){
					file.delete();
				}
				
				if (!copyTo(input, file)) {
					file.delete();
					response.getEntity().consumeContent();
					return false;
				}
				response.getEntity().consumeContent();
			}
		} catch (Throwable e) {
			e.printStackTrace();
			if (response != null) {
				try {
					response.getEntity().consumeContent();
				} catch (Throwable fail) {
				}
			}
			return false;
		}
		return true;
	}
	
	/**
	 * Returns the 32-character lowercase hex MD5 of the string's UTF-8 bytes, or null if MD5 or
	 * UTF-8 is unavailable.
	 */
	public static String stringToMD5(String str) {
		byte[] hash = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			hash = md.digest(str.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
		StringBuilder hex = new StringBuilder(hash.length * 2);
		for (byte b : hash) {
			// Masking with 0xFF treats each byte as unsigned. Integer.toHexString drops leading
			// zeros, so bytes below 0x10 get a padding zero: 0x0A becomes "0a" rather than "a",
			// while 0xFF becomes "ff".
			if ((b & 0xFF) < 0x10)
				hex.append("0");
			hex.append(Integer.toHexString(b & 0xFF));
		}
		return hex.toString();
	}
	
	/**
	 * Writes the string as UTF-8, replacing any existing content, and returns true once write
	 * succeeds. The finally block then closes the writer, which flushes its buffered bytes, and
	 * after that the file stream.
	 */
	public static boolean saveString(Context context, File file, String string){
		FileOutputStream  fout = null;
		OutputStreamWriter pw = null;
		try{
			fout = new FileOutputStream(file);
			pw=new OutputStreamWriter(fout,"UTF-8");
			pw.write(string);
			return true;
			} catch (Exception e){
				e.printStackTrace();
			}finally {
				if(pw != null){
					try {
						pw.close();
					} catch (IOException e) {
					}	
				}
				if(fout != null){
					try {
						fout.close();
					} catch (IOException e) {
					}
				}
		}
		
		return false;
	}
	
	/**
	 * Reverses zipBase64 by Base64-decoding the text and inflating the zlib data; returns null if
	 * either step fails.
	 */
	public static byte[] unBase64UnZip(String text){//解码和解压
		byte[] dataxml =  null;
		try{
			String aCookie = text;
			// Form-URL decoding turns '+' into a space, so spaces are turned back into '+' before
			// Base64 decoding.
			aCookie = aCookie.replaceAll(" ", "+");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			InflaterOutputStream infout = new InflaterOutputStream(out);
			byte[] byteDecode = Base64.decode(aCookie, Base64.NO_WRAP);
			infout.write(byteDecode);
			infout.close();
			dataxml = out.toByteArray();
			out.close();
		}catch(Exception e){
			e.printStackTrace();
			dataxml = null;
		}
		return dataxml;
	}
	
	/**
	 * Deflates the bytes into zlib format and Base64-encodes them without line breaks, returning
	 * an empty string on failure; unBase64UnZip turns the result back into the original bytes.
	 */
	public static String zipBase64(byte[] input){
		String rst = "";
		try{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			DeflaterOutputStream infout = new DeflaterOutputStream(out);
			infout.write(input);
			infout.close();
			byte[] output = out.toByteArray();
			out.close();
			rst = new String(Base64.encode(output, Base64.NO_WRAP));
		}catch(Exception e){
			e.printStackTrace();
			rst = "";
		}
		return rst;
	}
	
	/**
	 * True only for a connected network of type TYPE_WIFI.
	 */
	private static boolean isWifiConnected(Context context) 
	{  
		NetworkInfo networkInfo = getNetworkInfo(context);
		if(networkInfo == null) return false;
		
		if(networkInfo.getType() !=ConnectivityManager.TYPE_WIFI) return false;
		
		return networkInfo.isConnected();
	}  
	
	// 缓存首次获取的网络信息
	private static NetworkInfo getNetworkInfo(Context context){
		// The first non-null result is kept and returned on every later call, so a later change of
		// network is not seen here. A null result is not kept, so the next call asks again.
		if(networkInfo != null) return networkInfo;
		
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		networkInfo =cm.getActiveNetworkInfo();
        return networkInfo ;
	}
	
	private static boolean isWifiAvailable(Context context,NetworkInfo _networkInfo) 
	{  
		NetworkInfo networkInfo = getNetworkInfo(context);
		boolean f = false;
		if(networkInfo != null){
			// Counts a connected TYPE_WIFI network.
			f = (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) && networkInfo.isConnected();
		}
		
		if(f == false){
			f = isWifiConnected(context);
		}
		
		if(!f) return false;
		return true;
	}  
	
	/**
	 * Formats an IPv4 address whose first octet is in the lowest byte, as WifiInfo.getIpAddress
	 * returns it: 0x0101A8C0 gives 192.168.1.1.
	 */
	private static String intToIp( int i )
	{	
		return  ( i & 0xFF)  + "." +
		      ((i >> 8 ) & 0xFF) + "." +
		      ((i >> 16 ) & 0xFF) + "." +
		      ( i >> 24 & 0xFF) ;
	}
	/**
	 * Uses the Wi-Fi address when the cached network is a connected Wi-Fi network. Otherwise it
	 * returns the first non-loopback address of any interface, which can be IPv6, or an empty
	 * string if there is none or enumeration fails.
	 */
	public static String getIpAddress(Context context){
		NetworkInfo networkInfo = getNetworkInfo(context);
		if(isWifiAvailable(context,networkInfo)){
			WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        	WifiInfo wifiInfo = wifiManager.getConnectionInfo(); 
            return intToIp(wifiInfo.getIpAddress()); 
		}
		
		String ipaddress = "";
		try {
			Enumeration<NetworkInterface> en = 	    NetworkInterface.getNetworkInterfaces();				    
			while (en.hasMoreElements()) {				   
				NetworkInterface intf = en.nextElement();				   
				Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();				   
				while (enumIpAddr.hasMoreElements()) {					    
					InetAddress inetAddress = enumIpAddr.nextElement();					    
					if (!inetAddress.isLoopbackAddress()) {						    
						ipaddress = inetAddress.getHostAddress();						    
						return ipaddress;					    
					}					   
				}				  
			}
		}
		catch (SocketException ex) {
			return "";
		}
		
		return "";
	}
	/**
	 * 判断当前网络是否畅通
	 * @param context
	 * @return
	 */
	public static boolean checkNetworkAvailable(Context context){
		// Unlike the helpers above, this reads the active network on every call instead of using
		// the cached value, and checks only that it is available, not that it is connected.
		boolean isAvailable=false;
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mInfo=connectivity.getActiveNetworkInfo();
		if(mInfo!=null 
				&& mInfo.isAvailable()){
			isAvailable=true;
		}else{
			isAvailable=false;
			LogUtil.e("当前网络没有连接");
		}
		return isAvailable;
	}

}

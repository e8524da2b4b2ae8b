/*
 * Loads images by URL through three tiers: an in-memory map of soft references, PNG files on
 * external storage that expire by age, and a download on a pool of ten threads. loadDrawable tries
 * each tier in order. After a download, saveFile writes the file that useTheImage will later find.
 * imageType chooses both the folder and the expiry time.
 */
package com.drateto.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.math.BigInteger;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncImageLoader {
	
	//此处使用一个HashMap集合来作为Caches
	public Map<String,SoftReference<Drawable>> imageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Drawable>>());
	//开启多线程来下载图片
	private ExecutorService executorService = Executors.newFixedThreadPool(10);
	/**
	 * Created on the constructing thread's looper. Download results are posted through it, so the
	 * callback runs on that thread.
	 */
	private Handler handler = new Handler();
	
	//定义获取图片后的回调接口
	public interface ImageCallback2 
	{
		public void imageLoaded(Bitmap imageBitmap, String imageUrl);
	}
	public interface ImageCallback
	{
		public void imageLoaded(Drawable imageDrawable, String viewTag);
	}
	
	//如果缓冲中存在，则直接返回，否则开启线程下载图片
	public Drawable loadDrawable(final String imageUrl, final int imageType,final ImageCallback callback, final String viewTag) {

		SoftReference<Drawable> softReference = imageCache.get(imageUrl);
		// A reference the system has already cleared counts as a miss and falls through to disk.
		if(softReference!=null){
			Drawable drawable = softReference.get();
			if(drawable !=null){
				callback.imageLoaded(drawable, viewTag);
				return drawable;
			}
		}
		Drawable drawable = useTheImage(imageUrl, imageType);
		if(drawable!=null){
			imageCache.put(imageUrl,new SoftReference<Drawable>(drawable));
			callback.imageLoaded(drawable, viewTag);
			return drawable;
		}
		
		executorService.submit(new Runnable() {
			
			public void run() {
				try (InputStream is = new URL(imageUrl).openStream()) {
					final Drawable drawable = Drawable.createFromStream(is, "image.png");
					imageCache.put(imageUrl,new SoftReference<Drawable>(drawable));
					handler.post(new Runnable() {
						
						public void run() {
							callback.imageLoaded(drawable, viewTag);
						}
					});
					saveFile(drawable,imageUrl, imageType);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		
		return null;
	}
	
	//保存图片
	public void saveFile(Drawable dw, String imageurl,int imageType) {
		BufferedOutputStream bos = null;
		try {
			//通过传入的drawable转换为bitmap
			BitmapDrawable bd = (BitmapDrawable) dw;
			Bitmap bm = bd.getBitmap();
			// The file name is the text after the last "/", lowercased. For example,
			// ".../a/Logo.PNG" becomes "logo.png", so two URLs ending in the same name share one
			// file per folder.
			String imageName = imageurl.substring( imageurl.lastIndexOf( "/" )+1, imageurl.length()).toLowerCase();
			File imageFile = new File(SDCardPath + getImageDirectoryName(imageType) +"/"+ imageName);
			boolean mounted = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED); 
			
			if (mounted){ 
				File imageDir=new File(SDCardPath + getImageDirectoryName(imageType));
				if (!imageDir.exists()) {
					imageDir.mkdirs();
				}
				if (!imageFile.exists())
					imageFile.createNewFile();
			}

			bos = new BufferedOutputStream(new FileOutputStream(imageFile));
			// PNG is lossless, so the quality value 100 has no effect on the output.
			bm.compress(Bitmap.CompressFormat.PNG, 100, bos);
			bos.flush();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (bos != null) bos.close();
			} catch (IOException e) {
			}
		}
	}
	
	//读取bitmap
	public Drawable useTheImage(String imageurl, int imageType) {
		if (imageurl == null) {
			return null;
		}

		// Uses the same name and folder rule as saveFile, so it finds exactly the file written for
		// this URL and type.
		String imageName = imageurl.substring( imageurl.lastIndexOf( "/" )+1, imageurl.length()).toLowerCase();
		String imageSDCardPath = SDCardPath + getImageDirectoryName(imageType) +"/"+ imageName;
		File file = new File(imageSDCardPath);
		if (!file.exists()) 
			return null;
		
		// Age is the time in milliseconds since the file was last written. compareTo > -1 means
		// the age is at least the limit, and then the file is deleted and treated as a miss. For
		// example, a USER image written 4 days ago has an age of 345600000, which is over
		// 259200000, so it is removed.
		diffTime = BigInteger.valueOf(System.currentTimeMillis() - file.lastModified());

		if(USER == imageType){
			if(diffTime.compareTo(AppInfo.cacheTimeUser)>-1){
				file.delete();
				return null;
			}
		}else if(MY == imageType){
			if(diffTime.compareTo(AppInfo.cacheTimeMy)>-1){
				file.delete();
				return null;
			}
		}else{
			if(diffTime.compareTo(AppInfo.cacheTimeCompany)>-1){
				file.delete();
				return null;
			}
		}

		Bitmap bmpDefaultPic = null;
		BitmapFactory.Options bfo = new BitmapFactory.Options();
		// Requests purgeable pixel memory. Any failure of the reflective lookup is ignored, so
		// decoding continues with the default options.
		bfo.inPurgeable = true;

		// inNativeAlloc is not public on every platform version, so it is set through reflection
		try {
			BitmapFactory.Options.class.getField("inNativeAlloc").setBoolean(bfo, true);
		} catch (IllegalArgumentException e) {

		} catch (SecurityException e) {

		} catch (IllegalAccessException e) {

		} catch (NoSuchFieldException e) {

		}

		FileInputStream fis = null;
		try {
			fis = new FileInputStream(imageSDCardPath);
			// An OutOfMemoryError here is swallowed. The result stays null, so loadDrawable goes
			// on to download.
			bmpDefaultPic = BitmapFactory.decodeStream(fis, null, bfo);
		}catch (OutOfMemoryError e) {
		}catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			try {
				if (fis != null) fis.close();
			} catch (IOException e) {
			}
		}

		return bmpDefaultPic != null && bmpDefaultPic.toString().length() > 3 ? new BitmapDrawable(bmpDefaultPic) : null;
	}

	private String getImageDirectoryName(int imageType){
		// Only USER gets its own folder. MY and COMPANY share "/company" but keep separate expiry
		// limits.
		return USER == imageType? "/user" : "/company";
	}
	
	// 存放于SD 卡的路径
	private final String SDCardPath = Environment.getExternalStorageDirectory().getPath() + "/.zenbetra";
	private BigInteger diffTime = new BigInteger("0");
	public static final int USER = 1;
	public static final int COMPANY = 2;
	public static final int MY = 3;

	public void clear() {
		imageCache.clear();
	}

}

/*
 * Downloads one image from the URL given as the first execute argument on a background thread,
 * then sets it on the ImageView on the UI thread. A failed download leaves the view unchanged.
 */
package com.drateto.util;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class ImageAsynTask extends AsyncTask<String, Void, Drawable>{
	
	private ImageView imgView ;
	public ImageAsynTask(ImageView imgView) 
	{
		this.imgView = imgView;
	}

	@Override
	protected Drawable doInBackground(String... params) 
	{
		Drawable img = null;
		// Only params[0] is read; calling execute with no arguments throws
		// ArrayIndexOutOfBoundsException.
		try (InputStream is = new URL(params[0]).openStream()) {
			img = Drawable.createFromStream(is, "image");
		} catch (IOException e) 
		{
			e.printStackTrace();
		}
		return img;
	}

	@Override
	protected void onPostExecute(Drawable result) 
	{
		super.onPostExecute(result);
		
		if(result != null)
			imgView.setImageDrawable(result);
		
	}

	@Override
	protected void onPreExecute() 
	{

		super.onPreExecute();
	}
	

}

/*
 * Image helpers over HTTP and files: a download that turns every failure into null, a bounded
 * decode for large pictures, and a multipart upload that reports success as a boolean.
 */
package com.gs.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

import java.io.File;
import java.io.IOException;

public class ImgUtil
{
	/** Downloads and decodes an image; null on any failure. */
	public static Bitmap downloadImageByUrl_ApacheClient(String url, String isYuMing)
	{
		try (CloseableHttpClient client = HttpClients.createDefault();
				CloseableHttpResponse response = client.execute(new HttpGet(url)))
		{
			if (response.getStatusLine().getStatusCode() != 200)
			{
				return null;
			}
			// Decoded before the try closes the response, because the entity stream closes with
			// it; bytes that cannot be decoded also give null.
			return BitmapFactory.decodeStream(response.getEntity().getContent());
		} catch (Exception e)
		{
			return null;
		}
	}

	/** Decodes the file scaled down by a power of two to about 480 x 800 at most. */
	public static Bitmap getSmallBitmap(String filePath)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the size and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		options.inSampleSize = 1;
		// Example: a 2000 x 3000 photo tries 1, 2 and 4, all too large, and stops at 8, decoding
		// to 250 x 375.
		while (options.outWidth / options.inSampleSize > 480
				|| options.outHeight / options.inSampleSize > 800)
		{
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, options);
	}

	/**
	 * Uploads a picture as a multipart POST to the service's "uploadFile", linked to the record id;
	 * true when the server accepts it. The file at filePath is sent under fileName's name.
	 */
	public static boolean uploadFile_ApacheClient(Context context, int code, String column,
			String id, String action, String filePath, String fileName, Bitmap bitmap)
	{
		HttpPost post = new HttpPost(UtilTool.getServiceUrl(context) + "uploadFile");
		// Text parts carry the record's code, column, id and action; the binary part is named
		// after fileName's last path component, so "a/b/3.png" gives "3.png".
		post.setEntity(MultipartEntityBuilder.create()
				.addTextBody("code", String.valueOf(code))
				.addTextBody("column", column)
				.addTextBody("id", String.valueOf(id))
				.addTextBody("action", action)
				.addBinaryBody("file", new File(filePath), ContentType.DEFAULT_BINARY,
						new File(fileName).getName())
				.build());
		try (CloseableHttpClient client = HttpClients.createDefault();
				CloseableHttpResponse response = client.execute(post))
		{
			// Only status 200 counts as success; the body is not read.
			return response.getStatusLine().getStatusCode() == 200;
		} catch (IOException e)
		{
			return false;
		}
	}
}

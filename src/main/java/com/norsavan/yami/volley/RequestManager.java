/*
 * Creates, on first use, one Volley RequestQueue and one image loader on top of it, both bound to
 * the Application context. getRequestQueue is synchronized and builds both at once, so loadImage
 * calls it first to make sure mImageLoader exists. Requests may carry a tag that cancelAll uses to
 * drop all matching requests. The image listeners built here set the bitmap or a fallback drawable
 * directly, with no transition.
 */
package com.norsavan.yami.volley;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.LruCache;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.norsavan.yami.utils.AppData;

/**
 * 全应用共用一个请求队列和一个图片加载器。
 */
public class RequestManager {

	/**
	 * Built from AppData.getInstance(), so the first call must come after the Application's
	 * onCreate.
	 */
	private static RequestQueue mRequestQueue;
	private static ImageLoader mImageLoader;

	private static synchronized RequestQueue getRequestQueue() {
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(AppData.getInstance());
			// 内存中缓存最近的图片，上限为可用内存的八分之一
			final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
					(int) (Runtime.getRuntime().maxMemory() / 8)) {
				@Override
				protected int sizeOf(String key, Bitmap value) {
					return value.getRowBytes() * value.getHeight();
				}
			};
			// Volley's image loader builds the cache key from the URL and the requested size, so
			// one URL loaded at two sizes is cached twice.
			mImageLoader = new ImageLoader(mRequestQueue, new ImageLoader.ImageCache() {
				@Override
				public Bitmap getBitmap(String url) {
					return cache.get(url);
				}

				@Override
				public void putBitmap(String url, Bitmap bitmap) {
					cache.put(url, bitmap);
				}
			});
		}
		return mRequestQueue;
	}

	public static void addRequest(Request<?> request, Object tag) {
		if (tag != null) {
			request.setTag(tag);
		}
		getRequestQueue().add(request);
	}

	public static void cancelAll(Object tag) {
		getRequestQueue().cancelAll(tag);
	}

	public static ImageLoader.ImageContainer loadImage(String requestUrl,
			ImageLoader.ImageListener imageListener) {
		// 0 for both limits decodes the image at full size.
		return loadImage(requestUrl, imageListener, 0, 0);
	}

	public static ImageLoader.ImageContainer loadImage(String requestUrl,
			ImageLoader.ImageListener imageListener, int maxWidth, int maxHeight) {
		getRequestQueue();
		return mImageLoader.get(requestUrl, imageListener, maxWidth, maxHeight);
	}

	public static ImageLoader.ImageListener getImageListenerWithoutTransition(final ImageView view,
			final Drawable defaultImageDrawable, final Drawable errorImageDrawable) {
		return new ImageLoader.ImageListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Without an error drawable, a failed load leaves whatever the view already shows.
				if (errorImageDrawable != null) {
					view.setImageDrawable(errorImageDrawable);
				}
			}

			@Override
			public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
				// On a cache miss, Volley first calls onResponse at once with a null bitmap, so
				// the default drawable shows until the real bitmap arrives. A cache hit sets the
				// bitmap immediately.
				if (response.getBitmap() != null) {
					view.setImageBitmap(response.getBitmap());
				} else if (defaultImageDrawable != null) {
					view.setImageDrawable(defaultImageDrawable);
				}
			}
		};
	}
}

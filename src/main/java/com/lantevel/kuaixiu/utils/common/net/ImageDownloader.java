/*
 * Loads images into ImageViews by URL through three tiers: an optional memory cache of weak
 * references, a file cache (ICache), and a network fetch through AsyncDownloader. A request that
 * misses memory shows a loading resource, records itself in mTaskWaitingHashMap under its view,
 * and starts a low-priority thread that decodes from the file cache. On a file miss, the
 * downloader streams the data into the file cache through the listener, whose finished or error
 * event updates every view still waiting on that URL. Views are only touched through
 * mImageHandler, and a result is applied only while the view's pending task still has the same
 * URL.
 */
package com.lantevel.kuaixiu.utils.common.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import com.lantevel.kuaixiu.common.cache.CacheHelper;
import com.lantevel.kuaixiu.common.cache.ICache;
import com.lantevel.kuaixiu.common.cache.IConnector;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Enumeration;
import java.util.concurrent.ConcurrentHashMap;

public class ImageDownloader {
	private static final String TAG = ImageDownloader.class.getSimpleName();

	/**
	 * Smallest side, in pixels, that the file-cache decode tries to keep when it downsamples.
	 */
	private static final int MIN_SIDE = 1080;

	/**
	 * Static, so every instance shares one file cache and each constructor call replaces it.
	 */
	private static ICache mCache;

	/**
	 * Pixel-count limit for memory caching in the one-argument file decode: 100x200 = 20000 is
	 * cached, 150x150 = 22500 is not.
	 */
	private static final int CACHE_SIZE = 150 * 150;

	/**
	 * Null when the memory cache is disabled, and every use checks for that. Entries are weak, so
	 * a collected bitmap reads as a miss.
	 */
	private ConcurrentHashMap<String, WeakReference<Bitmap>> mBitMapSoftCache = null;

	/**
	 * Holds each view's latest request; a new put replaces an older task, so only the most recent
	 * URL for a view can be applied to it.
	 */
	private ConcurrentHashMap<ImageView, ImageDownloadTask> mTaskWaitingHashMap = new ConcurrentHashMap<ImageView, ImageDownloadTask>();

	private IConnector mConnector;

	private static ImageDownloader mDefaultImageDownloader = null;

	/**
	 * The no-argument Handler binds to the looper of the thread that initializes this class, and
	 * all view updates are posted to it.
	 */
	private final static Handler mImageHandler = new Handler();

	public ImageDownloader(ICache cache, IConnector connector, boolean enableMemCache) {
		mCache = cache;
		mConnector = connector;
		if (enableMemCache) {
			mBitMapSoftCache = new ConcurrentHashMap<String, WeakReference<Bitmap>>();
		}
	}

	public ImageDownloader(ICache cache, IConnector connector) {
		this(cache, connector, true);
	}

	public static synchronized ImageDownloader getDefaultImageDownloader() {
		if (mDefaultImageDownloader == null) {
			mDefaultImageDownloader = new ImageDownloader(CacheHelper.instance, HttpHelper.instance);
		}
		return mDefaultImageDownloader;
	}

	public void downloadImage(String url, ImageView imageView) {
		// -1 means "no resource"; setViewResource skips it.
		downloadImage(url, imageView, -1);
	}

	public void downloadImage(String url, ImageView imageView,
			int errorImageResourceId) {
		downloadImage(url, imageView, -1, errorImageResourceId);
	}

	public void downloadImage(String url, ImageView imageView,
			int loadingResourceId, int errorImageResourceId) {
		if (imageView == null) {
			return;
		}

		// A blank URL shows the error resource and drops any pending task, so an earlier download
		// cannot later overwrite the view.
		if (url == null || url.trim().length() == 0) {
			setViewResource(imageView, errorImageResourceId, ImageType.RESOURCE_IMG);
			synchronized(mTaskWaitingHashMap) {
				mTaskWaitingHashMap.remove(imageView);
			}
			return;
		}

		// A memory hit is applied at once, and the pending task is dropped for the same reason as
		// above.
		if (mBitMapSoftCache != null) {
			Bitmap bitmap = getBitmapFromSoftCache(url);
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
				synchronized(mTaskWaitingHashMap) {
					mTaskWaitingHashMap.remove(imageView);
				}
				return;
			}
		}

		setViewResource(imageView, loadingResourceId, ImageType.RESOURCE_IMG);

		ImageDownloadTask task = new ImageDownloadTask(this, url, imageView, errorImageResourceId, ImageType.RESOURCE_IMG);
		synchronized(mTaskWaitingHashMap) {
			mTaskWaitingHashMap.put(imageView, task);
		}
		handleTask(task);
	}

	/*
	 * memory cache
	 */
	private Bitmap getBitmapFromSoftCache(String url) {
		WeakReference<Bitmap> bitmapRef = mBitMapSoftCache.get(url);
		if (bitmapRef != null) {
			Bitmap bitmap = bitmapRef.get();
			if (bitmap != null && !bitmap.isRecycled()) {
				return bitmap;
			}
		}
		return null;
	}

	private void setBitmapToSoftCache(String url, Bitmap bitmap) {
		mBitMapSoftCache.put(url, new WeakReference<Bitmap>(bitmap));
	}

	/**
	 * Decodes in two passes when a limit is given. The bounds-only pass consumes the stream, so
	 * the stream is closed and reopened before the real decode.
	 */
	private Bitmap getBitmapFromFileCache(String url, int minSideLength,
			int maxNumOfPixels) {
		if (mCache == null) {
			return null;
		}
		InputStream is = mCache.getInputStream(url);
		if (is == null) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		Bitmap bitmap = null;
		if (minSideLength > 0 || maxNumOfPixels > 0) {
			opts.inJustDecodeBounds = true;
			bitmap = BitmapFactory.decodeStream(is, null, opts);
			closeInputStream(is);
			// With MIN_SIDE 1080, a 4000x3000 image gives min(floor(3.70), floor(2.78)) = 2, while
			// an 800x600 image gives 1.
			opts.inSampleSize = computeInitialSampleSize(opts, minSideLength, maxNumOfPixels);
			is = mCache.getInputStream(url);
		}
		opts.inJustDecodeBounds = false;
		// Catches Throwable, which includes OutOfMemoryError. Bitmap stays null because the bounds
		// pass returns no bitmap, so the caller sees a miss.
		try {
			bitmap = BitmapFactory.decodeStream(is, null, opts);
		} catch (Throwable e) {
			System.gc();
		}
		closeInputStream(is);

		if (bitmap != null && mBitMapSoftCache != null) {
			setBitmapToSoftCache(url, bitmap);
		}
		return bitmap;
	}

	private Bitmap getBitmapFromFileCache(String url) {
		if (mCache == null) {
			return null;
		}
		InputStream is = mCache.getInputStream(url);
		if (is == null) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeStream(is, null, opts);
		closeInputStream(is);
		if (bitmap != null && mBitMapSoftCache != null
				&& ((bitmap.getWidth() * bitmap.getHeight()) < CACHE_SIZE)) {
			setBitmapToSoftCache(url, bitmap);
		}
		return bitmap;
	}

	/**
	 * Either limit is disabled by -1. The pixel limit gives a lower bound: 4000x3000 with a limit
	 * of 1,000,000 gives ceil(sqrt(12)) = 4. The side limit gives an upper bound, which wins when
	 * it is at least the lower bound.
	 */
	private static int computeInitialSampleSize(BitmapFactory.Options options,
			int minSideLength, int maxNumOfPixels) {
		double w = options.outWidth;
		double h = options.outHeight;

		int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math
				.sqrt(w * h / maxNumOfPixels));
		int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(Math
				.floor(w / minSideLength), Math.floor(h / minSideLength));

		if (upperBound >= lowerBound) {
			if (maxNumOfPixels == -1 && minSideLength == -1) {
				return 1;
			}
			if (minSideLength != -1) {
				return upperBound;
			}
		}
		return lowerBound;
	}

	/**
	 * Rounds the initial size up to a power of two up to 8, and above that to a multiple of 8: 3
	 * becomes 4, 9 becomes 16, and 17 becomes 24.
	 */
	public static int computeSampleSize(BitmapFactory.Options options,
			int minSideLength, int maxNumOfPixels) {
		int initialSize = computeInitialSampleSize(options, minSideLength,
				maxNumOfPixels);

		int roundedSize;
		if (initialSize <= 8) {
			roundedSize = 1;
			while (roundedSize < initialSize) {
				roundedSize <<= 1;
			}
		} else {
			roundedSize = (((initialSize + 7) / 8) * 8);
		}
		return roundedSize;
	}

	private static void closeInputStream(InputStream is) {
		if (is != null) {
			try {
				is.close();
			} catch (IOException e) {
			}
		}
	}

	/*
	 * setting the bitmap
	 */
	private void setViewResource(final ImageView imageView, final int loadingResourceId, final ImageType type) {
		if (loadingResourceId != -1) {
			if (ImageType.RESOURCE_IMG.equals(type)) {
				imageView.setImageResource(loadingResourceId);
			} else {
				imageView.setBackgroundResource(loadingResourceId);
			}
		}
	}

	/**
	 * BACKGROUND_IMG sets the bitmap as the view's background drawable instead of its image.
	 */
	private static void setViewBitmap(final ImageView imageView,
			final Bitmap bm, final ImageType type) {
		if (bm != null) {
			if (ImageType.RESOURCE_IMG.equals(type)) {
				imageView.setImageBitmap(bm);
			} else {
				imageView.setBackgroundDrawable(new BitmapDrawable(bm));
			}
		}
	}

	private static void setBitmapToFileCache(String url, InputStream is) {
		if (mCache != null && url != null && is != null) {
			mCache.setInputStream(url, is);
		}
	}

	private static Bitmap cutBitMap(final Bitmap bitmap, int x, int y,
			int width, int height) {
		if (x >= 0 && y >= 0 && width > 0 && height > 0 && bitmap != null) {
			Bitmap b;
			int b_w = bitmap.getWidth();
			int b_h = bitmap.getHeight();
			b = Bitmap.createBitmap(bitmap, x, y,
					(width - x) > b_w ? b_w : width,
					(height - y) > b_h ? b_h : height);
			return b;
		}
		return bitmap;
	}

	static class ImageDownloadTask {

		protected String url;
		protected ImageView imageView;
		protected Bitmap bitmap;
		protected ImageType type;
		protected ImageDownloader imageDownloader;
		protected int errorImageResourceId = -1;

		public ImageDownloadTask(ImageDownloader imageDownloader, String url,
				ImageView imageView, int errorImageResourceId, ImageType type) {
			this.imageDownloader = imageDownloader;
			this.url = url;
			this.imageView = imageView;
			this.type = type;
			this.errorImageResourceId = errorImageResourceId;
		}
	}

	enum ImageType {
		RESOURCE_IMG, BACKGROUND_IMG
	}

	/**
	 * Starts one new thread per request at minimum priority, so file decoding and download setup
	 * stay off the calling thread.
	 */
	private void handleTask(final ImageDownloadTask task) {
		final ImageDownloader imageDownloader = this;
		Thread t = new Thread() {
			@Override
			public void run() {
				Bitmap bitmap = imageDownloader.getBitmapFromFileCache(task.url, MIN_SIDE, -1);
				if (bitmap == null) {
					AsyncDownloader downloader = AsyncDownloader.getInstance();
					// The downloader is a shared instance, so its connector is reset on every
					// miss.
					downloader.setHttpConnector(mConnector);
					downloader.download(task.url, listener);
				} else {
					boolean loadFromFile = false;
					// Checks and removes the entry under the lock, so only one path can claim the
					// view. If a newer request has replaced the task, the decoded bitmap is
					// discarded.
					synchronized(mTaskWaitingHashMap) {
						ImageDownloadTask rt = mTaskWaitingHashMap.get(task.imageView);
						if (rt != null && rt.url != null
								&& rt.url.equals(task.url)) {
							mTaskWaitingHashMap.remove(task.imageView);
							loadFromFile = true;
						}
					}

					if (loadFromFile) {
						mImageHandler.post(new Runnable() {
							public void run() {
								setViewBitmap(task.imageView, bitmap, ImageType.RESOURCE_IMG);
							}
						});
					}
				}
			}
		};
		t.setPriority(Thread.MIN_PRIORITY);
		t.start();
	}

	private DownloadListener listener = new DownloadListener() {

		@Override
		public void handle(String url, InputStream is) {
			try {
				setBitmapToFileCache(url, is);
			} catch (Exception e) {
				Log.e(TAG, "Exception", e);
			}
		}

		@Override
		public void onEvent(String url, Status status) {
			if (status == Status.finished || status == Status.error) {
				synchronized(mTaskWaitingHashMap) {
					// Enumeration over a ConcurrentHashMap is weakly consistent, so removing
					// entries while walking it does not throw.
					Enumeration<ImageDownloadTask> e = mTaskWaitingHashMap.elements();
					while (e.hasMoreElements()) {
						final ImageDownloadTask task = e.nextElement();
						if (url != null && url.equals(task.url)) {
							mTaskWaitingHashMap.remove(task.imageView);
							if (status == Status.finished) {
								// Decodes once per matching view, on the callback thread and while
								// holding the lock.
								final Bitmap bitmap = getBitmapFromFileCache(url, MIN_SIDE, -1);
								mImageHandler.post(new Runnable() {
									public void run() {
										setViewBitmap(task.imageView, bitmap,
												task.type);
									}
								});
							} else if (status == Status.error) {
								mImageHandler.post(new Runnable() {
									public void run() {
										setViewResource(task.imageView, task.errorImageResourceId,
												task.type);
									}
								});
							}
						}
					}
				}
			}
		}

	};

	/**
	 * Only drops the memory-cache references; the bitmaps themselves are not recycled.
	 */
	public void recyle() {
		if (mBitMapSoftCache != null) {
			mBitMapSoftCache.clear();
		}
	}

	public static void shutdown() {
	}

}

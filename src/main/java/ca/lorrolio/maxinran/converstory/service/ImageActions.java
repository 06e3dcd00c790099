/*
 * Saves an image from a URL, shares it, or sets it as wallpaper. Each public method has Glide
 * decode the URL into a Bitmap asynchronously and acts in the target's onResourceReady. Save and
 * share first write the bitmap as a PNG in the app's external files folder. Save then asks the
 * media scanner to index the file; share sends it through a FileProvider URI. Results are reported
 * with toasts.
 */
package ca.lorrolio.maxinran.converstory.service;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import ca.lorrolio.maxinran.converstory.util.Logger;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.converstory.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ImageActions {
	private final String logTag = "ImageDownloader";
	private final Context context;

	public ImageActions(Context context) {
		this.context = context;
	}

	/**
	 * The finally block closes the stream even when compress or flush throws; the IOException
	 * still reaches the caller.
	 */
	private void writePng(File f, Bitmap bitmap) throws IOException {
		OutputStream fOut = new FileOutputStream(f);
		try {
			// The quality value of 100 has no effect for PNG, which is lossless.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
			fOut.flush();
		} finally {
			fOut.close();
		}
	}

	private String saveToTempFile(Bitmap bitmap) throws IOException {
		// createTempFile appends its own random part to the prefix, giving
		// IMG_<timestamp>_<random>.png. Two saves in the same second therefore still get distinct
		// files.
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		String imageFileName = "IMG_" + timeStamp + "_";
		File storageDir = context.getExternalFilesDir("ConverStory");
		// If the folder still can't be created, createTempFile throws IOException, which the
		// caller reports with a failure toast.
		if (!storageDir.exists()) {
			storageDir.mkdirs();
		}
		File image = File.createTempFile(imageFileName, ".png", storageDir);
		writePng(image, bitmap);
		return image.getAbsolutePath();
	}

	// Asks the media scanner to index the saved image so it shows up in the gallery.
	private void scanMedia(Uri uri) {
		Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		mediaScanIntent.setData(uri);
		context.sendBroadcast(mediaScanIntent);
	}

	private void saveImage(Bitmap bitmap) throws IOException {
		String path = saveToTempFile(bitmap);
		// The scanner receives a plain file URI built from the absolute path.
		scanMedia(Uri.fromFile(new File(path)));
	}

	private void shareImageUri(Uri uri) {
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_TEXT, context.getResources().getText(R.string.share_image_text));
		sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
		sendIntent.setType("image/*");

		// Grants the receiving app read access to the content URI for this share only.
		sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		context.startActivity(Intent.createChooser(sendIntent,
				context.getResources().getText(R.string.share_image_chooser_text)));
	}

	private void shareImage(Bitmap bitmap) throws IOException {
		String path = saveToTempFile(bitmap);
		// The authority string must match a FileProvider declared for the app, otherwise
		// getUriForFile throws IllegalArgumentException.
		Uri uri = FileProvider.getUriForFile(context, "com.converstory.provider", new File(path));
		shareImageUri(uri);
	}

	public void saveImageFromUrl(String url) {
		Glide
			.with(context)
			.asBitmap()
			.load(url)
			.into(new CustomTarget<Bitmap>() {
				// Nothing from the load is kept after the target is cleared, so nothing needs
				// releasing.
				@Override
				public void onLoadCleared(Drawable placeholder) {}

				@Override
				public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
					try {
						saveImage(bitmap);
						Toast.makeText(context, R.string.save_success, Toast.LENGTH_LONG).show();
					} catch (IOException e) {
						Logger.logError(logTag, e.getMessage());
						e.printStackTrace();
						Toast.makeText(context, R.string.save_failed, Toast.LENGTH_LONG).show();
					}
				}
			});
	}

	public void setWallpaperFromUrl(String url) {
		Glide
			.with(context)
			.asBitmap()
			.load(url)
			.into(new CustomTarget<Bitmap>() {
				@Override
				public void onLoadCleared(Drawable placeholder) {}

				@Override
				public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
					WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
					try {
						// Sets the system wallpaper. An IOException only shows a short failure
						// toast and is not logged.
						wallpaperManager.setBitmap(bitmap);
						Toast.makeText(context, R.string.wallpaper_success, Toast.LENGTH_SHORT).show();
					} catch (IOException e) {
						Toast.makeText(context, R.string.wallpaper_failed, Toast.LENGTH_SHORT).show();
					}
				}
			});
	}

	public void shareImageFromUrl(String url) {
		Glide
			.with(context)
			.asBitmap()
			.load(url)
			.into(new CustomTarget<Bitmap>() {
				@Override
				public void onLoadCleared(Drawable placeholder) {}

				@Override
				public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
					try {
						shareImage(bitmap);
					} catch (IOException e) {
						Logger.logError(logTag, e.getMessage());
						e.printStackTrace();
						Toast.makeText(context, R.string.share_image_failed, Toast.LENGTH_LONG).show();
					}
				}
			});
	}
}

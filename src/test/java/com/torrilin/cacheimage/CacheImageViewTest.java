/*
 * Tests the cached image views against the test app's server and against PNG files written
 * locally. A url is downloaded into its cache path and shown, and a file already in the cache path
 * is shown instead of downloading. A local path is shown sampled to a size limit, thumbnails are
 * kept as files, and a later source replaces an earlier one. Failed, truncated and cancelled loads
 * hide the spinner. Helpers write blank PNGs of a chosen size and report the shown bitmap as WxH
 * once it appears.
 */
package com.torrilin.cacheimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;

import com.torrilin.tools.StringUtils;
import com.torrilin.videonews.AppTest;
import com.torrilin.videonews.R;
import com.torrilin.videonews.TestApp;
import com.torrilin.videonews.VideoApp;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class CacheImageViewTest extends AppTest {
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Writes an all-black RGB image of the given size through ImageIO, so each test controls the
	 * pixel size it expects back.
	 */
	private static File png(File file, int width, int height) throws Exception {
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
		return file;
	}

	private static Bitmap picture(CacheImageView view) {
		BitmapDrawable drawable = (BitmapDrawable) view.getImageView().getDrawable();
		// This is null until a load has put a bitmap drawable into the view, which is what shown
		// waits for.
		return drawable == null ? null : drawable.getBitmap();
	}

	private static String shown(final CacheImageView view) throws Exception {
		waitUntil("the picture of " + view.getKey(), () -> picture(view) != null);
		Bitmap bitmap = picture(view);
		return bitmap.getWidth() + "x" + bitmap.getHeight();
	}

	private static int spinner(CacheProcessImageView view) {
		// Child 1 of the process view is taken as its spinner, and its visibility is read as the
		// load state.
		return view.getChildAt(1).getVisibility();
	}

	@Test
	public void viewsShowUrlPathAndThumbnail() throws Exception {
		String url = TestApp.server.root() + "/media/thumb_1.png";
		File served = new File("stubs/server/media/thumb_1.png");
		final CacheProcessImageView process = new CacheProcessImageView(context);
		process.setImage(url);
		assertEquals(View.VISIBLE, spinner(process));
		waitUntil("the downloaded picture", () -> process.getBitmap() != null);
		assertEquals(View.GONE, spinner(process));
		assertEquals(ImageIO.read(served).getWidth(), process.getBitmap().getWidth());
		// Compares the bytes stored at the url's cache path with the served file, so the download
		// must be written unchanged.
		assertArrayEquals(Files.readAllBytes(served.toPath()), Files.readAllBytes(new File(StringUtils.getAFFilePath(url)).toPath()));

		File picture = png(new File(VideoApp.tmpDir, "p.png"), 200, 100);
		CacheImageView path = new CacheImageView(context);
		// With this 200x100 picture the expected sizes are 100x50 at limit 40 here, 50x25 at limit
		// 4 and 200x100 at limit 80 in sizeLimitAndCachedThumbnail.
		path.setImagePath(picture.getPath(), 40);
		assertEquals("100x50", shown(path));
		CacheThumbImageView thumb = new CacheThumbImageView(context);
		thumb.setImagePath(picture.getPath(), 20);
		assertEquals("100x50", shown(thumb));
		// The thumb view's key is a file path, and that file exists once the picture is shown.
		assertTrue(new File(thumb.getKey()).isFile());
	}

	@Test
	public void cachedFileIsReadInsteadOfDownloaded() throws Exception {
		String url = TestApp.server.root() + "/media/thumb_2.png";
		// Writes an 8x4 PNG at the url's cache path before loading, so an 8x4 result shows the
		// view took the file already in the cache.
		png(new File(StringUtils.getAFFilePath(url)), 8, 4);
		CacheImageView view = new CacheImageView(context);
		view.setImage(url);
		assertEquals("8x4", shown(view));
	}

	/** A url or Uri after an earlier path or url takes over the view; recycle() leaves it nothing recycled to draw. */
	@Test
	public void laterSourceTakesOverAndRecycleClearsTheView() throws Exception {
		CacheImageView view = new CacheImageView(context);
		view.setImagePath(png(new File(VideoApp.tmpDir, "p.png"), 200, 100).getPath(), 80);
		assertEquals("200x100", shown(view));
		String url = TestApp.server.root() + "/media/thumb_2.png";
		png(new File(StringUtils.getAFFilePath(url)), 8, 4);
		view.setImage(url);
		assertEquals("8x4", shown(view));
		view.setImage(Uri.fromFile(png(new File(VideoApp.tmpDir, "q.png"), 6, 3)));
		// This polls with waitUntil because shown returns as soon as any picture exists, and the
		// 8x4 one from the url may still be displayed.
		waitUntil("the Uri's picture", () -> shown(view).equals("6x3"));
		view.recycle();
		// After recycle the view holds no drawable, so nothing recycled can be drawn.
		assertNull(picture(view));
	}

	@Test
	public void sizeLimitAndCachedThumbnail() throws Exception {
		String picture = png(new File(VideoApp.tmpDir, "p.png"), 200, 100).getPath();
		CacheImageView sampled = new CacheImageView(context);
		sampled.setImagePath(picture, 4);
		CacheThumbImageView thumb = new CacheThumbImageView(context);
		thumb.setImagePath(picture, 20);
		assertEquals("50x25", shown(sampled));
		assertEquals("100x50", shown(thumb));

		CacheThumbImageView cached = new CacheThumbImageView(context);
		// The same path at limit 80 still gives 100x50, because the thumbnail from the first thumb
		// view is reused; the plain view below gives the full 200x100 instead.
		cached.setImagePath(picture, 80);
		assertEquals("100x50", shown(cached));
		CacheImageView whole = new CacheImageView(context);
		whole.setImagePath(picture, 80);
		assertEquals("200x100", shown(whole));
	}

	@Test
	public void failedOrCancelledLoadHidesSpinner() throws Exception {
		final CacheProcessImageView failed = new CacheProcessImageView(context);
		failed.setImage(TestApp.server.root() + "/media/none.png");
		waitUntil("the failure", () -> spinner(failed) == View.GONE);
		// A file missing on the server ends the load with the fail_load_image toast.
		assertEquals(context.getString(R.string.fail_load_image), ShadowToast.getTextOfLatestToast());

		// the connection reset halfway through the body: a failure, and no file left in the cache
		ServerSocket cut = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		// This is a one-shot loopback server. It reads the request, promises 88 bytes, sends 40,
		// waits, and then closes with linger 0 so the client sees a reset rather than a normal
		// end.
		new Thread(() -> {
			try (Socket s = cut.accept()) {
				s.getInputStream().read(new byte[4096]);
				s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 88\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
				s.getOutputStream().write(Files.readAllBytes(new File("stubs/server/media/thumb_1.png").toPath()), 0, 40);
				Thread.sleep(200);
				s.setSoLinger(true, 0);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}).start();
		String halfUrl = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + cut.getLocalPort() + "/half.png";
		CacheProcessImageView half = new CacheProcessImageView(context);
		half.setImage(halfUrl);
		waitUntil("the failure", () -> spinner(half) == View.GONE);
		cut.close();
		// A truncated download must leave no partial file at the url's cache path.
		assertFalse(new File(StringUtils.getAFFilePath(halfUrl)).exists());

		final String url = TestApp.server.root() + "/media/thumb_3.png";
		final List<String> heard = new ArrayList<String>();
		CacheProcessImageView cancelled = new CacheProcessImageView(context);
		cancelled.setImage(url);
		// A second listener on the same url. After cancelLoad it must hear only the cancel, with
		// no finish or fail even after 500 ms of idling.
		ImageDownloadManager.GetInstance().loadImage(new ImageDownloadListener() {
			public void onFinishDownload(String u, Bitmap bmp) {
				heard.add("finish " + u);
			}

			public void onFailDownload(String u) {
				heard.add("fail " + u);
			}

			public void onCanceledDownload(String u) {
				heard.add("cancel " + u);
			}
		}, url);
		ImageDownloadManager.GetInstance().cancelLoad(url);
		// Cancelling hides the spinner at once, without waiting for the download thread.
		assertEquals(View.GONE, spinner(cancelled));
		idle(500);
		assertEquals(Arrays.asList("cancel " + url), heard);
		// The cancelled view never receives a bitmap.
		assertNull(cancelled.getBitmap());
	}
}

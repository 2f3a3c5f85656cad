/*
 * Builds test pictures in code and drives the screens that show them. The pictures are served or
 * written as PNG. The screens are: the viewer that a web page's BraroZaUi call starts, the crop
 * screen that NormalActivity opens for camera and album results, the forum upload path, and the
 * picture-code dialog. Because each picture's left half is red and its right half blue, the colour
 * at known pixels shows where the picture ended up after a rotate, zoom or crop. Downloads are
 * awaited with waitFor, and held checks that no source file is left open.
 */
package com.braroza.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import com.braroza.GlobalData;
import com.braroza.R;
import com.braroza.data.BraroZaData;
import com.braroza.utils.ImageRequest;
import com.braroza.utils.ui.CropView;
import com.braroza.utils.ui.MyScrollLayout;
import com.braroza.utils.ui.OnSecurityClickListener;
import com.braroza.utils.ui.ScaleView;
import com.braroza.utils.ui.SecurityDialog;
import com.braroza.webview.KLWebView;
import com.braroza.webview.ui.NormalActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import support.AppTest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Image viewer, crop screen and picture-code dialog (real drawing, so pixels can be read). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageScreensTest extends AppTest {

	/** w x h, left half red, right half blue */
	private static Bitmap picture(int w, int h) {
		Bitmap pic = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(pic);
		c.drawColor(0xffff0000);
		// Clipping to the right half makes the second drawColor paint blue only there, over the
		// red fill.
		c.clipRect(w / 2, 0, w, h);
		c.drawColor(0xff0000ff);
		return pic;
	}

	private static byte[] png(int w, int h) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so after decoding the checked pixels are still pure red or pure blue.
		picture(w, h).compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** The page asks BraroZaUi.startBigImgActivity; the intent it starts opens the viewer. */
	private static ImageScaleActivity openViewer(String json) {
		Activity page = Robolectric.buildActivity(Activity.class).setup().get();
		// exec takes the namespace, the method, callback id 1 and a JSON array whose single
		// element is the gallery description.
		new KLWebView(page, null).exec("BraroZaUi", "startBigImgActivity", 1, new JSONArray().put(json).toString());
		// The viewer is built from the intent the page started, so it gets the same extras as in
		// the app.
		return Robolectric.buildActivity(ImageScaleActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
	}

	private static RectF shown(ScaleView page) {
		// Maps the bitmap's bounds through the view's matrix, giving where the picture lands on
		// screen.
		RectF r = new RectF(0, 0, page.getBitmapWidth(), page.getBitmapHeight());
		page.getMatrix().mapRect(r);
		return r;
	}

	/** down at the first x, moves, up at the last */
	private static void touch(View v, float... xs) {
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < xs.length; i++) {
			// A two-point call gives a down and then an up, with no move; the events are 20 ms
			// apart.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// y stays at 100 throughout; the arguments are downTime, eventTime, action, x, y and
			// metaState.
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, xs[i], 100, 0));
		}
	}

	@Test
	public void imageViewerPagesPointsMenuAndTransforms() throws Exception {
		String a = server.addFile("img/a.png", png(160, 120));
		String b = server.addFile("img/b.png", png(100, 400));
		// the page counts from 1
		ImageScaleActivity viewer = openViewer("{\"index\":2,\"list\":[{\"normal\":\"" + a + "\"},{\"normal\":\"" + b + "\"}]}");
		MyScrollLayout pages = viewer.findViewById(R.id.ml_ScrollLayout);
		ViewGroup points = viewer.findViewById(R.id.ll_point_layout);
		assertEquals(2, pages.getChildCount());
		assertEquals(2, points.getChildCount());
		ScaleView first = (ScaleView) pages.getChildAt(0), second = (ScaleView) pages.getChildAt(1);
		waitFor(() -> second.isShow());
		int w = pages.getWidth(), h = viewer.getResources().getDisplayMetrics().heightPixels;
		// opens on the second page, its point selected; the tall image fills the screen height
		assertEquals(w, pages.getScrollX());
		assertFalse(points.getChildAt(1).isEnabled());
		assertTrue(points.getChildAt(0).isEnabled());
		// The 100x400 picture is taller than the screen is wide relative to its height, so its
		// shown height equals the screen height within one pixel.
		assertEquals(h, shown(second).height(), 1);

		// swipe to the first page: it is downloaded, fitted to the width, and its point selected
		touch(pages, 100, 200, 300);
		waitFor(() -> first.isShow());
		// One second of looper time lets the scroll animation run; computeScroll then applies the
		// final position.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		pages.computeScroll();
		assertEquals(0, pages.getScrollX());
		assertFalse(points.getChildAt(0).isEnabled());
		assertTrue(points.getChildAt(1).isEnabled());
		// Fitted to the page width w, which is 320 as the 40-to-280 box after rotation shows, the
		// 160x120 picture is scaled by 2 to 240 high and centred vertically, so its top is (h −
		// 240) / 2.
		RectF fitted = new RectF(0, (h - 240) / 2f, w, (h + 240) / 2f);
		assertEquals(fitted, shown(first));
		// Neither downloaded file is left open once its picture is shown.
		assertFalse(held(ImageRequest.getFileName(a)));
		assertFalse(held(ImageRequest.getFileName(b)));

		View menu = viewer.findViewById(R.id.braroza_id_ll_image_scale_menu);
		View top = viewer.findViewById(R.id.braroza_id_in_top_bar);
		// A tap, with down and up at the same x, shows the menu and top bar and hides the page
		// points; a second tap reverses this.
		touch(pages, 100, 100);
		assertEquals(View.VISIBLE, menu.getVisibility());
		assertEquals(View.VISIBLE, top.getVisibility());
		assertEquals(View.GONE, points.getVisibility());
		viewer.findViewById(R.id.braroza_id_ib_image_scale_rotate).performClick();
		// A quarter turn keeps the scale of 2, giving a box 240 wide and 320 high centred in the
		// width of 320, so its left edge is (320 − 240) / 2 = 40.
		assertEquals(new RectF(40, h / 2f - 160, 280, h / 2f + 160), shown(first));
		viewer.findViewById(R.id.braroza_id_ib_image_scale_big).performClick();
		// Zooming in takes the height from 320 to 400, a factor of 1.25; zooming out brings it
		// back to 320.
		assertEquals(400, shown(first).height(), 0.01);
		viewer.findViewById(R.id.braroza_id_ib_image_scale_small).performClick();
		assertEquals(320, shown(first).height(), 0.01);
		touch(pages, 100, 100);
		assertEquals(View.GONE, menu.getVisibility());
		assertEquals(View.GONE, top.getVisibility());
		assertEquals(View.VISIBLE, points.getVisibility());

		// a new picture is fitted afresh, also on a destroyed page
		first.setBitmap(picture(160, 120));
		assertEquals(fitted, shown(first));
		first.onDestroy();
		first.setBitmap(picture(160, 120));
		// After onDestroy, a new bitmap still comes out fitted the same way once the view is
		// drawn.
		first.draw(new Canvas(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)));
		assertEquals(fitted, shown(first));
	}

	@Test
	public void failedImageDownloadShowsTheTip() throws Exception {
		// No file exists behind this URL, so the viewer reports the failed download with a toast.
		ImageScaleActivity viewer = openViewer("{\"list\":[{\"normal\":\"http://files.api.gamesvc.example/none.png\"}]}");
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(viewer.getString(R.string.image_scale_download_error), ShadowToast.getTextOfLatestToast());
	}

	private static NormalActivity webPage() {
		// Opens NormalActivity on the user-guide page; its activity results are fed in by the
		// tests below.
		return Robolectric.buildActivity(NormalActivity.class, new Intent().putExtra("page", "user-guide")).setup().get();
	}

	/** The screen NormalActivity opens for the picked (or taken) picture. */
	private static SelectImageActivity cropScreen(NormalActivity page, int request, Intent picked) {
		// Feeding the pick or capture result to the page makes it start the crop screen for a
		// result; the screen is then built from that intent.
		shadowOf(page).callOnActivityResult(request, Activity.RESULT_OK, picked);
		Intent crop = shadowOf(page).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(SelectImageActivity.class, crop).setup().get();
	}

	private static int color(View v) {
		// Reads the top-left pixel of the drawable the background currently uses, so the colour
		// shows which state an icon is in.
		return ((BitmapDrawable) v.getBackground().getCurrent()).getBitmap().getPixel(0, 0);
	}

	@Test
	public void cameraPictureIsCroppedAndUploaded() throws Exception {
		// The camera result carries no intent, so the page reads the picture from this file in the
		// download directory.
		try (FileOutputStream out = new FileOutputStream(GlobalData.getDownloadDir() + "tmep.jpg")) {
			out.write(png(400, 300));
		}
		NormalActivity page = webPage();
		SelectImageActivity select = cropScreen(page, NormalActivity.SELECT_IMAGE_CAMERA, null);
		CropView cv = select.findViewById(R.id.cv_test);
		View rotate = select.findViewById(R.id.btn_rotate), free = select.findViewById(R.id.ib_free_rotate);
		// The crop is square; red at the left edge and blue at the right show the 400x300 picture
		// is not yet rotated.
		Bitmap crop = cv.getCropBitmap(select);
		int side = crop.getWidth();
		assertEquals(side, crop.getHeight());
		assertEquals(0xffff0000, crop.getPixel(1, side / 2));
		assertEquals(0xff0000ff, crop.getPixel(side - 2, side / 2));

		// One rotate puts red at the top and blue at the bottom, a quarter turn clockwise.
		rotate.performClick();
		crop = cv.getCropBitmap(select);
		assertEquals(0xffff0000, crop.getPixel(side / 2, 1));
		assertEquals(0xff0000ff, crop.getPixel(side / 2, side - 2));
		// Zooming out leaves the crop's corner transparent, outside the picture; zooming back in
		// covers the corner again.
		select.findViewById(R.id.btn_small).performClick();
		assertEquals(0, Color.alpha(cv.getCropBitmap(select).getPixel(0, 0)));
		select.findViewById(R.id.btn_big).performClick();
		assertEquals(255, Color.alpha(cv.getCropBitmap(select).getPixel(0, 0)));

		// free rotation turns a little step; both icons switch
		free.performClick();
		assertEquals(0xFF43A047, color(free));
		assertEquals(0xFF3F51B5, color(rotate));
		// In free mode the rotate button turns the picture only a small step, which also leaves
		// the corner uncovered.
		rotate.performClick();
		assertEquals(0, Color.alpha(cv.getCropBitmap(select).getPixel(0, 0)));
		free.performClick();
		assertEquals(0xFF9E9E9E, color(free));
		assertEquals(0xFF00BCD4, color(rotate));

		// The edit button saves the crop as a square JPEG named avatar.jpg and finishes with
		// RESULT_OK and that path.
		select.findViewById(R.id.edit_btn).performClick();
		ShadowActivity done = shadowOf(select);
		assertTrue(select.isFinishing());
		assertEquals(Activity.RESULT_OK, done.getResultCode());
		String path = done.getResultIntent().getStringExtra("image_path");
		assertEquals(GlobalData.getDownloadDir() + "avatar.jpg", path);
		BitmapFactory.Options opts = new BitmapFactory.Options();
		try (FileInputStream in = new FileInputStream(path)) {
			BitmapFactory.decodeStream(in, null, opts);
		}
		assertEquals("image/jpeg", opts.outMimeType);
		assertEquals(side, opts.outWidth);
		assertEquals(side, opts.outHeight);
		// Passing the crop result back to the page makes it answer the web page through
		// gc.onSuccess.
		shadowOf(page).callOnActivityResult(NormalActivity.SELECT_IMAGE_REQUEST, done.getResultCode(), done.getResultIntent());
		assertTrue(shadowOf((WebView) page.findViewById(R.id.braroza_webview)).getLastLoadedUrl().startsWith("javascript:gc.onSuccess('"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.LEGACY) // the native decodeFile needs java.io opened to Robolectric
	public void forumPictureIsScaledWithoutHoldingTheFile() throws Exception {
		File file = new File(GlobalData.getCacheDir(), "forum.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// A large 960x1600 picture, which the page scales before passing it on to the web
			// page.
			out.write(png(960, 1600));
		}
		NormalActivity page = webPage();
		shadowOf(page).callOnActivityResult(NormalActivity.SELECT_IMAGE_FORUM, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		assertTrue(shadowOf((WebView) page.findViewById(R.id.braroza_webview)).getLastLoadedUrl().startsWith("javascript:gc.onSuccess('"));
		// The source file must be closed once it has been read.
		assertFalse(held(file.getPath()));
	}

	@Test
	public void albumPictureBackKeyAndConfirm() throws Exception {
		File file = new File(GlobalData.getCacheDir(), "pick.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(png(300, 300));
		}
		SelectImageActivity select = cropScreen(webPage(), NormalActivity.SELECT_IMAGE_ALBUM, new Intent().setData(Uri.fromFile(file)));
		CropView cv = select.findViewById(R.id.cv_test);
		// The top-left pixel of the 300x300 picture comes from its red left half.
		assertEquals(0xffff0000, cv.getCropBitmap(select).getPixel(1, 1));

		// the top bar's back asks first
		select.findViewById(R.id.back_btn).performClick();
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(select.getString(R.string.select_image_confirm), shadowOf(confirm).getMessage().toString());
		// The negative answer closes the dialog and keeps the crop screen open.
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(confirm.isShowing());
		assertFalse(select.isFinishing());

		// the back key picks again, and the new picture replaces the old
		select.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The back key does not close the screen; it starts an ACTION_PICK for a new picture.
		ShadowActivity.IntentForResult album = shadowOf(select).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, album.intent.getAction());
		Bitmap blue = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		blue.eraseColor(0xff0000ff);
		try (FileOutputStream out = new FileOutputStream(file)) {
			blue.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The result for that pick loads the all-blue picture into the same crop view.
		shadowOf(select).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		assertEquals(0xff0000ff, cv.getCropBitmap(select).getPixel(1, 1));
		assertFalse(select.isFinishing());

		select.findViewById(R.id.back_btn).performClick();
		// Confirming the back dialog finishes the screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(select.isFinishing());
	}

	@Test
	public void pictureCodeDialog() throws Exception {
		BraroZaData.setToken("tok1");
		// Makes the server ask for the picture code 1234.
		server.requirePictureCode("1234");
		List<String> calls = new ArrayList<String>();
		SecurityDialog dialog = new SecurityDialog(new OnSecurityClickListener() {
			@Override
			public void onSecurityClick(DialogInterface v, int taskId, String code) {
				calls.add("code " + code);
			}

			@Override
			public void onCancel(DialogInterface v, int taskId) {
				calls.add("cancel");
			}
		});
		dialog.show();
		ImageView picture = dialog.findViewById(R.id.braroza_id_iv_security_code_img);
		// The picture arrives from the server, and the first vcode.php request carries the stored
		// token.
		waitFor(() -> picture.getDrawable() != null);
		assertEquals("tok1", server.received("vcode.php").get(0).get("token"));
		// the stand-in draws 4 digits 68 px wide
		assertEquals(68, ((android.graphics.drawable.BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
		// Tapping the picture fetches a new one; the two requests must differ in rd.
		picture.performClick();
		waitFor(() -> server.received("vcode.php").size() == 2);
		assertNotEquals(server.received("vcode.php").get(0).get("rd"), server.received("vcode.php").get(1).get("rd"));

		((EditText) dialog.findViewById(R.id.braroza_id_iv_security_code_edit)).setText("1234");
		// OK passes the typed code to onSecurityClick; cancel calls onCancel and closes the
		// dialog.
		dialog.findViewById(R.id.braroza_id_btn_security_code_ok).performClick();
		dialog.findViewById(R.id.braroza_id_btn_security_code_cancle).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("code 1234", "cancel"), calls);
		assertFalse(dialog.isShowing());
		dialog.show();
		// Pressing back on a shown dialog also reaches onCancel.
		dialog.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("code 1234", "cancel", "cancel"), calls);
	}
}

/*
 * Exercises three game-frame helpers inside Robolectric activities: WebPageLoader laying web views
 * over the game, HeadPortraitSelector choosing a picture from the album or the camera, and
 * ImageHelper looking for an image in the extracted files before the assets. Each test builds its
 * own activity and drives it through shadows, using the started intents, the results handed back,
 * popups and toasts. Each test then checks both what the helper changed on screen and what it
 * reported to its listener. Selector results travel only through the game activity's
 * onActivityResult, so each result must answer an intent the game actually started.
 */
package com.fenmelia.gameframe;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.calvemex.pay.PayManagement;
import com.priratix.mahjong.mahjong;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.List;

import support.AppTest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Extends AppTest, so every test runs against a new local server that the HTTP proxy properties
 * point at.
 */
public class GameFrameHelpersTest extends AppTest {

	@Test
	public void webPagesOverTheGame() throws Exception {
		// setup() runs create, start and resume, so the game's content view is fully built before
		// the loader attaches to it.
		Activity game = Robolectric.buildActivity(mahjong.class).setup().get();
		WebPageLoader loader = new WebPageLoader(game);
		ViewGroup content = game.findViewById(android.R.id.content);
		// The test expects WebPageLoader's constructor to have added its NewViewGroup as the
		// content view's last child; if anything is added after it, this cast picks the wrong
		// view.
		NewViewGroup group = (NewViewGroup) content.getChildAt(content.getChildCount() - 1);

		// No view is mapped to this URL yet, so one is created, put in m_urlWebViewMap under that
		// URL and loaded, whatever the second argument is.
		loader.loadWebPageWithUrl("http://a.example/1", false);
		MyWebView first = loader.m_urlWebViewMap.get("http://a.example/1");
		assertSame(first, group.getChildAt(0));
		assertEquals("http://a.example/1", shadowOf(first).getLastLoadedUrl());
		assertFalse(first.getSettings().supportZoom());
		// the page calls the game as wst; Android hands it only the marked methods
		assertSame(game, shadowOf(first).getJavascriptInterface("wst"));
		for (String method : new String[] { "GetAppID", "GetShareGameName" }) {
			// getMethod sees only public methods, so a renamed or non-public method fails with
			// NoSuchMethodException rather than with this assertion.
			assertTrue(method, mahjong.class.getMethod(method).isAnnotationPresent(JavascriptInterface.class));
		}
		// a link on the game's host opens in the view, one to another site in the browser
		WebViewClient client = shadowOf(first).getWebViewClient();
		// Earlier starts are dropped so that getNextStartedActivity below returns the one the
		// off-site link caused.
		shadowOf(game).clearNextStartedActivities();
		// Both calls return true, so the WebView loads neither URL itself; the client either loads
		// it into the view or starts another activity for it.
		assertTrue(client.shouldOverrideUrlLoading(first, "http://a.example/3"));
		assertTrue(client.shouldOverrideUrlLoading(first, "http://b.example/x"));
		assertEquals("http://a.example/3", shadowOf(first).getLastLoadedUrl());
		assertEquals(Uri.parse("http://b.example/x"), shadowOf(game).getNextStartedActivity().getData());
		// A second URL gets its own view, which replaces the first as the group's only child; the
		// first view stays in the map for reuse.
		loader.loadWebPageWithUrl("http://a.example/2", false);
		assertEquals(1, group.getChildCount());
		assertSame(loader.m_urlWebViewMap.get("http://a.example/2"), group.getChildAt(0));

		// back to the first page's own view; loaded again only when asked
		first.loadUrl("http://a.example/elsewhere");
		// With false, the mapped view is only shown again, so its last URL stays "elsewhere"; with
		// true (below) it reloads the requested URL.
		loader.loadWebPageWithUrl("http://a.example/1", false);
		assertSame(first, group.getChildAt(0));
		assertEquals("http://a.example/elsewhere", shadowOf(first).getLastLoadedUrl());
		loader.loadWebPageWithUrl("http://a.example/1", true);
		assertEquals("http://a.example/1", shadowOf(first).getLastLoadedUrl());

		// WebPageLayoutParam is an inner class, so it is created through the loader instance.
		WebPageLoader.WebPageLayoutParam p = loader.new WebPageLayoutParam();
		p.m_webViewPosX = 10;
		p.m_webViewPosY = 20;
		p.m_webViewWidth = 200;
		p.m_webViewHeight = 150;
		p.m_measuredWidth = 180;
		p.m_measuredHeight = 120;
		p.m_webViewLeftMergin = 1;
		p.m_webViewTopMergin = 2;
		p.m_webViewRightMergin = 3;
		p.m_webViewBottomMergin = 4;
		loader.setWebPageLayout(p);
		// The group ends up measured at 180×120, which is neither the 200×150 layout size nor the
		// 320×470 spec. The measured sizes in the parameter therefore override normal measuring,
		// while width and height go into the layout params.
		content.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
		assertEquals(10, group.getX(), 0);
		assertEquals(20, group.getY(), 0);
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) group.getLayoutParams();
		assertEquals(200, lp.width);
		assertEquals(150, lp.height);
		assertEquals(180, group.getMeasuredWidth());
		assertEquals(120, group.getMeasuredHeight());
		assertEquals(1, lp.leftMargin);
		assertEquals(2, lp.topMargin);
		assertEquals(3, lp.rightMargin);
		assertEquals(4, lp.bottomMargin);

		// Hiding gives INVISIBLE, not GONE, so the group keeps its place in the layout while
		// hidden.
		loader.setWebPageVisible(false);
		assertEquals(View.INVISIBLE, group.getVisibility());
		loader.setWebPageVisible(true);
		assertEquals(View.VISIBLE, group.getVisibility());
	}

	/**
	 * Only the first two bytes are compared, against the JPEG start marker FF D8. A PNG saved
	 * under the same path would decode but fail here, and a file shorter than two bytes is padded
	 * with zeros and fails too.
	 */
	private static Bitmap jpeg(String path) throws Exception {
		byte[] head = Arrays.copyOf(Files.readAllBytes(Paths.get(path)), 2);
		assertArrayEquals(new byte[] { (byte) 0xFF, (byte) 0xD8 }, head);
		return BitmapFactory.decodeFile(path);
	}

	/** The host's media store, which the camera intent's file goes through: the file stays as it is. */
	public static class MediaStand extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			// Returning true marks the provider as created; its query, insert, delete and update
			// calls do nothing and return null or 0.
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String s, String[] a) {
			return 0;
		}
	}

	@Test
	public void headPortraitFromAlbumAndCamera() throws Exception {
		// With storage mounted the selector goes ahead; headPortraitNeedsTheSdCard checks the
		// removed case.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers MediaStand under the media store's authority, so the selector's calls to that
		// authority reach MediaStand's call method.
		Robolectric.setupContentProvider(MediaStand.class, MediaStore.AUTHORITY);
		mahjong game = Robolectric.buildActivity(mahjong.class).setup().get();
		HeadPortraitSelector selector = new HeadPortraitSelector(game);
		// The listener records in order. Index 0 is the album pick, 1 the camera photo, 2 and 3
		// the two cancels, and 4 onward anything that reached the pay management.
		List<String> got = new ArrayList<String>();
		selector.setSelectorOperationListener(new HeadPortraitSelector.SelectorOperationListener() {
			@Override
			public void onSelected(String filePath) {
				got.add(filePath);
			}

			@Override
			public void onCancled() {
				got.add("cancel");
			}
		});

		selector.popupSelectorWindow(10, 20);
		// The popup is fetched as the application's latest one, because popupSelectorWindow does
		// not return it.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ListView list = popup.getContentView().findViewById(R.id.lv_dialog);
		assertEquals("从图库选取", list.getAdapter().getItem(0));
		// Item 0 leads to ACTION_GET_CONTENT below, and clicking it dismisses the popup.
		list.performItemClick(null, 0, 0);
		assertFalse(popup.isShowing());
		// Intents started for other request codes are skipped and lost.
		Intent album = startedForResult(game, HeadPortraitSelector.IMAGE_REQUEST_CODE);
		assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
		// outputX of 300 matches the 300-px picture returned below.
		assertEquals(300, album.getIntExtra("outputX", 0));
		Bitmap picked = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		// the result comes back to the game activity, which hands it to its selector
		shadowOf(game).receiveResult(album, Activity.RESULT_OK, new Intent().putExtra("data", picked));
		assertEquals(HeadPortraitSelector.getImageUri().getPath(), got.get(0));
		assertEquals(300, jpeg(got.get(0)).getWidth());

		// the camera writes a large photo; its centre is cut to 300 px
		selector.popupSelectorWindow(10, 20);
		popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((ListView) popup.getContentView().findViewById(R.id.lv_dialog)).performItemClick(null, 1, 1);
		Intent camera = startedForResult(game, HeadPortraitSelector.CAMERA_REQUEST_CODE);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// The test plays the camera by writing an 800×600 JPEG to that file.
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The camera's result carries no data intent, so the selector must read the photo back
		// from the EXTRA_OUTPUT file and overwrite it with the 300×300 crop.
		shadowOf(game).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals(photo.getPath(), got.get(1));
		Bitmap saved = jpeg(photo.getPath());
		assertEquals(300, saved.getWidth());
		assertEquals(300, saved.getHeight());

		// a pick left without a picture is a cancel
		shadowOf(game).receiveResult(album, Activity.RESULT_CANCELED, null);
		shadowOf(game).receiveResult(camera, Activity.RESULT_CANCELED, null);
		assertEquals(List.of("cancel", "cancel"), got.subList(2, 4));

		// a pay flow's result goes on to the pay management, not to the selector
		Field pay = mahjong.class.getDeclaredField("payManagement");
		pay.setAccessible(true);
		pay.set(game, new PayManagement() {
			@Override
			public void onActivityResult(int requestCode, int resultCode, Intent intent) {
				got.add("pay " + requestCode);
			}
		});
		// The game passes request code 10001 to payManagement; subList(4, size) also shows that
		// the selector's listener got nothing more.
		game.onActivityResult(10001, Activity.RESULT_OK, null);
		assertEquals(List.of("pay 10001"), got.subList(4, got.size()));
	}

	/** The intent the game started for this request code. */
	private static Intent startedForResult(Activity game, int requestCode) {
		// Started-for-result intents are consumed until one matches. If the queue runs out,
		// getNextStartedActivityForResult returns null and the loop throws NullPointerException
		// instead of failing an assertion.
		ShadowActivity.IntentForResult started;
		do {
			started = shadowOf(game).getNextStartedActivityForResult();
		} while (started.requestCode != requestCode);
		return started.intent;
	}

	@Test
	public void headPortraitNeedsTheSdCard() {
		// With the card removed, selectPictureFromLibrarys starts nothing and only shows the
		// toast. A plain Activity is enough here because no result ever comes back.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		new HeadPortraitSelector(game).selectPictureFromLibrarys();
		assertNull(shadowOf(game).getNextStartedActivity());
		assertEquals("请插入sd卡", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void imageFromTheExtractedFilesFirstThenTheAssets() throws Exception {
		// GameFrame's setup is expected to leave PathHelper.GetAssetsPath pointing under this
		// app's data directory.
		Activity game = Robolectric.buildActivity(GameFrame.class).setup().get();
		// bg_blue.jpg is 64 px in the assets
		assertEquals(64, ImageHelper.getImage(game, "bg_blue.jpg").getWidth());
		// The file name is appended directly, so GetAssetsPath must end with a separator; the next
		// line expects dataDir/datas/assets/.
		File extracted = new File(PathHelper.GetAssetsPath() + "bg_blue.jpg");
		assertEquals(new File(game.getApplicationInfo().dataDir, "datas/assets/bg_blue.jpg"), extracted);
		extracted.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(extracted)) {
			// A 20×10 PNG is written under the .jpg name. Decoding goes by content, so a width of
			// 20 shows that the extracted file now wins over the 64-px asset.
			Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		assertEquals(20, ImageHelper.getImage(game, "bg_blue.jpg").getWidth());
		// A name found in neither the extracted files nor the assets gives null.
		assertNull(ImageHelper.getImage(game, "none.png"));
	}
}

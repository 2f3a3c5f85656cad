/*
 * Follows the app's start path in Robolectric. Each activity is built from the intent the previous
 * one started, background work gets time to finish, and the visible views are printed, up to five
 * screens.
 */
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.priratix.mahjong.Launcher;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import support.AppTest;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: launches Launcher from its MAIN intent as Android does, with the
 * native and server stand-ins, and prints each screen that comes up and what it shows.
 */
public class AppStart extends AppTest {

	@Test
	public void start() throws Exception {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(RuntimeEnvironment.getApplication(), Launcher.class.getName());
		// Stops after five screens, or when a screen starts no further activity.
		for (int i = 0; i < 5 && intent != null; i++) {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			// setup drives create, start, resume and visible, as the system does for a launch.
			Activity activity = Robolectric.buildActivity(type, intent).setup().get();
			waitFor(() -> true);
			// A fixed pause lets background threads such as network replies finish before the
			// screen is printed.
			Thread.sleep(3000);
			waitFor(() -> true);
			System.out.println("== screen: " + type.getName() + (activity.isFinishing() ? " (finished)" : ""));
			print(activity.getWindow().getDecorView(), "  ");
			// Only the next started activity is followed; getNextStartedActivity also takes it off
			// the queue.
			intent = shadowOf(activity).getNextStartedActivity();
		}
	}

	private static void print(View view, String indent) {
		String what = null;
		if (view instanceof WebView) {
			what = "web page " + shadowOf((WebView) view).getLastLoadedUrl()
					+ (view.getVisibility() == View.VISIBLE ? "" : " (hidden until the page is ready)");
		} else if (view.getVisibility() != View.VISIBLE) {
			// A hidden view that is not a WebView is skipped together with its whole subtree,
			// while a WebView is listed even when hidden.
			return;
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			what = "text \"" + ((TextView) view).getText() + "\"";
		} else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
			what = "picture";
		} else if (view.getBackground() != null) {
			what = "background";
		}
		// Views that match none of these, such as an empty TextView without a background, are not
		// printed, but their children still are.
		if (what != null) {
			System.out.println(indent + view.getClass().getSimpleName() + ": " + what);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				// Children keep the parent's indent, so the output is flat.
				print(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}
}

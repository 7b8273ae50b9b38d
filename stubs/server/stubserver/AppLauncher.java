/*
 * Host launcher, not a test: it does the host's part only. It starts the server stand-in, builds
 * IntroAct under Robolectric, advances the main looper past the intro's 3 s, follows the started
 * MainTabAct and prints what its screen shows. Run it with the README's start command.
 */
package stubserver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import bsg.lhm.tkr.kyv.act.IntroAct;
import bsg.lhm.tkr.kyv.act.MainTabAct;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
	@Test
	public void start() throws Exception {
		StubServer.start();
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(3000, 0));

		Activity intro = Robolectric.buildActivity(IntroAct.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		Activity main = Robolectric.buildActivity(MainTabAct.class, shadowOf(intro).getNextStartedActivity()).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		System.out.println("== " + main.getClass().getSimpleName() + " ==");
		print(main.getWindow().getDecorView());
	}

	static void print(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView)
			System.out.println(view.getClass().getSimpleName() + ": " + ((TextView) view).getText()
					+ (((TextView) view).getHint() != null ? "[" + ((TextView) view).getHint() + "]" : ""));
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}

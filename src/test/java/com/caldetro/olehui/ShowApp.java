/*
 * A runnable demo rather than a check: it reuses or starts a StubServer on the fixed port 8090,
 * opens the launcher, then follows its tv_home and tv_account clicks to Home and the login screen,
 * and saves each as a PNG. A server started here is stopped at the end; one that was already
 * running is left alone.
 */
package com.caldetro.olehui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.net.Socket;

import stubserver.StubServer;

/**
 * The README's start command: Robolectric hosts the app, which talks to the stand-in server on
 * 127.0.0.1:8090 (started here when nothing answers there). It opens the launcher and Home and
 * writes what shows to target/screens/*.png. It asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShowApp {

	@Test
	public void run() throws Exception {
		StubServer server = null;
		// The probe is only a connection attempt, closed at once; success means a server already
		// listens there.
		try (Socket probe = new Socket("127.0.0.1", 8090)) {
			System.out.println("using the server already on 127.0.0.1:8090");
		} catch (Exception notRunning) {
			// Any failure to connect counts as nothing listening, so a server is started on 8090
			// and stopped at the end.
			server = StubServer.start(8090);
		}
		MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
		shot(launcher, "launcher");
		launcher.findViewById(R.id.tv_home).performClick();
		Intent home = shadowOf(launcher).getNextStartedActivity();
		// Robolectric does not open started screens itself, so each intent is built into its
		// activity here.
		shot(Robolectric.buildActivity(HomeActivity.class, home).setup().get(), "home");
		launcher.findViewById(R.id.tv_account).performClick();
		Intent login = shadowOf(launcher).getNextStartedActivity();
		shot(Robolectric.buildActivity(LoginActivity.class, login).setup().get(), "login");
		if (server != null) {
			server.stop();
		}
	}

	/** Lets the screen's requests and images arrive, then draws its window into a PNG. */
	private static void shot(Activity screen, String name) throws Exception {
		// 100 rounds of idling with 30 ms sleeps, about 3 s, give requests and images time to
		// arrive before drawing.
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(30);
		}
		View root = screen.getWindow().getDecorView();
		// The window is measured and laid out at exactly 480 × 800 by hand, so it matches the
		// bitmap it is drawn into.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + name + ".png");
		// Creates target/screens when it is missing, so the write below can succeed.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality argument of 100 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("wrote " + file);
	}
}

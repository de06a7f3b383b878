package com.brinofen.sinldo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.brinofen.sinldo.stub.StubServer;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start (README): the host's part only. The backend stand-in comes up, Robolectric has created
 * CASApplication from the manifest, and the manifest's launcher activity is started; each screen that
 * the app then opens is started in turn, named, and saved as a picture under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		StubServer.start();
		Application app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Started twice, as a person would: the first start shows the guide; the second, the first screen after it.
		int screen = 0;
		for (int run = 1; run <= 2; run++) {
			Intent intent = launcher;
			Activity activity = null;
			while (intent != null && screen < 8) {
				activity = launch(intent);
				ShadowLooper.idleMainLooper();
				show(activity, ++screen);
				intent = shadowOf(activity).getNextStartedActivity();
			}
			activity.finish();
		}
	}

	private static void show(Activity activity, int screen) throws Exception {
		String name = activity.getClass().getSimpleName();
		if (activity.isFinishing()) {
			System.out.println("[start] screen " + screen + ": " + name + " (finished at once)");
			return;
		}
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		String file = "target/start-" + screen + "-" + name + ".png";
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("[start] screen " + screen + ": " + name + " (" + file + ")");
	}

	@SuppressWarnings("unchecked")
	private static Activity launch(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}

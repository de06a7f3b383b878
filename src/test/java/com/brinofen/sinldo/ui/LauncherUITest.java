package com.brinofen.sinldo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;

import com.brinofen.sinldo.ui.account.WelcomeSelectView;
import com.brinofen.sinldo.ui.plugin.whatsnew.WhatsNewUI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LauncherUITest {

	@Test
	public void firstStartShowsTheGuideThenTheWelcomeChoice() {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(LauncherUI.class.getName(), launch.getComponent().getClassName());

		LauncherUI first = Robolectric.buildActivity(LauncherUI.class, launch).setup().get();
		assertTrue(first.isFinishing());
		assertEquals(WhatsNewUI.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());

		LauncherUI second = Robolectric.buildActivity(LauncherUI.class, launch).setup().get();
		ViewGroup content = (ViewGroup) second.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof WelcomeSelectView);
	}
}

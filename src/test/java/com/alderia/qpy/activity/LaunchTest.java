/*
 * Runs two launches in one test. The first goes from the splash screen through the guide and its
 * intro page to sign-in. The second starts after the first and goes straight from splash to
 * sign-in.
 */
package com.alderia.qpy.activity;

import static org.junit.Assert.assertTrue;

import com.alderia.qpy.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void firstRunGoesThroughTheGuideToSignInAndTheNextSkipsIt() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertTrue(Host.texts(splash.getWindow().getDecorView()).contains("汽配商家"));
		Host.until(splash::isFinishing);
		GuideActivity guide = Host.next();
		IntroductActivity introduct = Host.next();
		Host.until(introduct::isFinishing);
		// The guide is checked as finishing only after the intro's result is handed back to it by
		// hand.
		Host.result(guide, introduct);
		assertTrue(guide.isFinishing());
		assertTrue(Host.next() instanceof StartActivity);

		splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Host.until(splash::isFinishing);
		assertTrue(Host.next() instanceof StartActivity);
	}
}

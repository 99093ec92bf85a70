/*
 * Runs the app from SplashActivity screen by screen and keeps the started activities on a stack.
 * Each screen is printed with the texts that Host.texts finds, laid out and drawn at 480 by 800
 * pixels, and saved as a numbered PNG under target/screens. Between screens it steps the host
 * until Host.next yields a newly started activity. Finished activities are popped and passed, with
 * the one below them, to Host.result. The run stops when no new activity starts.
 */
package com.alderia.qpy.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.alderia.qpy.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The start: runs the app from SplashActivity on the Android host against the backend stand-in,
 * starts each activity that it asks for, and prints and saves each screen that it reaches.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void run() throws Exception {
		System.out.println("backend stand-in: " + Host.BACKEND.url());
		Deque<Activity> stack = new ArrayDeque<Activity>();
		Activity shown = Robolectric.buildActivity(SplashActivity.class).setup().get();
		stack.push(shown);
		for (int screen = 1; shown != null; screen++) {
			show(screen, shown);
			Activity next = null;
			// Each of up to 100 rounds steps the host, then checks for a started activity before
			// it checks for a finish, so a start wins when both happen in the same round.
			for (int i = 0; i < 100 && next == null; i++) {
				Host.until(() -> true);
				if (shadowOf(shown.getApplication()).peekNextStartedActivity() != null) {
					next = Host.next();
				} else if (shown.isFinishing() && stack.size() > 1) {
					stack.pop();
					Host.result(stack.peek(), shown);
					shown = stack.peek();
				}
			}
			if (next != null) {
				stack.push(next);
			}
			// If no round found a start, next is null and the run ends, even right after popping
			// back to an earlier activity, which is then not shown again.
			shown = next;
		}
	}

	private static void show(int screen, Activity activity) throws Exception {
		View root = activity.getWindow().getDecorView();
		System.out.println("== " + activity.getClass().getSimpleName() + ": " + Host.texts(root));
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The screen number comes first so that the files sort in visit order, e.g.
		// 1-SplashActivity.png.
		File file = new File("target/screens/" + screen + "-" + activity.getClass().getSimpleName() + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("   saved " + file);
	}
}

package com.talmevio.guesssound;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.talmevio.activity.Splash;

import gameserver.GameServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * The start command's host: runs the game in Robolectric as a TV would, outside the test run.
 * It plays only the host's part (surface, activity manager, audio output) and takes its steps
 * from the system property "steps", separated by spaces: left right up down center back,
 * touch:X,Y, click:VIEW_ID_NAME (of the open dialog), type:TEXT (into its EditText), wait:SECONDS.
 * After each step it writes target/host/step-NN.png and prints one line. With the system property
 * "keep" (a folder) the app's files and the server's state come from it and go back to it; with
 * "about" the server's login replies carry the URL of its about page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameHost {
	private final File mOut = new File("target/host");
	private final List<Activity> mActivities = new ArrayList<Activity>();
	GameServer mServer;
	MainActivity mMain;
	private int mToasts;
	private File mKeep;

	@Test
	public void run() throws Exception {
		mOut.mkdirs();
		PrintStream out = System.out;
		System.setErr(new PrintStream(new FileOutputStream(new File(mOut, "log.txt"))));
		String keep = System.getProperty("keep", "").trim();
		File files = RuntimeEnvironment.getApplication().getFilesDir();
		mKeep = keep.isEmpty() ? null : new File(keep);
		if (mKeep != null) {
			mKeep.mkdirs();
			copy(new File(mKeep, "files"), files);
		}
		launch();
		try {
			out.println(frame(0, "start"));
			String steps = System.getProperty("steps", "").trim();
			int n = 0;
			for (String step : steps.isEmpty() ? new String[0] : steps.split("\\s+")) {
				step(step);
				out.println(frame(++n, step));
			}
		} finally {
			mServer.stop();
			if (mKeep != null) {
				copy(files, new File(mKeep, "files"));
			}
		}
	}

	private static void copy(File from, File to) throws IOException {
		if (!from.isDirectory()) {
			return;
		}
		try (Stream<Path> paths = Files.walk(from.toPath())) {
			for (Path p : (Iterable<Path>) paths::iterator) {
				Path target = to.toPath().resolve(from.toPath().relativize(p).toString());
				if (Files.isDirectory(p)) {
					Files.createDirectories(target);
				} else {
					Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
	}

	/** Starts the stand-in server, then the app from its launcher activity up to the start scene. */
	void launch() {
		mServer = GameServer.start(mKeep == null ? null : new File(mKeep, "server.json"));
		if (!System.getProperty("about", "").isEmpty()) {
			mServer.setAbout(System.getProperty("protocol.server") + "/about.html");
		}
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		if (Settings.Secure.getString(resolver, Settings.Secure.ANDROID_ID) == null) {
			// the device's own id, so that each run deals the same levels
			Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, "5e7a11ce0f1d2b3c");
		}
		String path = RuntimeEnvironment.getApplication().getCacheDir() + "/temp.mp3";
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(3000, 0));
		mActivities.add(Robolectric.buildActivity(Splash.class).setup().get());
		settle(2);
		mMain.baseView.surfaceCreated(mMain.baseView.getHolder());
		settle(0);
	}

	GameDelegateImpl delegate() {
		return (GameDelegateImpl) mMain.mGameDelegate;
	}

	/** Paints one game frame, which also swaps in the scene the game asked for. */
	Bitmap paint() {
		DisplayMetrics m = mMain.getResources().getDisplayMetrics();
		Bitmap bmp = Bitmap.createBitmap(m.widthPixels, m.heightPixels, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		canvas.drawColor(Color.BLACK);
		delegate().onPaint(canvas);
		return bmp;
	}

	void step(String step) {
		String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
		Dialog dialog = openDialog();
		if (step.startsWith("touch:")) {
			String[] xy = arg.split(",");
			touch(MotionEvent.ACTION_DOWN, Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
			touch(MotionEvent.ACTION_UP, Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
		} else if (step.startsWith("click:")) {
			int id = mMain.getResources().getIdentifier(arg, "id", mMain.getPackageName());
			View v = dialog == null ? null : dialog.findViewById(id != 0 ? id
					: mMain.getResources().getIdentifier(arg, "id", "android"));
			if (v != null) {
				v.performClick();
			}
		} else if (step.startsWith("type:")) {
			EditText edit = dialog == null ? null : findEdit(dialog.getWindow().getDecorView());
			if (edit != null) {
				edit.setText(arg);
			}
		} else if (step.startsWith("wait:")) {
			settle(Integer.parseInt(arg));
			return;
		} else {
			int code = step.equals("left") ? KeyEvent.KEYCODE_DPAD_LEFT : step.equals("right") ? KeyEvent.KEYCODE_DPAD_RIGHT
					: step.equals("up") ? KeyEvent.KEYCODE_DPAD_UP : step.equals("down") ? KeyEvent.KEYCODE_DPAD_DOWN
					: step.equals("back") ? KeyEvent.KEYCODE_BACK : KeyEvent.KEYCODE_DPAD_CENTER;
			for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
				KeyEvent e = new KeyEvent(action, code);
				if (dialog != null) {
					dialog.dispatchKeyEvent(e);
				} else {
					mMain.dispatchKeyEvent(e);
				}
			}
		}
		settle(0);
	}

	private void touch(int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		mMain.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	/**
	 * Lets the given seconds pass, on the main looper's clock and the real one (the game reads both),
	 * running the looper until the worker threads are quiet.
	 */
	void settle(int seconds) {
		for (int s = 0; s <= seconds; s++) {
			long end = System.currentTimeMillis() + (s > 0 ? 1000 : 0);
			if (s > 0) {
				shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
			}
			int quiet = 0;
			while (quiet < 10 || System.currentTimeMillis() < end) {
				boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
				shadowOf(Looper.getMainLooper()).idle();
				busy |= startActivities();
				quiet = busy ? 0 : quiet + 1;
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
				}
			}
		}
	}

	/** The activity manager's part: creates each started activity and hands back results. */
	private boolean startActivities() {
		ShadowActivity sa = shadowOf(mMain != null ? mMain : mActivities.get(0));
		boolean started = false;
		Intent next;
		while ((next = sa.getNextStartedActivity()) != null) {
			started = true;
			ShadowActivity.IntentForResult forResult = sa.peekNextStartedActivityForResult();
			if (forResult != null && forResult.intent.filterEquals(next)) {
				sa.getNextStartedActivityForResult();
			} else {
				forResult = null;
			}
			Activity b = Robolectric.buildActivity(classOf(next), next).setup().get();
			if (b instanceof MainActivity) {
				mMain = (MainActivity) b;
			}
			if (forResult != null && b.isFinishing()) {
				sa.receiveResult(next, shadowOf(b).getResultCode(), shadowOf(b).getResultIntent());
			}
			mActivities.add(b);
		}
		return started;
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> classOf(Intent intent) {
		try {
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The dialog shown last that is still open, or null. */
	static Dialog openDialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing()) {
				return shown.get(i);
			}
		}
		return null;
	}

	private static EditText findEdit(View v) {
		if (v instanceof EditText) {
			return (EditText) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				EditText e = findEdit(((ViewGroup) v).getChildAt(i));
				if (e != null) {
					return e;
				}
			}
		}
		return null;
	}

	static void texts(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	/** Paints the game frame and the open dialog over it into a PNG; returns the step's line. */
	private String frame(int n, String step) throws Exception {
		GameDelegateImpl delegate = delegate();
		Bitmap bmp = paint();
		Canvas canvas = new Canvas(bmp);
		int w = bmp.getWidth();
		int h = bmp.getHeight();
		StringBuilder line = new StringBuilder(String.format("%02d %s: scene=", n, step));
		line.append(delegate.scene == null ? "none" : delegate.scene.getClass().getSimpleName());
		Dialog dialog = openDialog();
		if (dialog != null) {
			View decor = dialog.getWindow().getDecorView();
			int dw = Math.min(w, Math.max(decor.getWidth(), w / 2));
			decor.measure(View.MeasureSpec.makeMeasureSpec(dw, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.AT_MOST));
			decor.layout(0, 0, decor.getMeasuredWidth(), decor.getMeasuredHeight());
			canvas.save();
			canvas.translate((w - decor.getWidth()) / 2f, (h - decor.getHeight()) / 2f);
			decor.draw(canvas);
			canvas.restore();
			List<String> texts = new ArrayList<String>();
			texts(decor, texts);
			line.append(" dialog=").append(texts);
		}
		if (ShadowToast.shownToastCount() > mToasts) {
			mToasts = ShadowToast.shownToastCount();
			line.append(" toast=").append(ShadowToast.getTextOfLatestToast());
		}
		File png = new File(mOut, String.format("step-%02d.png", n));
		FileOutputStream f = new FileOutputStream(png);
		bmp.compress(Bitmap.CompressFormat.PNG, 100, f);
		f.close();
		return line.append(" png=").append(png.getPath()).toString();
	}
}

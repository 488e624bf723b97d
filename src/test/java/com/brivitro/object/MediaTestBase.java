package com.brivitro.object;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Helpers of the picture, date and map tests: signing in, the device's photos, pop-ups and what a view draws. */
public abstract class MediaTestBase extends AppTest {

	/** Each test starts from the stand-in's data as shipped (a test's uploads and records do not reach the next). */
	@Before
	public void freshServer() throws Exception {
		// Restarting the server before each test means uploads and records made by one test never
		// reach the next.
		stopServer();
		startServer();
	}

	/** Signs in from Welcome through Guide on the given side ("social" or "science") and returns the home screen. */
	static Activity signIn(String side, String user) throws Exception {
		Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
		// Advances the main looper by 2 seconds, so Welcome's delayed start of Guide has run
		// before nextStarted looks for it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Guide guide = open(nextStarted(welcome));
		// Only "social" picks the first theme. Any other value, not just "science", signs in on
		// the science side.
		guide.findViewById("social".equals(side) ? R.id.rl_theam_1 : R.id.rl_theam_2).performClick();
		Activity login = open(nextStarted(guide));
		((EditText) login.findViewById(R.id.edit_login_username)).setText(user);
		((EditText) login.findViewById(R.id.edit_login_password)).setText("123456");
		login.findViewById(R.id.btn_login).performClick();
		return open(nextStarted(login));
	}

	static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** The texts a view draws on its canvas (not its child views). */
	static List<String> drawn(View view) {
		// The bitmap only gives the canvas something to draw on. Only the recorded text events are
		// read, so its size does not matter.
		Canvas canvas = new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
		view.draw(canvas);
		List<String> texts = new ArrayList<>();
		// The shadow canvas records text in the order it was drawn, so the list keeps that order.
		for (int i = 0; i < shadowOf(canvas).getTextHistoryCount(); i++) {
			texts.add(shadowOf(canvas).getDrawnTextEvent(i).text);
		}
		return texts;
	}

	/** The camera folder of the device, with the given pictures in it. */
	static File cameraPhotos(String... names) throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		// mkdirs returns false when the folder already exists. That result is ignored, so calling
		// this again only adds files.
		dir.mkdirs();
		for (String name : names) {
			try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
				// Each file is a real 40×30 JPEG, so the app can decode it. PictureTest compares
				// uploaded bytes against these files.
				Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
		}
		// Registers the provider under the "media" authority, so the app's image queries reach
		// MediaStoreImages.
		Robolectric.setupContentProvider(MediaStoreImages.class, "media");
		return dir;
	}

	/** The device's media store as the app reads it: the images of the camera folder (no thumbnails). */
	public static class MediaStoreImages extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Only the images/media path is answered. Any other query, such as for thumbnails,
			// gets null.
			if (!uri.getPath().endsWith("/images/media")) {
				return null;
			}
			// The projection must have exactly three columns (id, path, folder name).
			// MatrixCursor.addRow throws when a row's length differs from the column count.
			MatrixCursor cursor = new MatrixCursor(projection);
			// listFiles returns null when the camera folder is missing, so the sort would throw.
			// cameraPhotos must have run first.
			File[] files = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera").listFiles();
			// Sorting by name fixes the order and ids: a.jpg is 1, b.jpg is 2, c.jpg is 3.
			java.util.Arrays.sort(files);
			for (int i = 0; i < files.length; i++) {
				cursor.addRow(new Object[] { i + 1, files[i].getAbsolutePath(), "Camera" });
			}
			return cursor;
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
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}

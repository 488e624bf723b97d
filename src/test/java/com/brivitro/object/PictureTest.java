package com.brivitro.object;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivitro.localphotodemo.bean.PhotoInfo;
import com.brivitro.object.activity.StuCreateActivty;
import com.brivitro.object.activity.ViewPagerActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

/** Choosing photos in a student's practice record, sending them to the server and viewing them full screen. */
public class PictureTest extends MediaTestBase {
	private File camera;

	@Before
	public void photosOnTheDevice() throws Exception {
		// External storage must be mounted before the app will list or read the camera folder.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Three photos make the folder row read "Camera\n3张".
		camera = cameraPhotos("a.jpg", "b.jpg", "c.jpg");
	}

	/** student1 opens the record of 参观自然博物馆 from the home screen. */
	private static Activity openRecord() throws Exception {
		Activity home = signIn("social", "student1");
		AdapterView<?> records = home.findViewById(R.id.gv_stu_group);
		waitFor(() -> records.getAdapter() != null);
		// Position 0 is the 参观自然博物馆 record.
		records.performItemClick(null, 0, 0);
		return open(nextStarted(home));
	}

	/** Adds the first two photos of the camera folder as results; returns the results' grid. */
	private static AdapterView<?> addTwoPhotos(Activity record) throws Exception {
		record.findViewById(R.id.add_answer).performClick();
		Intent pick = nextStarted(record);
		Activity chooser = open(pick);
		AdapterView<?> folders = chooser.findViewById(R.id.photo_folder_list);
		waitFor(() -> folders.getCount() > 0);
		assertEquals("Camera\n3张", texts(folders.getChildAt(0)));
		folders.performItemClick(null, 0, 0);
		// The photo grid exists only after a folder has been picked.
		waitFor(() -> chooser.findViewById(R.id.photo_select_grid) != null);
		AdapterView<?> grid = chooser.findViewById(R.id.photo_select_grid);
		// Picks a.jpg and b.jpg, the first two in the provider's sorted order.
		grid.performItemClick(null, 0, 0);
		grid.performItemClick(null, 1, 1);
		assertTrue(texts(chooser.getWindow().getDecorView()).contains("已选择2张"));
		chooser.findViewById(R.id.btnright).performClick();
		// Robolectric does not hand the chooser's result back on its own. This passes its result
		// code and intent to the record screen, as the system would.
		shadowOf(record).receiveResult(pick, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
		AdapterView<?> results = record.findViewById(R.id.answer_view);
		waitFor(() -> results.getChildCount() == 2);
		return results;
	}

	private static PhotoInfo photo(AdapterView<?> grid, int i) {
		return (PhotoInfo) grid.getAdapter().getItem(i);
	}

	@Test
	public void chosenPhotosAreSentAndShownAgainWhenTheRecordIsReopened() throws Exception {
		Activity record = openRecord();
		AdapterView<?> results = addTwoPhotos(record);
		// Both uploads run asynchronously. Each photo reports success only after the server has
		// answered.
		waitFor(() -> photo(results, 0).isSucess() && photo(results, 1).isSucess());
		assertTrue(photo(results, 0).isSucess() && photo(results, 1).isSucess());
		record.findViewById(R.id.et_region).performClick();
		((AdapterView<?>) popup().getContentView().findViewById(R.id.lv_air)).performItemClick(null, 1, 1);
		record.findViewById(R.id.tv_make_appointment).performClick();
		waitFor(record::isFinishing);
		assertTrue(record.isFinishing());

		// Reopening with the same intent reloads the record from the server, not from the photos
		// chosen on this screen.
		Activity again = open(record.getIntent());
		AdapterView<?> shown = again.findViewById(R.id.answer_view);
		waitFor(() -> shown.getChildCount() == 2);
		assertEquals(2, shown.getChildCount());
		for (int i = 0; i < 2; i++) {
			String url = photo(shown, i).getPath_file();
			assertTrue(url, url.startsWith(System.getProperty(Appl.SERVER) + "/Uploads/"));
			try (InputStream in = new URL(url).openStream()) {
				// The uploaded name ends in '_' plus the original file name. For example,
				// ".../Uploads/x_a.jpg" gives "a.jpg", which is compared byte for byte with the
				// camera file.
				String name = url.substring(url.lastIndexOf('_') + 1);
				assertArrayEquals(Files.readAllBytes(new File(camera, name).toPath()), in.readAllBytes());
			}
			ImageView image = shown.getChildAt(i).findViewById(R.id.ic_head);
			waitFor(() -> loaded(image));
			assertTrue(loaded(image));
			assertTrue(onScreen(image));
		}
	}

	@Test
	public void aChosenPhotoOpensFullScreenAndPagesToTheNext() throws Exception {
		Activity record = openRecord();
		AdapterView<?> results = addTwoPhotos(record);
		results.getChildAt(0).findViewById(R.id.ic_head).performClick();
		Intent next = nextStarted(record);
		assertEquals(ViewPagerActivity.class.getName(), next.getComponent().getClassName());
		Activity viewer = open(next);
		TextView index = viewer.findViewById(R.id.view_pager_index);
		// The index is 1-based: the first of two photos shows "1/2".
		assertEquals("1/2", index.getText().toString());
		((ViewPager) viewer.findViewById(R.id.view_pager_pager)).setCurrentItem(1);
		assertEquals("2/2", index.getText().toString());
	}

	@Test
	public void aPhotoThatFailsToUploadShowsTheFailureOnIt() throws Exception {
		Activity record = openRecord();
		// Port 0 lets the system pick a free port on loopback.
		HttpServer broken = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		broken.createContext("/", ex -> {
			// Reads the whole upload before answering, so the client finishes sending. A length of
			// -1 sends the 500 with no body.
			ex.getRequestBody().readAllBytes();
			ex.sendResponseHeaders(500, -1);
			ex.close();
		});
		broken.start();
		// Keeps the live server address. The finally block restores it, so later tests reach the
		// real server even if this one fails.
		String live = System.getProperty(Appl.SERVER);
		System.setProperty(Appl.SERVER, "http://127.0.0.1:" + broken.getAddress().getPort());
		try {
			AdapterView<?> results = addTwoPhotos(record);
			// Each failed photo draws its failure label "失败,0%" on its own image view.
			waitFor(() -> drawn(results.getChildAt(0).findViewById(R.id.ic_head)).contains("失败,0%")
					&& drawn(results.getChildAt(1).findViewById(R.id.ic_head)).contains("失败,0%"));
			assertEquals("[失败,0%]", drawn(results.getChildAt(0).findViewById(R.id.ic_head)).toString());
			assertEquals("[失败,0%]", drawn(results.getChildAt(1).findViewById(R.id.ic_head)).toString());
		} finally {
			System.setProperty(Appl.SERVER, live);
			broken.stop(0);
		}
	}
}

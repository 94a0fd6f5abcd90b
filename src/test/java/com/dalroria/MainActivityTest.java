/*
 * Checks MainActivity's home screen under Robolectric: that the launcher opens it, that a Gallery
 * pick or a Camera shot turns into an Editor start carrying IMAGE_PATH, and the toasts shown for a
 * cancel, a failed lookup or a device without a camera. MediaProvider is registered under a test
 * authority or under MediaStore's, so content lookups from the activity answer with a file path
 * the test chose. Buttons are found by their text through the decor view. The rate, about and +1
 * tests check the intents started, the dialog's close button and the values
 * PlusOneButton.initialize received.
 */
package com.dalroria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Stands in for the system's media provider: every query answers DATA with one path, and a
	 * scan of the camera's file:// output answers that same URI.
	 */
	public static class MediaProvider extends ContentProvider {
		/**
		 * Static so a test can set it before Robolectric creates the provider; each query's single
		 * row carries this value.
		 */
		static String path;

		@Override
		public Cursor query(Uri uri, String[] projection, String s, String[] a, String o) {
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] { path });
			return cursor;
		}

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		/**
		 * Returning true lets the provider count as started.
		 */
		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues v) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	private MainActivity start() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** The home screen's button with the given word (Gallery or Camera). */
	private static View button(Activity activity, String word) {
		ArrayList<View> found = new ArrayList<>();
		activity.getWindow().getDecorView().findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
		// Takes the first view whose text matches; get(0) throws when nothing matches.
		return found.get(0);
	}

	private static void writeImage(File file) throws Exception {
		try (FileOutputStream out = new FileOutputStream(file)) {
			// A real 4x4 JPEG, so the file decodes as an image.
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	@Test
	public void startOpensHomeScreenFromLauncher() throws Exception {
		// The launch intent comes from the manifest, so the test checks that the launcher entry
		// resolves to MainActivity.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.dalroria");
		Activity activity = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
				.setup().get();
		assertTrue(activity instanceof MainActivity);
		assertTrue(activity.findViewById(R.id.plus_one_button).isShown());
		assertTrue(activity.findViewById(R.id.rate_us).isShown());
		assertTrue(activity.findViewById(R.id.about_us).isShown());
		assertTrue(button(activity, "Gallery").isShown());
		assertTrue(button(activity, "Camera").isShown());
	}

	@Test
	public void galleryOpensEditorWithPickedPath() throws Exception {
		File picked = tmp.newFile("picked.jpg");
		writeImage(picked);
		MediaProvider.path = picked.getPath();
		// Registered as media.test to match the content URI the picker result returns below.
		Robolectric.setupContentProvider(MediaProvider.class, "media.test");
		MainActivity activity = start();
		button(activity, "Gallery").performClick();
		Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, asked.getAction());
		assertEquals("image/*", asked.getType());
		// receiveResult hands the intent to onActivityResult as if the picker had answered.
		shadowOf(activity).receiveResult(asked, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media.test/images/7")));
		Intent editor = shadowOf(activity).getNextStartedActivity();
		assertEquals(Editor.class.getName(), editor.getComponent().getClassName());
		assertEquals(picked.getPath(), editor.getStringExtra("IMAGE_PATH"));

		// A provider that gives no cursor: a toast, and no Editor.
		shadowOf(activity).clearNextStartedActivities();
		shadowOf(activity).receiveResult(asked, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://no.provider/images/7")));
		assertEquals("Somthing Went Wrong, Please Try Again", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void cameraOpensEditorWithItsFileOrToastsWithoutCamera() throws Exception {
		// Registered under MediaStore's authority so the activity's media calls reach
		// MediaProvider.
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		button(activity, "Camera").performClick();
		// Without FEATURE_CAMERA the click only toasts and starts nothing.
		assertEquals("We Are Not Able to Find Camera in this Device", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());

		shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		File dir = new File(Environment.getExternalStoragePublicDirectory("/data/"), "ONE Shake Photo Editor");
		File photo = null;
		try {
			button(activity, "Camera").performClick();
			Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.getAction());
			photo = new File(((Uri) asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
			assertEquals(dir, photo.getParentFile());
			assertTrue(photo.getName().matches("OSPE_\\d+_\\d+\\.jpg"));
			// Writing the file gives the photo content before the result arrives, as a camera
			// would.
			writeImage(photo);
			// The system may recreate the home screen while the camera is in front.
			activity = controller.recreate().get();
			// The result carries no data, so the path must outlast the recreation for the Editor
			// to get it.
			shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, null);
			assertEquals(photo.getPath(), shadowOf(activity).getNextStartedActivity().getStringExtra("IMAGE_PATH"));
		} finally {
			if (photo != null) photo.delete();
			// Photo, folder, then its parent, since each delete removes only an empty directory.
			dir.delete();
			dir.getParentFile().delete();
		}
	}

	@Test
	public void cancelToastsAndStartsNothing() {
		MainActivity activity = start();
		button(activity, "Gallery").performClick();
		Intent asked = shadowOf(activity).getNextStartedActivity();
		shadowOf(activity).receiveResult(asked, Activity.RESULT_CANCELED, null);
		// A cancelled pick toasts and starts nothing.
		assertEquals("Process Intruptted", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void rateUsFallsBackToWebPage() {
		MainActivity activity = start();
		activity.findViewById(R.id.rate_us).performClick();
		assertEquals("market://details?id=com.dalroria", shadowOf(activity).getNextStartedActivity().getDataString());

		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		String web = "https://play.google.com/store/apps/details?id=com.dalroria";
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new android.content.pm.ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "Browser";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
		activity.findViewById(R.id.rate_us).performClick();
		assertEquals(web, shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void aboutDialogShowsAndItsButtonCloses() {
		MainActivity activity = start();
		activity.findViewById(R.id.about_us).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.about_dialog_btn).performClick();
		// The dialog's own button dismisses it.
		assertFalse(dialog.isShowing());
	}

	@Test
	public void plusOneIsInitialisedOnResume() {
		MainActivity activity = start();
		// Reads back the URL and request code MainActivity handed to initialize during resume.
		assertEquals("https://play.google.com/store/apps/details?id=com.dalroria", activity.button.url);
		assertEquals(101010, activity.button.activityRequestCode);
	}
}

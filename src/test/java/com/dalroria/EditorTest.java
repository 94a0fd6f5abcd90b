/*
 * Drives the Editor activity and ShakeListener under Robolectric, feeding accelerometer readings
 * through the shadow SensorManager and checking what the screen, vibrator, dialogs and saved files
 * then show. Each Editor test launches on a freshly written PNG whose left half is red and right
 * half blue, so pixel checks can tell whether the image was scaled, saved or rotated. Helpers read
 * the ImageView's tint, answer the confirm dialog and pick the high-quality save option. The last
 * test drives ShakeListener directly, tracing its threshold and its half-second gap.
 */
package com.dalroria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {

	/**
	 * With values only on z, a reading's magnitude is just z: REST is 1 g, below ShakeListener's
	 * 2.5 g threshold, and HARD is 4 g, above it.
	 */
	private static final float REST = SensorManager.GRAVITY_EARTH;
	private static final float HARD = 4 * SensorManager.GRAVITY_EARTH;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private SensorManager sensors;
	private Sensor accelerometer;

	/**
	 * Runs before each launch so ShakeListener.resume finds an accelerometer to register with;
	 * resume registers nothing when getDefaultSensor gives null, and then no reading would reach a
	 * listener.
	 */
	@Before
	public void addAccelerometer() {
		sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
	}

	/** Editor as MainActivity starts it, on a 200x100 PNG: left half red, right half blue. */
	private ActivityController<Editor> launch() throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		// Columns 100 to 199 turn blue and columns 0 to 99 stay red.
		for (int x = 100; x < 200; x++) {
			for (int y = 0; y < 100; y++) {
				bitmap.setPixel(x, y, Color.BLUE);
			}
		}
		File file = tmp.newFile("photo.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Editor.class)
				.putExtra("IMAGE_PATH", file.getPath());
		// setup drives create, start and resume, so the shake listener is already registered when
		// a test sends its first reading.
		return Robolectric.buildActivity(Editor.class, intent).setup();
	}

	private void reading(float z, long millis) {
		// The timestamp is turned from milliseconds into nanoseconds because ShakeListener
		// compares event times against a 500 ms gap held in nanoseconds; readings 100 ms apart
		// therefore count as one shake.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setValues(new float[] { 0, 0, z })
				.setTimestamp(millis * 1000000L).build());
	}

	private static ImageView image(Editor editor) {
		return editor.findViewById(R.id.imageView);
	}

	private static int tint(Editor editor) {
		// Only valid once a shake has set a PorterDuffColorFilter; before that the filter is null
		// and getColor would fail.
		return ((PorterDuffColorFilter) image(editor).getColorFilter()).getColor();
	}

	@Test
	public void openShowsHalfSizeImageAndHint() throws Exception {
		Editor editor = launch().get();
		Bitmap shown = ((BitmapDrawable) image(editor).getDrawable()).getBitmap();
		// The 200x100 file is shown at half size, 100x50, so (10,25) falls in the red half and
		// (90,25) in the blue half.
		assertEquals(100, shown.getWidth());
		assertEquals(50, shown.getHeight());
		assertEquals(Color.RED, shown.getPixel(10, 25));
		assertEquals(Color.BLUE, shown.getPixel(90, 25));
		assertEquals("Shake Your Phone to Edit Photo", ShadowToast.getTextOfLatestToast());
		SeekBar seek = editor.findViewById(R.id.alpha);
		assertEquals(View.GONE, seek.getVisibility());
		// The hidden bar starts at 175, the alpha the first shake gives the tint.
		assertEquals(175, seek.getProgress());
	}

	@Test
	public void shakeVibratesAnimatesAndTints() throws Exception {
		Editor editor = launch().get();
		Vibrator vibrator = (Vibrator) editor.getSystemService(Context.VIBRATOR_SERVICE);
		// 1 g at 1000 ms is under the threshold, so nothing is tinted or vibrated.
		reading(REST, 1000);
		assertNull(image(editor).getColorFilter());
		assertFalse(shadowOf(vibrator).isVibrating());

		reading(HARD, 2000);
		// HARD at 2000 ms is the first reading over the threshold and well past the initial gap,
		// so it counts as a shake.
		assertEquals(400, shadowOf(vibrator).getMilliseconds());
		assertNotNull(image(editor).getAnimation());
		assertEquals(175, Color.alpha(tint(editor)));
		assertEquals(View.VISIBLE, editor.findViewById(R.id.alpha).getVisibility());
	}

	@Test
	public void seekBarSetsTintAlpha() throws Exception {
		Editor editor = launch().get();
		reading(HARD, 1000);
		int colour = tint(editor);
		((SeekBar) editor.findViewById(R.id.alpha)).setProgress(60);
		// Moving the bar changes only the tint's alpha; red, green and blue stay as the shake
		// chose them.
		assertEquals(Color.argb(60, Color.red(colour), Color.green(colour), Color.blue(colour)), tint(editor));
	}

	@Test
	public void rotateTurnsNinetyDegreesEachTap() throws Exception {
		Editor editor = launch().get();
		editor.findViewById(R.id.btn_rotate).performClick();
		// Rotation adds up across taps: 90, then 180.
		assertEquals(90f, image(editor).getRotation(), 0f);
		editor.findViewById(R.id.btn_rotate).performClick();
		assertEquals(180f, image(editor).getRotation(), 0f);
	}

	private static void answer(int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Checks the latest dialog is the confirmation before clicking it.
		assertEquals("Are You SURE!", shadowOf(dialog).getTitle().toString());
		dialog.getButton(button).performClick();
		// Idling the main looper runs work the click posted, so isFinishing reflects the answer.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void undoAndBackAskBeforeClosing() throws Exception {
		Editor editor = launch().get();
		editor.findViewById(R.id.btn_undo).performClick();
		// Undo asks the same question as Back; the negative answer leaves the editor open.
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(editor.isFinishing());
		editor.onBackPressed();
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(editor.isFinishing());
		editor.onBackPressed();
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(editor.isFinishing());
	}

	@Test
	public void saveWritesShownImageAsJpegOrToastsError() throws Exception {
		Editor editor = launch().get();
		File dir = Environment.getExternalStoragePublicDirectory("/ONE Shake Photo Editor");
		// Clears any leftover folder so the symbolic link can be created at that path.
		dir.delete();
		try {
			// A save folder that can't be written (a link to /proc) makes the write fail.
			Files.createSymbolicLink(dir.toPath(), Paths.get("/proc"));
			AlertDialog dialog = saveHighQuality(editor);
			// A failed write reports the exception's name in a toast and leaves the save dialog
			// open.
			assertTrue(ShadowToast.getTextOfLatestToast().contains("FileNotFoundException"));
			assertTrue(dialog.isShowing());
		} finally {
			// Removes the link itself, not what it points to.
			Files.deleteIfExists(dir.toPath());
		}
		dir.mkdir();
		try {
			// Earlier saves, one under each name the random sums could give (Image_60.jpg to Image_657.jpg).
			for (int n = 60; n <= 657; n++) {
				// Placeholders are empty, which is how written tells them apart from the real
				// save.
				new File(dir, "Image_" + n + ".jpg").createNewFile();
			}
			AlertDialog dialog = saveHighQuality(editor);
			File saved = written(dir);
			// 657 - 60 + 1 = 598 placeholders plus one saved image gives 599, so the save added a
			// file instead of overwriting a placeholder.
			assertEquals(599, dir.listFiles().length);
			assertTrue(saved.getName().matches("Image_\\d+\\.jpg"));
			assertEquals("Image Saved to " + saved.getAbsolutePath() + " With High Quality",
					ShadowToast.getTextOfLatestToast());
			assertFalse(dialog.isShowing());
			Bitmap written = BitmapFactory.decodeFile(saved.getPath());
			ImageView image = image(editor);
			// The saved image takes the ImageView's size, not the 200x100 source file's.
			assertEquals(image.getWidth(), written.getWidth());
			assertEquals(image.getHeight(), written.getHeight());
			// Samples a quarter of the shorter side either side of centre; for a 100x50 view,
			// x=50, y=25, d=12 gives (38,25) and (62,25).
			int x = written.getWidth() / 2, y = written.getHeight() / 2, d = Math.min(x, y) / 2;
			// Thresholds rather than exact colours because JPEG is lossy.
			assertTrue(Color.red(written.getPixel(x - d, y)) > 200);
			assertTrue(Color.blue(written.getPixel(x + d, y)) > 200);

			// Turned a quarter clockwise, the red half is on top.
			saved.delete();
			editor.findViewById(R.id.btn_rotate).performClick();
			saveHighQuality(editor);
			written = BitmapFactory.decodeFile(written(dir).getPath());
			// After a quarter clockwise turn the same offsets are applied vertically: red above
			// centre, blue below.
			assertTrue(Color.red(written.getPixel(x, y - d)) > 200);
			assertTrue(Color.blue(written.getPixel(x, y + d)) > 200);
		} finally {
			// Files are deleted before their folder because File.delete removes only empty
			// directories.
			File[] files = dir.listFiles();
			for (int i = 0; files != null && i < files.length; i++) {
				files[i].delete();
			}
			dir.delete();
		}
	}

	private static AlertDialog saveHighQuality(Editor editor) {
		// Item 2 of the save chooser is the one whose toast reports High Quality; the dialog is
		// returned so callers can check whether it closed.
		editor.findViewById(R.id.btn_save).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(2);
		return dialog;
	}

	/** The one file in dir that isn't empty: the image just saved. */
	private static File written(File dir) {
		File found = null;
		for (File file : dir.listFiles()) {
			if (file.length() > 0) {
				// Fails if more than one non-empty file is found; returns null if none is.
				assertNull(found);
				found = file;
			}
		}
		return found;
	}

	@Test
	public void pauseStopsShakeDetectionUntilResume() throws Exception {
		ActivityController<Editor> controller = launch();
		// Pausing unregisters the listener, so the HARD reading at 1000 ms leaves no tint.
		controller.pause();
		reading(HARD, 1000);
		assertNull(image(controller.get()).getColorFilter());
		// Resuming registers again, and the reading at 2000 ms is a shake.
		controller.resume();
		reading(HARD, 2000);
		assertNotNull(image(controller.get()).getColorFilter());
	}

	@Test
	public void shakeListenerReportsEachShakeOnce() {
		int[] shakes = { 0 };
		ShakeListener listener = new ShakeListener(RuntimeEnvironment.getApplication());
		listener.resume();
		// With no OnShakeListener set the reading is dropped without updating the last-shake time,
		// so it can't hold back later shakes.
		reading(HARD, 1000);
		listener.setOnShakeListener(() -> shakes[0]++);
		reading(REST, 2000);
		// 2 g is still under the 2.5 g threshold.
		reading(2 * REST, 3000);
		assertEquals(0, shakes[0]);
		reading(HARD, 4000);
		// 100 ms after the shake at 4000 ms is inside the 500 ms gap, so it is ignored; the
		// reading at 5000 ms is 1000 ms later and counts again.
		reading(HARD, 4100);
		assertEquals(1, shakes[0]);
		reading(HARD, 5000);
		assertEquals(2, shakes[0]);
	}
}

package com.dalroria;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Random;

/**
 * Shows the image passed in as IMAGE_PATH. Each shake tints it with a random colour whose alpha
 * the seek bar sets, and the tinted view can be rotated and saved as a JPEG.
 */
@SuppressLint("NewApi")
public class Editor extends Activity {

	private ImageView image;
	private String IMAGE_PATH;
	private int r, g, b;
	private SeekBar alphaseek;
	private ShakeListener mShakeListener;
	private ArrayList<Integer> oldrgb;
	private ImageButton rotate;
	private ImageButton undo;
	private ImageButton save;
	private Animation animation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editor);
		// Intent which called this Activty
		Intent intent = getIntent();

		IMAGE_PATH = intent.getStringExtra("IMAGE_PATH");
		alphaseek = (SeekBar) findViewById(R.id.alpha);
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// A sample size of 2 decodes at half width and half height, so a 4000x3000 file becomes
		// 2000x1500, a quarter of the pixels.
		opt.inSampleSize = 2;
		Bitmap imageBitmap = BitmapFactory.decodeFile(IMAGE_PATH, opt);
		image = (ImageView) findViewById(R.id.imageView);
		rotate = (ImageButton) findViewById(R.id.btn_rotate);
		undo = (ImageButton) findViewById(R.id.btn_undo);
		save = (ImageButton) findViewById(R.id.btn_save);
		animation = AnimationUtils.loadAnimation(Editor.this, R.anim.image_anim);

		// Telling User That To Edit Pic Shake The Phne
		new Showtoast(getApplicationContext(),
				"Shake Your Phone to Edit Photo");

		oldrgb = new ArrayList<Integer>();
		image.setImageBitmap(imageBitmap);
		// Setting Seekbbar At default position
		alphaseek.setProgress(175);
		alphaseek.setVisibility(View.GONE);
		alphaseek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// The seek bar stays hidden until the first shake, so whenever the user can drag
				// it, r, g and b hold that shake's colour.
				image.setColorFilter(Color.argb(alphaseek.getProgress(), r, g,
						b));
			}
		});

		// Method that Performs on Phone Shake
		final Vibrator mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		mShakeListener = new ShakeListener(this);
		mShakeListener
				.setOnShakeListener(new ShakeListener.OnShakeListener() {
					@Override
					public void onShake() {
						mVibrator.vibrate(400); // Vibrating Phone when Shaked
												// For 400 Millisecond

						image.startAnimation(animation);
						// Each channel falls in 20..219, so no channel of the tint is ever 0 or
						// 255.
						r = generaterandom();
						g = generaterandom();
						b = generaterandom();
						alphaseek.setVisibility(View.VISIBLE);
						image.setColorFilter(Color.argb(
								alphaseek.getProgress(), r, g, b));

						// The bar and its thumb get the same colour, so the control matches the
						// current tint.
						alphaseek
								.getProgressDrawable()
								.setColorFilter(
										new PorterDuffColorFilter(Color.rgb(r,
												g, b), PorterDuff.Mode.MULTIPLY));
						alphaseek.getThumb().setColorFilter(
								new PorterDuffColorFilter(Color.rgb(r, g, b),
										PorterDuff.Mode.MULTIPLY));

						// Storing Changes State
						oldrgb.add(0, r);
						oldrgb.add(1, g);
						oldrgb.add(2, b);

						animation = AnimationUtils.loadAnimation(Editor.this, R.anim.image_anim);
					}
				});

		// rotate the image
		rotate.setOnClickListener(new View.OnClickListener() {
			// This counter only grows, so the view gets an absolute angle: first click 90, second
			// 180, fourth 360, which looks the same as 0.
			int rotation = 0;

			@Override
			public void onClick(View v) {
				image.setRotation(90 + rotation);
				rotation = rotation + 90;

			}
		});

		// Undoing Changes Back to Main Screen if user Select Yes Otherwise
		// Cancel.
		undo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backpressdialog();
			}
		});

		// Saving Image
		save.setOnClickListener(new View.OnClickListener() {
			// This holds 50, 75 or 100 from the chosen item before compress uses it as the JPEG
			// quality.
			int quality = 0;

			@Override
			public void onClick(View v) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(Editor.this);
				final CharSequence[] items = { "Low Quality",
						"Normal Quality", "High Quality" };

				dialog.setTitle("Choose Quality");
				// With -1 no item is preselected, so tapping any item saves at once.
				dialog.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							quality = 50;
							break;
						case 1:
							quality = 75;
							break;
						case 2:
							quality = 100;
							break;
						default:
							break;
						}

						// Saving The Imsge
						Bitmap savebitmap = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
						Canvas imagecanvas = new Canvas(savebitmap);
						// draw leaves out the view's own rotation, so the canvas is turned the same way
						imagecanvas.rotate(image.getRotation(), image.getPivotX(), image.getPivotY());
						image.draw(imagecanvas);
						//Getting External Path 
						File imagefiledir = new File(Environment.getExternalStoragePublicDirectory("/ONE Shake Photo Editor").toString());
						
						//CHeckig If DIR Exist or Not If not Created Then Create This Dir
						if(!imagefiledir.exists())
							imagefiledir.mkdir();
						
						//Naming the image by the current time in milliseconds, so no earlier save is overwritten
						String millis = String.valueOf(System.currentTimeMillis());
						File imagefile = new File(imagefiledir, "Image_"+millis+".jpg");
						try (FileOutputStream fos = new FileOutputStream(imagefile)) {
							//Compressing And Saving Image
							savebitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
							fos.flush();
							fos.close();
							
							//Showing Msg That tell user image have saved soccesfully
							new Showtoast(Editor.this, "Image Saved to "+imagefile.getAbsolutePath()+" With "+items[which]);
							// The dialog is dismissed only on success, so after a failure the user
							// can choose again.
							dialog.dismiss();
						} catch (Exception e) {
							new Showtoast(Editor.this, e.toString());
							e.printStackTrace();
						}
					}
				});
				dialog.show();
			}
		});
	}

	@Override
	protected void onPause() {
		// Shake detection stops while the activity is not in front and restarts in onResume.
		mShakeListener.pause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mShakeListener.resume();
		super.onResume();
	}

	private int generaterandom() {
		// nextInt(200) gives 0..199, so this returns 20..219 inclusive.
		return new Random().nextInt(200) + 20;
	}

	// Overriding Method OnBackPresd and Calling dialog Box that will confirm
	// that user whther to go back or not
	@Override
	public void onBackPressed() {
		// Back goes through the same confirmation as the undo button instead of finishing at once.
		backpressdialog();
	}

	// Dialog that asking if user realy want to get back to main screen
	private void backpressdialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(Editor.this)
				.setMessage(
						"Are You Sure You Want to Flush te Current work and go back to Main Screen?")
				.setTitle("Are You SURE!");
		dialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Closing the editor discards the unsaved tint and rotation.
				finish();
			}
		});
		dialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialog.show();

	}

}

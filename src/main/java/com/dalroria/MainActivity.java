package com.dalroria;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.Time;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.google.android.gms.plus.PlusOneButton;

import java.io.File;
import java.util.Locale;

/**
 * Home screen. It gets an image from the gallery or the camera and opens Editor with that image's
 * file path.
 */
public class MainActivity extends Activity {
	/**
	 * These codes tell the two results apart in onActivityResult.
	 */
	private int REQUEST_CODE_GALLARY = 859;
	private int REQUEST_CODE_CAMERA = 958;
	private String IMAGE_PATH = null;
	PlusOneButton button;
	ImageButton ratus;
	ImageButton abtus;
	/**
	 * The package name is appended in onCreate, and the +1 button uses the full string in
	 * onResume.
	 */
	String URL = "https://play.google.com/store/apps/details?id=";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// The camera's file path outlives the activity being recreated while the camera is in front.
		if (savedInstanceState != null)
			IMAGE_PATH = savedInstanceState.getString("IMAGE_PATH");
		
		URL+=getPackageName();
		
		//Linkig Xml with javacode
		button = (PlusOneButton) findViewById(R.id.plus_one_button);
		ratus = (ImageButton)findViewById(R.id.rate_us);
		abtus = (ImageButton)findViewById(R.id.about_us);
		
		//Opening Google Play to reate This App
		ratus.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
                    // The Play Store app is tried first. If no app handles the market link, the
                    // web page opens instead.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                }
			}
		});
		
		abtus.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final Dialog dialog = new Dialog(MainActivity.this, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);
				dialog.setContentView(R.layout.about_dialog);
				Button about_dialog_btn = (Button)dialog.findViewById(R.id.about_dialog_btn);
				about_dialog_btn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();						
					}
				});
				dialog.show();
				
			}
		});
		
	}

	// Open Gallery to Select Image
	public View galleryclick(View v) {
		Intent in = new Intent();
		in.setType("image/*");
		in.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(in, REQUEST_CODE_GALLARY);
		return v;
	}

	// LaunchCamera To Take Bitmap
	public View cameraclick(View v) {
		// Before Launching Camera Check if Camera in in the Phone
		if (getApplicationContext().getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA)) {
			// makeimagefile also sets IMAGE_PATH, which setpic reads after the camera returns. A
			// null file means no directory, so the camera is not launched.
			File f = makeimagefile();
			if (f != null) {
				Uri fileuri = Uri.fromFile(f);
				Intent in = new Intent();
				in.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
				// With EXTRA_OUTPUT the camera app writes the photo to this file, so the camera
				// result is located through IMAGE_PATH.
				in.putExtra(MediaStore.EXTRA_OUTPUT, fileuri);
				startActivityForResult(in, REQUEST_CODE_CAMERA);
			}
		} else {
			new Showtoast(getApplicationContext(),
					"We Are Not Able to Find Camera in this Device");
		}
		return null;
	}

	private File makeimagefile() {
		// generating App Name
		String DIR_NAME = getResources().getString(R.string.app_name);
		// Finding File Directory, Than Check if Dir Exist if Not Make Dir
		File storagedir = new File(
				Environment.getExternalStoragePublicDirectory("/data/"),
				DIR_NAME);
		File imagefilefromcamera = null;
		if (!storagedir.exists() && !storagedir.mkdirs()) {
			new Showtoast(
					getApplicationContext(),
					"Unable to Create Files or Directory\nPlease Check if sd crd is inserted or have Enough Space.");
		} else {
			// Making File Name for Image
			Time t1 = new Time(Time.getCurrentTimezone());
			t1.setToNow();
			// Fields are zero-padded, so day 5, month 3, 9:07:03 give OSPE_0503<year>_090703 and no
			// two seconds give the same name.
			String FILE_NAME = "OSPE_" + String.format(Locale.US, "%02d%02d%d_%02d%02d%02d", t1.monthDay,
					t1.month + 1, t1.year, t1.hour, t1.minute, t1.second);
			// Crerating File And Getting Path Of the File
			imagefilefromcamera = new File(storagedir.getPath()
					+ File.separator + FILE_NAME + ".jpg");
			IMAGE_PATH = imagefilefromcamera.getPath();
		}
		return imagefilefromcamera;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Any result other than OK, from either source, only shows a toast.
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_CODE_GALLARY && data != null) {
				Uri uri = data.getData();
				// Resolving the file path of the image picked from gallery
				String[] filepathcouloum = { MediaStore.Images.Media.DATA };

				// The content URI is turned into a file path via the DATA column, because Editor
				// decodes from a path.
				Cursor cursor = getContentResolver().query(uri,
						filepathcouloum, null, null, null);
				// With no cursor, no row or no DATA column the path stays null, and setpic says so.
				String picturepath = null;
				if (cursor != null) {
					int columnindex = cursor.getColumnIndex(filepathcouloum[0]);
					if (cursor.moveToFirst() && columnindex != -1)
						picturepath = cursor.getString(columnindex);
					cursor.close();
				}
				IMAGE_PATH = picturepath;
				setpic();
			} else if (requestCode == REQUEST_CODE_CAMERA) {
				// For the camera, the path was already set by makeimagefile before launch.
				setpic();
			}
		} else {
			// If user press cancel in either gallery or camera the process will
			// get intruptted and show msg to user
			new Showtoast(getApplicationContext(),
					"Process Intruptted");
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// opening the editor with the selected image
	private void setpic() {
		if (IMAGE_PATH != null) {
			Intent i = new Intent(MainActivity.this, Editor.class);
			i.putExtra("IMAGE_PATH", IMAGE_PATH);
			startActivity(i);

		} else {
			new Showtoast(getApplicationContext(),
					"Somthing Went Wrong, Please Try Again");
		}
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("IMAGE_PATH", IMAGE_PATH);
	}

	@Override
	protected void onResume() {
		// The +1 button is initialised on every resume with the store URL and a request code.
		button.initialize(URL, 101010);
		super.onResume();
	}
}

/*
 * Runs the drawing screen. It sizes the pen from the display width and restores the saved color
 * and page from private preferences. It then routes menu items, hardware keys, shakes and picker
 * results to the DoodleView that holds the strokes. The clear, exit and pen dialogs share the
 * showDialog flag: each sets it on opening and clears it on the ways out, so the accelerometer
 * does not stack a clear prompt on top of them. Saving and sharing render the view into a
 * screen-sized bitmap and insert it into the media store. Photos from the camera or a picked image
 * become the view's background.
 */
package mimetix.doodlenote;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.InputStream;

@SuppressLint("NewApi")
public class DoodleNote extends Activity implements SensorEventListener {
	
	final static int PEN = 3;
	static int width;
	static int height;
	
	private SensorManager sensorManager;
	private Sensor acc;
	DoodleView view;
	
	/**
	 * shake stops a second shake prompt while one is open, and showPen does the same for the pen
	 * dialog. showDialog is set while the clear, exit and pen dialogs are open, so shakes are
	 * ignored during them.
	 */
	boolean shake = false;
	boolean showPen = false;
	boolean showDialog = false;
	/**
	 * Created lazily by drawBitmap at screen size and reused for every later save and share.
	 */
	Canvas canvas = null;
	Bitmap bitmap = null;
	SharedPreferences pref;
	
	@Override
	public void onCreate(final Bundle b) {
		
		super.onCreate(b);
		final int build = Build.VERSION.SDK_INT;
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// setHomeButtonEnabled exists only from API 14; where it is enabled, the home button opens
		// the page chooser through onOptionsItemSelected.
		if (build >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			getActionBar().setHomeButtonEnabled(true);
			
		// Splash toast whose default text view is replaced by the logo image.
		final Toast tst = Toast.makeText(this, R.string.app_name, Toast.LENGTH_SHORT);
		final ImageView iview = new ImageView(this);
		iview.setImageResource(R.drawable.logo);
		tst.setView(iview);
		tst.show();
		
		final Display display = getWindowManager().getDefaultDisplay();
		// Set before setContentView, because DoodleView copies these statics into its own when its
		// class is first initialized during inflation.
		width = display.getWidth();
        height = display.getHeight();
        
		setContentView(R.layout.main);
		view = findViewById(R.id.paint);
		// Pen size scales with screen width: 720 px gives 4, and the marker doubles it to 8.
		// DoodleView draws strokes at twice the size, so 8 px for the pen and 16 px for the
		// marker. Widths under 160 give 0.
		view.penSize = width / 160;
		
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		acc = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		
		// If reading preferences fails, the view keeps its defaults of color 2 and page 0.
		try {
			pref = getSharedPreferences("dnote", MODE_PRIVATE);
			view.color = pref.getInt("color", 2);
			int note = pref.getInt("note", 0);
			// A saved page outside 0..5 falls back to 0.
			view.note = note < 0 || note > 5 ? 0 : note;
		} catch (final Exception exp) {
			exp.printStackTrace();
		}
		// Sets the background for the restored page and starts with no strokes.
		view.clearScreen();
		
		final AdView mAdView = findViewById(R.id.adView);
	    final AdRequest adRequest = new AdRequest.Builder().build();
	    mAdView.loadAd(adRequest);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The accelerometer is registered only between onResume and onPause, so no shakes are read
		// while the activity is paused.
		sensorManager.registerListener(this, acc, SensorManager.SENSOR_DELAY_NORMAL);
	}

	@Override
	protected void onPause() {
		super.onPause();
		sensorManager.unregisterListener(this);
	}
	
	@Override
	public void onAccuracyChanged(final Sensor sensor, 
			final int accuracy) {}

	@Override
	public void onSensorChanged(final SensorEvent event) {
		
		final Sensor mySensor = event.sensor;
		// A shake acts only when there is something to clear and no other prompt is showing.
		if (mySensor.getType() == Sensor.TYPE_ACCELEROMETER 
		    && view.lines.size() > 0 && !shake && !showDialog) {
			
			// Any axis beyond 14 m/s² counts as a shake. At rest, gravity gives about 9.8 on one
			// axis, so a reading of (0, 9.8, 0) does not trigger.
			if ((Math.abs(event.values[0]) > 14)
		         || (Math.abs(event.values[1]) > 14)
		         || (Math.abs(event.values[2]) > 14)) {
				
				try {
					// Both flags are set before show(), so further sensor events during the prompt
					// are ignored. Every button, a cancel, and a failure to show the dialog reset
					// them.
					shake = true;
					showDialog = true;
					final AlertDialog.Builder ad = new AlertDialog.Builder(this);
					ad.setTitle(android.R.string.dialog_alert_title);
					ad.setIcon(R.drawable.clear);
					ad.setMessage(getResources().getString(R.string.clear) + "?");
					ad.setPositiveButton(android.R.string.ok, new OnClickListener() {
						@Override
						public void onClick(final DialogInterface arg0, final int arg1) {
							view.clearScreen();
							shake = false;
							showDialog = false;
						}});
					ad.setNegativeButton(android.R.string.cancel, new OnClickListener() {
						@Override
						public void onClick(final DialogInterface arg0, final int arg1) {
							shake = false;
							showDialog = false;
						}});
				
					ad.setOnCancelListener(new OnCancelListener() {
						@Override
						public void onCancel(final DialogInterface arg0) {
							shake = false;
							showDialog = false;
						}});
					ad.show();
				} catch (final Exception e) {
					shake = false;
					showDialog = false;
				}
			}
		}
	}
	
	
	// 펜 선택
	public void setPen() {
		
		// showPen stops a second pen dialog from opening; every choice and a cancel clear it along
		// with showDialog.
		if (!showPen) {
			showPen = true;
			showDialog = true;
			final AlertDialog.Builder ad = new AlertDialog.Builder(this);
			ad.setTitle(R.string.color);
			ad.setIcon(R.drawable.pen);
			ad.setItems(R.array.colors, new OnClickListener() { 
				// 색상 선택 메뉴.
				@Override
				public void onClick(final DialogInterface dialog, final int item) {
					// item is the position in R.array.colors and indexes DoodleView.colors, so the
					// two lists have to keep the same order.
					view.color = item;
					showPen = false;
					showDialog = false;
					try {
						final SharedPreferences.Editor editor = pref.edit();
						editor.putInt("color", view.color);
						// commit writes synchronously. If it fails the error is only logged, and
						// the color still applies for this session.
						editor.commit();
					} catch (final Exception exp) {
						exp.printStackTrace();
					}
				}});
			// The button label names the mode a press switches to, not the current one.
			ad.setPositiveButton(view.marker ? R.string.use_pen : R.string.use_marker,
					new DialogInterface.OnClickListener()  {
						@Override
						public void onClick(final DialogInterface arg0, final int arg1) {
							view.marker = !view.marker;
							showPen = false;
							showDialog = false;
							Toast.makeText(getBaseContext(), 
									view.marker ? R.string.use_marker : R.string.use_pen, 
											Toast.LENGTH_SHORT).show();
						}});
			ad.setNeutralButton(R.string.note,
					new DialogInterface.OnClickListener()  {
						@Override
						public void onClick(final DialogInterface arg0, final int arg1) {
							// Opens the page chooser, which does not touch showDialog itself.
							setPage();
							showPen = false;
							showDialog = false;
						}});
			ad.setOnCancelListener(new OnCancelListener() {
				@Override
				public void onCancel(final DialogInterface arg0) {
					showPen = false;
					showDialog = false;
				}});
			ad.show();
		}
	}
	
	// 배경 페이지 선택
	public void setPage() {
		
		final AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setTitle(R.string.note);
		ad.setIcon(R.drawable.note);
		ad.setItems(R.array.notes, new OnClickListener() { 
			@Override
			public void onClick(final DialogInterface dialog, final int item) {
				// item is the position in R.array.notes; it is also saved under "note" so onCreate
				// restores it.
				view.setNote(item);
				try {
					final SharedPreferences.Editor editor = pref.edit();
					editor.putInt("note", item);
					editor.commit();
				} catch (final Exception exp) {
					exp.printStackTrace();
				}
			}});
		ad.show();
	}
	
	private void drawBitmap() {
		// The bitmap is created once and reused. Each call draws the whole view into it,
		// background first and then onDraw's strokes.
		if (bitmap == null) {
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			canvas = new Canvas(bitmap); 
		}
		view.draw(canvas);
	}
	
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		
        getMenuInflater().inflate(R.menu.menu, menu);
        final PackageManager pm = getPackageManager();
        // Hides the camera item on devices that report no camera feature.
        if (!pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
        	menu.removeItem(R.id.camera); // Don't have camera system.
		}
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
    	
        switch (item.getItemId()) {
        case android.R.id.home: // Default : Page Setting
        	setPage();
        	break;
        case R.id.undo: // Canceling the last line is.
        	view.undo();
            break;
        case R.id.clear: // Delete the whole line.
        	// Sets only showDialog; the shake flag belongs to the sensor-triggered prompt.
        	showDialog = true;
        	final AlertDialog.Builder ad = new AlertDialog.Builder(this); 
			ad.setTitle(android.R.string.dialog_alert_title);
			ad.setIcon(R.drawable.clear);
			ad.setMessage(getResources().getString(R.string.clear) + "?");
			ad.setPositiveButton(android.R.string.ok, new OnClickListener() {
				@Override
				public void onClick(final DialogInterface arg0, final int arg1) {
					view.clearScreen();
					showDialog = false;
				}});
			ad.setNegativeButton(android.R.string.cancel, new OnClickListener() {
				@Override
				public void onClick(final DialogInterface arg0, final int arg1) {
					showDialog = false;
				}});
		
			ad.setOnCancelListener(new OnCancelListener() {
				
				@Override
				public void onCancel(final DialogInterface arg0) {
					showDialog = false;
				}});
			ad.show();
			break;
        case R.id.pen: // Pen
        	setPen();
        	break;
        case R.id.camera: // Take Photos
        	final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera app writes the full-size photo to camera.jpg on external storage, and
            // onActivityResult reads it back from the same path.
            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(new File(Environment
                            .getExternalStorageDirectory(), "camera.jpg")));
            // Menu ids double as request codes, so onActivityResult can tell camera and album
            // results apart.
            startActivityForResult(intent, R.id.camera);
            break;
        case R.id.album: // Search Album
        	final Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        	i.setType("image/*");
        	startActivityForResult(i, R.id.album);
            break;
        case R.id.save: // Save screen to a picture.
        	// Each save inserts a new media store image titled "Doodle Note"; a null Uri from
        	// insertImage means the insert failed.
        	drawBitmap();
        	
        	final String fileURL = 
        			MediaStore.Images.Media.insertImage(getContentResolver(),
        					bitmap, "Doodle Note", "Picture");
        	if (fileURL != null) {
       			Toast.makeText(this, R.string.saved, Toast.LENGTH_LONG).show();
       			Uri uri = Uri.parse(fileURL);
       			// Notify the gallery
       			sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
       		} else {
       			// Show the toast message of exception if a gallery has an error.
       			Toast.makeText(this, R.string.disk_error, Toast.LENGTH_SHORT).show();
       		}
            break;
        case R.id.share:
        	// Share the picture with other apps.
        	drawBitmap();
        	
        	// Sharing also inserts a gallery copy, because the share intent passes along the media
        	// store Uri returned here.
        	final String url = 
        			MediaStore.Images.Media.insertImage(getContentResolver(),
        					bitmap, "Doodle Note", "Picture");
        	if (url != null) {
        		// If the error occurs, you can not share a picture.
       			Uri uri = Uri.parse(url);
       			final Resources res = getResources();
       			final Intent it = new Intent(Intent.ACTION_SEND);
       			it.putExtra(Intent.EXTRA_SUBJECT, res.getString(R.string.app_name));
       			it.putExtra(Intent.EXTRA_STREAM, uri);
       			it.setType("image/jpeg");
       			startActivity(Intent.createChooser(it, res.getString(R.string.share)));
       		} else {
       			// Show the toast message of exception if a gallery has an error.
       			Toast.makeText(this, R.string.error, Toast.LENGTH_SHORT).show();
       		}
            break;
        case R.id.exit: // Exit
        	finish();
        	break;
        }
        
        return true;
    }
    
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		
		// Handled keys return true so the system does not also act on them; every other key goes
		// to the default handling.
		boolean ret = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// From API 11 on, back always asks to exit. On older devices, back undoes one stroke
			// per press and asks to exit only when none are left.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) { // Level 11 or higher
		    	exit();
			} else { // Level 10 or lower
				if (view.lines.size() > 0) {
		    		view.undo();
		    	} else exit();
			}
	    	break;
		case KeyEvent.KEYCODE_CALL:
			// Removes the strokes but keeps the current background, including a photo, unlike
			// clearScreen.
			view.clear();
			break;
		case KeyEvent.KEYCODE_DPAD_UP:
			// The arrow keys nudge the newest stroke 5 px per press in the pressed direction.
			view.moveLine(0, -5);
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			view.moveLine(0, 5);
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			view.moveLine(-5, 0);
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			view.moveLine(5, 0);
			break;
		case KeyEvent.KEYCODE_DPAD_CENTER:
			// Toggles pen and marker without opening the pen dialog; the size change applies to
			// strokes started afterwards.
			view.marker = !view.marker;
			Toast.makeText(this, 
					view.marker ? R.string.use_marker : R.string.use_pen, 
							Toast.LENGTH_SHORT).show();
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}
		return ret;
	}
	
	@Override
	protected void onActivityResult(final int request, final int result, final Intent data) {
		
		super.onActivityResult(request, result, data);
		switch (request) {
	    case R.id.camera:
	        if (result == RESULT_OK) {
	            try {
	                // This path has to match the EXTRA_OUTPUT file given when the camera was
	                // started.
	                File file = new File(Environment
	                        .getExternalStorageDirectory(), "camera.jpg");	                
	                // decodeFile returns null on failure, and setPicture then leaves the view
	                // unchanged.
	                Bitmap orgbit = BitmapFactory.decodeFile(file.toString());
	                view.setPicture(orgbit); // Set the photo as the background. 
	            	// The file is deleted once decoded, so the picture remains only as the view's
	            	// background.
	            	file.delete();
	            } catch (Exception ex) {
	            	Toast.makeText(this, R.string.error, Toast.LENGTH_SHORT).show();
	            }
	        }
	        break;
	    case R.id.album:
	    	if (result == RESULT_OK) {
	    		try {
	    			// A null data Intent throws here into the catch, which shows the error toast
	    			// instead of changing the background.
	    			Uri uri = data.getData();
	    			InputStream is = getContentResolver().openInputStream(uri);
	    			Bitmap orgbit = BitmapFactory.decodeStream(is);
	    			// The stream is closed before setPicture, which may recycle the decoded
	    			// bitmap.
	    			is.close();
	    			view.setPicture(orgbit); // Set the album picture as the background.
	    		} catch (Exception ex) {
	    			Toast.makeText(this, R.string.error, Toast.LENGTH_SHORT).show();
	    		}
	    	}
	    	break;
	    }
	}
	
	// Exit applications.
	private void exit() {
		
		try {
			// Set first, so no shake prompt opens over the exit prompt. OK calls finish without
			// clearing the flag.
			showDialog = true;
			final AlertDialog.Builder ad = new AlertDialog.Builder(this); 
			ad.setTitle(android.R.string.dialog_alert_title);
			ad.setIcon(R.drawable.exit);
			ad.setMessage(getResources().getString(R.string.exit) + "?");
			ad.setPositiveButton(android.R.string.ok, new OnClickListener() {
				@Override
				public void onClick(final DialogInterface arg0, final int arg1) {
					finish();
				}});
			ad.setNegativeButton(android.R.string.cancel, new OnClickListener() {
				@Override
				public void onClick(final DialogInterface arg0, final int arg1) {
					showDialog = false;
				}});
			
			ad.setOnCancelListener(new OnCancelListener() {
				@Override
				public void onCancel(final DialogInterface arg0) {
					showDialog = false;
				}
			});
			ad.show();
		} catch (final Exception e) {
			showDialog = false;
		}
	}
}

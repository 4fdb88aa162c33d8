/*
 * Runs a full-screen finger-drawing activity: touches become strokes on a DoodleView, while menus,
 * dialogs, hardware keys and the accelerometer control colour, pen width, background page, undo,
 * clearing and image import or export. Touch events call startLine and addLine with the current
 * colour index and the pen or marker width, so each stroke uses whatever setPen last chose. The
 * chosen colour and note page are saved in the "dnote" shared preferences and read back in
 * onCreate before the first clearScreen. Save and share first render the view into an offscreen
 * screen-sized bitmap and then insert it into the media store. Camera and album results come back
 * through onActivityResult and become a new background picture.
 */
package mimetix.dnote;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.InputStream;

@SuppressLint("NewApi")
public class DoodleNote extends Activity implements SensorEventListener
{
	static final int PEN = 3;
	/**
	 * Pen colours, picked by index through the color field; the colour dialog's item positions are
	 * used directly as indexes into this array.
	 */
	static int[] colors = {
		Color.RED, Color.GREEN, Color.BLUE, Color.MAGENTA, Color.BLACK, Color.WHITE
	};
	/**
	 * Base stroke size, derived from the screen width in onCreate; the marker uses twice this.
	 */
	static int penSize;
	/**
	 * Screen size in pixels, set in onCreate before the layout is inflated; DoodleView copies
	 * these into its static WIDTH and HEIGHT when its class is first initialised, and drawBitmap
	 * sizes the export bitmap from them.
	 */
	static int height;
	static int width;
	/**
	 * An index into colors, not a colour value; the default 2 selects blue.
	 */
	int color = 2;
	/**
	 * Set while the shake-to-clear dialog is open so repeated sensor readings do not stack more
	 * dialogs; every way out of that dialog resets it.
	 */
	Boolean shake = false;
	/**
	 * The same guard for the colour dialog opened by setPen.
	 */
	Boolean showPen = false;
	/**
	 * True between a touch down and the following up or cancel, so move events only extend a
	 * stroke that this gesture started.
	 */
	Boolean paint = false;
	/**
	 * Selects the doubled marker width for new strokes; it is toggled from the colour dialog or
	 * the centre key.
	 */
	Boolean marker = false;
	/**
	 * Offscreen target for save and share, created once by drawBitmap and then reused.
	 */
	Canvas canvas = null;
	Bitmap bitmap = null;
	DoodleView view;
	private SensorManager sensorManager;
    private Sensor acc;
    SharedPreferences pref;

	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
		int api = android.os.Build.VERSION.SDK_INT;
		
		// Turn on fullscreen
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// Semi-transparent black action bar
		if (api >= android.os.Build.VERSION_CODES.HONEYCOMB)
			getActionBar().setBackgroundDrawable(new ColorDrawable(Color.argb(200, 0, 0, 0)));
		
		// Make the action bar home icon clickable
		if (api >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			getActionBar().setHomeButtonEnabled(true);
		
    	// Shows the logo as a custom toast view instead of text, as a brief splash.
    	Toast tst = Toast.makeText(this, R.string.app_name, Toast.LENGTH_SHORT);
    	ImageView iview = new ImageView(this);
    	iview.setImageResource(R.drawable.logo);
    	tst.setView(iview);
    	tst.show();
    	
		// Get the screen size
		Display display = getWindowManager().getDefaultDisplay();
		width = display.getWidth();
		height = display.getHeight();
        // Example: a 720-pixel-wide screen gives penSize 4, so onDraw, which doubles the size,
        // strokes the pen at 8 pixels and the marker at 16.
        penSize = width / 160;

		// Inflating the layout creates the view read from R.id.paint and first loads DoodleView,
		// so the size fields above must already be set.
		setContentView(R.layout.main);
		view = findViewById(R.id.paint);
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		acc = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		
    	try
    	{
    		pref = getSharedPreferences("dnote", MODE_PRIVATE);
    		color = pref.getInt("color", 2);
    		int note = pref.getInt("note", 0);
    		// A stored note index outside 0..5 falls back to page 0; it is written straight into
    		// the field, and clearScreen below applies the matching background.
    		if (note < 0 || note > 5)
    			note = 0;
    		view.note = note;
    	}
    	catch (Exception exp)
    	{
    		exp.printStackTrace();
    	}
    	// Runs after the try, so even a failed preference read still leaves the default page as
    	// the background.
    	view.clearScreen();
    }
    
	@Override
	protected void onResume() 
	{
		super.onResume();
		// Registering here and unregistering in onPause means shake readings arrive only while the
		// activity is in the foreground.
		sensorManager.registerListener(this, acc, SensorManager.SENSOR_DELAY_NORMAL);
	}
    	
	@Override
	protected void onPause() 
	{
		super.onPause();
		sensorManager.unregisterListener(this);
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) 
	{
	}

	@Override
	public void onSensorChanged(SensorEvent event) 
	{
		Sensor mySensor = event.sensor;
	   	
		if (mySensor.getType() == Sensor.TYPE_ACCELEROMETER) 
		{
			if (view.lines.size() > 0 && !shake) 
			{
				// A reading over 14 m/s² on any axis counts as a shake; gravity alone gives about
				// 9.8 on one axis, so holding the phone still never triggers it. The check runs
				// only when there are strokes to clear.
				if(Math.abs(event.values[0]) > 14 || Math.abs(event.values[1]) > 14 || Math.abs(event.values[2]) > 14)
				{
					try
					{
						// Set before the dialog is built, so later readings are ignored until OK,
						// cancel or dismissal resets it; if showing fails, the catch resets it
						// too.
						shake = true;
    			    	AlertDialog.Builder ad = new AlertDialog.Builder(this);
    			        ad.setTitle(android.R.string.dialog_alert_title);
    			        ad.setIcon(R.drawable.clear);
    			        ad.setMessage(getResources().getString(R.string.clear) + "?");
    			        ad.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() 
    					{
    			            public void onClick(DialogInterface dialog, int arg) 
    			            {
    			            	view.clearScreen();
    			               	shake = false;
	    			        }
	    			    });
	    			    ad.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() 
	    			    {
	    			        public void onClick(DialogInterface dialog, int arg) 
	    			        {
	    			        	shake = false;
	    			        }
	    			    });
	    			    ad.setOnCancelListener(new DialogInterface.OnCancelListener()
	    			    {
	    			        public void onCancel(DialogInterface dialog) 
	    			        {
	    			            shake = false;
	    			        }
	    			    });
	    			    ad.show();
					}
					catch(Exception e)
					{
						shake = false;
					}
				}
			}
		}
	}
	
	public void setPen() 
	{
		// Prevents a second colour dialog from opening while one is already showing.
		if (!showPen)
		{
			showPen = true;
			AlertDialog.Builder ad = new AlertDialog.Builder(this);
	        ad.setTitle(R.string.color);
	        ad.setIcon(R.drawable.pen);
	        ad.setItems(R.array.colors, new DialogInterface.OnClickListener() 
			{
	            public void onClick(DialogInterface dialog, int item) 
	            {
	            	// The list position becomes the colour index and is saved at once with commit,
	            	// which writes synchronously.
	            	color = item;
	               	showPen = false;
    				try
    				{
    					SharedPreferences.Editor editor = pref.edit();
    					editor.putInt("color", color);
    					editor.commit();
    				} 
    				catch (Exception e)
    				{
    					e.printStackTrace();
    				}
    			}
	        });
	        // The button is labelled with the mode it will switch to, and its toast names the mode
	        // now in use.
	        ad.setPositiveButton(marker ? R.string.use_pen : R.string.use_marker, new DialogInterface.OnClickListener() 
			{
	            public void onClick(DialogInterface dialog, int arg) 
	            {
	            	marker = !marker;
	            	showPen = false;
	            	Toast.makeText(getBaseContext(), marker ? R.string.use_marker : R.string.use_pen, Toast.LENGTH_SHORT).show();
    			}
	        });
	        ad.setNeutralButton(R.string.note, new DialogInterface.OnClickListener() 
			{
	            public void onClick(DialogInterface dialog, int arg) 
	            {
	            	// Opens the page list; pressing a dialog button also dismisses this colour
	            	// dialog.
	            	setPage();
	            	showPen = false;
    			}
	        });
			ad.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
			    public void onCancel(DialogInterface dialog) 
			    {
			        showPen = false;
			    }
			});
			ad.show();
		}
	}
	
	public void setPage() 
	{
		AlertDialog.Builder ad = new AlertDialog.Builder(this);
        ad.setTitle(R.string.note);
        ad.setIcon(R.drawable.note);
        // The chosen row index goes to setNote, which maps 0..7 to a notepad drawable and
        // otherwise falls back to 0; it is then saved as the note preference read at startup.
        ad.setItems(R.array.notes, new DialogInterface.OnClickListener() 
		{
            public void onClick(DialogInterface dialog, int item) 
            {
            	view.setNote(item);
            	try
            	{
    				SharedPreferences.Editor editor = pref.edit();
    				editor.putInt("note", item);
    				editor.commit();
            	} 
            	catch (Exception e)
				{
					e.printStackTrace();
				}
    		}
        });
        ad.show();
	}

	/**
	 * Creates a screen-sized ARGB bitmap and canvas on the first call, then draws the whole view,
	 * background and strokes, into it; later calls reuse the same bitmap.
	 */
	private void drawBitmap()
	{
		if (bitmap == null)
		{
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			canvas = new Canvas(bitmap);
		}
        view.draw(canvas);
	}
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
		getMenuInflater().inflate(R.menu.menu, menu);
		// Hides the camera item on devices without a camera, so the capture intent is never
		// offered there.
		if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA))
			menu.removeItem(R.id.camera);
		return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
        switch (item.getItemId()) 
        {  
        	// Handle clicks on ActionBar home icon
            case android.R.id.home: 
            	setPage();
            	break;  
        	// Clearing from the menu also resets the background to the current page, discarding
        	// any imported picture; cancel leaves everything as it was.
        	case R.id.clear:
    			AlertDialog.Builder ad = new AlertDialog.Builder(this);
    	        ad.setTitle(android.R.string.dialog_alert_title);
    	        ad.setIcon(R.drawable.clear);
    	        ad.setMessage(getResources().getString(R.string.clear) + "?");
    	        ad.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
    	        {
    	            public void onClick(DialogInterface dialog, int arg)
    	            {
    	            	view.clearScreen();
  			        }
  			    });
  			    ad.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
  			    {
  			        public void onClick(DialogInterface dialog, int arg) 
  			        {
						// Nothing to do
  			        }
  			    });
  			    ad.setOnCancelListener(new DialogInterface.OnCancelListener()
  			    {
  			        public void onCancel(DialogInterface dialog) 
  			        {
						// Nothing to do
  			        }
  			    });
  			    ad.show();
        	    break;
        	case R.id.pen:
            	setPen();
        		break;
        	case R.id.camera:
        		// The capture app writes the photo to camera.jpg in external storage; the menu
        		// item id doubles as the request code that onActivityResult switches on.
        		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "camera.jpg")));
        		startActivityForResult(intent, R.id.camera);
        		break;
        	case R.id.album:
        		// Lets the user pick any image; the result carries its content URI.
        		Intent pic = new Intent(Intent.ACTION_GET_CONTENT);
        		pic.setType("image/*");
        		startActivityForResult(pic, R.id.album);
        		break;
        	case R.id.save:
        		drawBitmap();
 	    	    // insertImage returns the new image's content URL, or null when the store write
 	    	    // fails; the broadcast asks the media scanner to index it.
 	    	    String fileURL = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "Doodle Note", "Picture"); 				
 	    	    if (fileURL != null)
 	    	    {
 	    	    	Toast.makeText(this, R.string.saved, Toast.LENGTH_LONG).show();
				    final Uri uri = Uri.parse(fileURL);
	    			sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
 	    	    }
 	    	    else
 	    	    {
 	    	    	Toast.makeText(this, R.string.disk_error, Toast.LENGTH_SHORT).show();
 	    	    }
        		break;
        	case R.id.share:
        		drawBitmap();
        		// Sharing also inserts the image into the media store first, because the send
        		// intent streams from a content URI.
        		String url = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "Doodle Note", "Picture"); 
        		if (url != null)
        		{
        			Uri uri = Uri.parse(url);
            		Resources res = getResources();
            		Intent share = new Intent(Intent.ACTION_SEND); 
            		share.putExtra(Intent.EXTRA_SUBJECT, res.getString(R.string.app_name));
            		share.putExtra(Intent.EXTRA_STREAM, uri);
            		share.setType("image/jpeg"); 
            		startActivity(Intent.createChooser(share, res.getString(R.string.share)));
        		}
        		else
        		{
        			Toast.makeText(this, R.string.error, Toast.LENGTH_SHORT).show();
        		}
        		break;
        	case R.id.exit:
        		// This menu item is the way to leave, because onKeyDown consumes the back key.
        		finish();
        		break;
        }
        return true;
    }
 
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
    	// Starts true so every handled key is consumed; only the default branch defers to the
    	// superclass.
    	boolean val = true;
        switch (keyCode) 
        {
	        case KeyEvent.KEYCODE_DPAD_UP:
	        	// The arrow keys nudge the most recent stroke by 5 pixels.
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
	        case KeyEvent.KEYCODE_BACK:
	        	// Back removes the last stroke instead of leaving the activity.
	        	view.undo();
	        	break;
	        case KeyEvent.KEYCODE_DPAD_CENTER:
	        	marker = !marker;
    			Toast.makeText(this, marker ? R.string.use_marker : R.string.use_pen, Toast.LENGTH_SHORT).show();
	        	break;
	        case KeyEvent.KEYCODE_CALL:
	        	// Unlike clearScreen, this keeps the current background, so an imported picture
	        	// stays.
	        	view.clear();
	        	break;
	        default:
	        	val = super.onKeyDown(keyCode, event);
	        	break;
        }
    	return val;
    }
    
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
    	super.onActivityResult(requestCode, resultCode, data);
    	try
    	{
        	switch (requestCode) 
        	{
	    		case R.id.camera:
	        		// A cancelled capture or pick leaves the drawing unchanged.
	        		if (resultCode == RESULT_OK) 
	        		{
	        			// The capture app wrote the photo to the path passed in EXTRA_OUTPUT; the
	        			// file is deleted once decoded, because the picture now lives in memory.
	        			File file = new File(Environment.getExternalStorageDirectory(), "camera.jpg");
	    				view.setPicture(BitmapFactory.decodeFile(file.toString()));
	    				file.delete();
	    			}
	    			break;
	    		case R.id.album:
	        		if (resultCode == RESULT_OK) 
	        		{
    					// Any failure opening or decoding the URI lands in the catch below and
    					// shows an error toast.
    					Uri uri = data.getData();
    					InputStream in = getContentResolver().openInputStream(uri);
    					Bitmap pic = BitmapFactory.decodeStream(in);
    					in.close();
    					view.setPicture(pic);
	    			}
	    			break;
	    	}
    	}
    	catch (Exception e)
    	{
			Toast.makeText(this, R.string.error, Toast.LENGTH_SHORT).show();
    	}
    }
 
    @Override
    public boolean onTouchEvent(MotionEvent event) 
    {
    	int x = (int) event.getX();
    	int y = (int) event.getY();
	    switch (event.getAction()) 
	    {
	    	case MotionEvent.ACTION_DOWN:
	    		paint = true;
	    		// Each touch down starts a new stroke with the current colour and, in marker mode,
	    		// double the pen size.
	    		view.startLine(x, y, marker ? penSize * 2 : penSize, colors[color]);
	    		break;
	    	case MotionEvent.ACTION_MOVE:
	    		if (paint)
	    			view.addLine(x, y);
	    		break;
	    	case MotionEvent.ACTION_UP:
	    		paint = false;
	    		break;
	    	case MotionEvent.ACTION_CANCEL:
 	    		paint = false;
	    		break;
	    }
	    return true;
  } 
}

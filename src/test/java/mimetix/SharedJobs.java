/*
 * Drives an app's drawing activity under Robolectric as a user would, through touches, keys, menu
 * picks, dialog buttons, accelerometer readings and activity results. It then checks the outcome
 * through saved preferences, the drawing view's background and strokes, toasts, started intents
 * and the pixels of the drawn window. start() registers an accelerometer and builds the activity
 * into the shared activity and controller fields, which every other helper uses. So each test sets
 * its preferences, features and providers first, and calls start() before anything else.
 * Subclasses give the activity class and the view's stroke list, while Media and gallery() take
 * the place of the device's media storage where a test registers them.
 */
package mimetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/**
 * The jobs that both apps do alike, driven as a user drives them. Each app's DoodleNoteTest runs
 * them against its own activity and view.
 */
public abstract class SharedJobs {

	/**
	 * Set by start() and null before it; every helper that reaches the app goes through these two
	 * fields.
	 */
	protected Activity activity;
	protected ActivityController<? extends Activity> controller;

	/**
	 * The activity class that start() builds; each subclass passes its own app's DoodleNote.
	 */
	private final Class<? extends Activity> app;

	protected SharedJobs(final Class<? extends Activity> app) {
		this.app = app;
	}

	/** The strokes of the app's drawing view. */
	protected abstract List<?> lines();

	/**
	 * Resolves the view id by name at run time, since each app has its own R class and this shared
	 * code can name neither.
	 */
	protected View view() {
		return activity.findViewById(id("paint", "id"));
	}

	// D1, N1
	@Test
	public void startRestoresSavedColourAndPageUnderTranslucentBar() {
		// Committed before start() so the activity reads them when it is created; the stored page
		// index is zero-based, so 3 picks the drawable notepad4, and colour 4 turns out black
		// below.
		prefs().edit().putInt("color", 4).putInt("note", 3).commit();
		start();
		assertEquals(id("notepad4", "drawable"), page());
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		// The start toast carries an image view rather than text.
		assertTrue(ShadowToast.getLatestToast().getView() instanceof ImageView);
		// Row 20 lies in the bar over the page: its red must be above zero yet under half the
		// paper's, so the page shows dimmed through the bar rather than hidden or untouched.
		final int bar = pixel(250, 20), paper = pageColour(4);
		assertTrue(Color.red(bar) > 0 && Color.red(bar) < Color.red(paper) / 2);
		stroke(100, 200, 200, 200);
		assertEquals(Color.BLACK, pixel(150, 200));
	}

	@Test
	public void storedPageOutsideRangeFallsBackToFirst() {
		// The chooser offers six pages, indexes 0 to 5, so 6 is past the end.
		prefs().edit().putInt("note", 6).commit();
		start();
		assertEquals(id("notepad1", "drawable"), page());
	}

	// D2, N2
	@Test
	public void fingerDrawsStrokeUnderIt() {
		start();
		stroke(100, 200, 200, 200);
		// With no saved colour the pen is blue.
		assertEquals(Color.BLUE, pixel(150, 200));
		// The pen is width / 160 = 2 and is drawn twice that wide: 3 px from the middle shows the page.
		assertEquals(pageColour(1), pixel(150, 203));
		// A move with no finger down, after the stroke has ended, must draw nothing and add no
		// stroke.
		touch(MotionEvent.ACTION_MOVE, 150, 300);
		assertEquals(pageColour(1), pixel(150, 260));
		assertEquals(1, lines().size());
	}

	@Test
	public void cancelEndsStrokeAndMarkerDrawsTwiceAsWide() {
		start();
		// Centre switches from pen to marker, as the toast in the key test shows.
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		touch(MotionEvent.ACTION_DOWN, 100, 200);
		touch(MotionEvent.ACTION_MOVE, 200, 200);
		// Cancel ends the stroke, so the next move must not extend it and (200, 260) stays paper;
		// 3 px off the line's middle is blue here, where the pen showed paper.
		touch(MotionEvent.ACTION_CANCEL, 200, 200);
		touch(MotionEvent.ACTION_MOVE, 200, 300);
		assertEquals(Color.BLUE, pixel(150, 203));
		assertEquals(pageColour(1), pixel(200, 260));
	}

	// D3, N3
	@Test
	public void penDialogPickSetsAndSavesColour() {
		start();
		select("pen");
		assertEquals(text("color"), shadowOf(dialog()).getTitle());
		// Item 0 is red, and its index 0 is saved under "color".
		shadowOf(dialog()).clickOnItem(0);
		assertEquals(0, prefs().getInt("color", -1));
		stroke(100, 200, 200, 200);
		assertEquals(Color.RED, pixel(150, 200));
	}

	@Test
	public void penDialogTogglesModeOpensChooserAndNeverStacks() {
		start();
		select("pen");
		// A second pick while the colour dialog is open must not show another one.
		select("pen");
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		assertEquals(text("use_marker"), dialog().getButton(AlertDialog.BUTTON_POSITIVE).getText());
		// In pen mode the positive button offers the marker; pressing it switches, toasts the same
		// text, and the button then reads use_pen.
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(text("use_marker"), ShadowToast.getTextOfLatestToast());
		select("pen");
		assertEquals(text("use_pen"), dialog().getButton(AlertDialog.BUTTON_POSITIVE).getText());
		// Neutral leaves the colour dialog for the chooser of six pages.
		press(AlertDialog.BUTTON_NEUTRAL);
		assertEquals(text("note"), shadowOf(dialog()).getTitle());
		assertEquals(6, shadowOf(dialog()).getItems().length);
		// Dismissing the chooser must leave nothing that stops the pen dialog from opening again.
		back();
		select("pen");
		assertEquals(text("color"), shadowOf(dialog()).getTitle());
	}

	// D4, N4
	@Test
	public void pageChooserFromHomeIconSetsAndSavesPage() {
		start();
		final View home = activity.getWindow().getDecorView().findViewById(android.R.id.home);
		// The icon's grandparent is the view that takes the click, and it must be enabled for the
		// home icon to act.
		final View button = (View) home.getParent().getParent();
		assertTrue(button.isEnabled());
		button.performClick();
		// Runs what the click posted to the main looper, so the chooser is shown before dialog()
		// reads it.
		ShadowLooper.idleMainLooper();
		// Item 2 shows notepad3 and saves 2: the saved index is one less than the drawable's
		// number.
		shadowOf(dialog()).clickOnItem(2);
		assertEquals(id("notepad3", "drawable"), page());
		assertEquals(2, prefs().getInt("note", -1));
	}

	// D5, N6
	@Test
	public void clearAsksThenRemovesStrokesAndRestoresPage() {
		start();
		stroke(100, 200, 200, 200);
		// Loading a picture drops the first stroke, so only the second one is left to clear;
		// clearing must also swap the picture back for page one.
		album(jpeg(160, 100));
		stroke(100, 200, 200, 200);
		select("clear");
		assertEquals(text("clear") + "?", shadowOf(dialog()).getMessage());
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, lines().size());
		assertEquals(id("notepad1", "drawable"), page());
	}

	@Test
	public void clearCancelOrBackKeepsEverything() {
		start();
		stroke(100, 200, 200, 200);
		select("clear");
		// Both ways of declining are tried in turn; the stroke must survive both, in the list and
		// on screen.
		press(AlertDialog.BUTTON_NEGATIVE);
		select("clear");
		back();
		assertEquals(1, lines().size());
		assertEquals(Color.BLUE, pixel(150, 200));
	}

	// D6, N7
	@Test
	public void shakeAsksToClear() {
		start();
		stroke(100, 200, 200, 200);
		// A z of minus 15 counts, so the sign of a reading does not matter.
		shake(0, 0, -15);
		assertEquals(text("clear") + "?", shadowOf(dialog()).getMessage());
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, lines().size());
	}

	@Test
	public void shakeAsksOnlyWhenDrawnHardEnoughInFrontAndOnce() {
		start();
		// With no strokes, even a hard shake asks nothing.
		shake(15, 0, 0);
		assertNull(dialog());
		stroke(100, 200, 200, 200);
		// (14, 14, 14) is about 24.2 long, longer than (0, 15, 0), yet must not ask: one axis has
		// to reach 15 on its own.
		shake(14, 14, 14);
		assertNull(dialog());
		shake(0, 15, 0);
		final AlertDialog asked = dialog();
		// A second shake while the question is still open must not ask again.
		shake(0, 15, 0);
		assertEquals(asked, dialog());
		// Once the question is dismissed, a shake asks anew.
		back();
		shake(0, 15, 0);
		assertNotEquals(asked, dialog());
		final SensorManager sensors = (SensorManager) activity.getSystemService(Activity.SENSOR_SERVICE);
		// The activity itself is the listener; pausing must unregister it and resuming must
		// register it again.
		controller.pause();
		assertFalse(shadowOf(sensors).hasListener((SensorEventListener) activity));
		controller.resume();
		assertTrue(shadowOf(sensors).hasListener((SensorEventListener) activity));
	}

	// D7, N8
	@Test
	public void cameraPhotoCoversScreenCentredAndIsDeleted() throws Exception {
		// The camera item is offered only while the device reports a camera; Media answers the
		// media authority for this test.
		shadowOf(packages()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		start();
		stroke(100, 200, 200, 200);
		select("camera");
		final Intent capture = shadowOf(activity).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		final File file = new File(Environment.getExternalStorageDirectory(), "camera.jpg");
		assertEquals(Uri.fromFile(file), capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(jpeg(160, 100));
		}
		// The test writes the photo where the app asked and returns no data, so the app must read
		// its own output file, and it must delete that file once the photo is loaded.
		shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
		assertPicture();
		assertFalse(file.exists());
	}

	@Test
	public void cameraCancelledChangesNothingAndIsGoneWithoutCamera() {
		shadowOf(packages()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		start();
		stroke(100, 200, 200, 200);
		select("camera");
		// A cancelled capture leaves the stroke and page one as they were.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertEquals(1, lines().size());
		assertEquals(id("notepad1", "drawable"), page());
		// menu() is rebuilt on each call, so it reflects the feature being turned off.
		shadowOf(packages()).setSystemFeature(PackageManager.FEATURE_CAMERA, false);
		assertNull(menu().findItem(id("camera", "id")));
	}

	// D8, N9
	@Test
	public void albumPictureBecomesBackgroundOrShowsError() {
		start();
		stroke(100, 200, 200, 200);
		album(jpeg(160, 100));
		assertPicture();
		// A picture the size of the view; its JPEG cyan is checked loosely, green high and red
		// low, since lossy encoding shifts exact values.
		album(jpeg(320, 470));
		assertTrue(Color.green(pixel(160, 300)) > 200 && Color.red(pixel(160, 300)) < 50);
		select("album");
		// RESULT_OK with no data Uri must end in the error toast.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, null);
		assertEquals(text("error"), ShadowToast.getTextOfLatestToast());
	}

	// D9, N10
	@Test
	public void saveStoresDrawingInGallery() {
		// Registered before the save, so the picture the app writes to SAVED lands in this buffer.
		final ByteArrayOutputStream gallery = gallery();
		start();
		stroke(100, 200, 200, 200);
		select("save");
		assertEquals(text("saved"), ShadowToast.getTextOfLatestToast());
		// The first insert names the picture Doodle Note.
		assertEquals("Doodle Note", shadowOf(activity.getContentResolver()).getInsertStatements().get(0)
				.getContentValues().getAsString(MediaStore.Images.Media.DISPLAY_NAME));
		final Intent scan = shadowOf(activity).getBroadcastIntents().get(0);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		// The scan broadcast points at the Uri that the insert returned.
		assertEquals(SAVED, scan.getData());
		final Bitmap saved = BitmapFactory.decodeByteArray(gallery.toByteArray(), 0, gallery.size());
		// The saved picture is the view's 320 x 470; blue is only bounded below, to allow for
		// lossy encoding.
		assertEquals(320, saved.getWidth());
		assertEquals(470, saved.getHeight());
		assertTrue(Color.blue(saved.getPixel(150, 200)) > 200);
	}

	// D10, N11
	@Test
	public void shareOffersSavedPicture() {
		// Share saves the drawing too, so the gallery stream is registered and the send must carry
		// SAVED.
		gallery();
		start();
		select("share");
		final Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(text("share"), chooser.getStringExtra(Intent.EXTRA_TITLE));
		final Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		assertEquals(SAVED, send.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals(text("app_name"), send.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void failedGalleryInsertShowsErrors() {
		// Media takes the insert but throws on opening the file, and no stream is registered for
		// SAVED; save must toast disk_error, and share must toast error and start nothing.
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		start();
		select("save");
		assertEquals(text("disk_error"), ShadowToast.getTextOfLatestToast());
		select("share");
		assertEquals(text("error"), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	// D11, N12
	@Test
	public void exitFinishes() {
		start();
		select("exit");
		assertTrue(activity.isFinishing());
	}

	// D12, N14
	@Test
	public void keysMoveLastStrokeToggleModeAndClear() {
		start();
		album(jpeg(160, 100));
		// Down and up at one point: the stroke is a single dot at (100, 200).
		stroke(100, 200, 100, 200);
		final Drawable picture = view().getBackground();
		// Cleared so that the check below shows the keys themselves invalidated the view.
		shadowOf(view()).clearWasInvalidated();
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		// Each arrow moves the last stroke 5 px: two downs and two rights take the dot from (100,
		// 200) to (110, 210), and one up and one left bring it to (105, 205).
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertTrue(shadowOf(view()).wasInvalidated());
		assertEquals(Color.BLUE, pixel(110, 210));
		assertNotEquals(Color.BLUE, pixel(100, 200));
		key(KeyEvent.KEYCODE_DPAD_UP);
		key(KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals(Color.BLUE, pixel(105, 205));
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(text("use_marker"), ShadowToast.getTextOfLatestToast());
		// Call clears the strokes but, unlike the clear menu, keeps the picture background.
		key(KeyEvent.KEYCODE_CALL);
		assertEquals(0, lines().size());
		assertEquals(picture, view().getBackground());
	}

	protected void start() {
		final SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication()
				.getSystemService(Activity.SENSOR_SERVICE);
		// Added before the activity is built, so the app finds an accelerometer to register for;
		// shake() asks for the same default sensor.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		controller = Robolectric.buildActivity(app).setup();
		activity = controller.get();
	}

	protected SharedPreferences prefs() {
		// The preference file "dnote" is the one the apps read, as the tests that store values
		// before start() show; mode 0 is private.
		return RuntimeEnvironment.getApplication().getSharedPreferences("dnote", 0);
	}

	protected int id(final String name, final String type) {
		// Looks resources up by name in the running app's package, so each subclass gets its own
		// app's ids; an unknown name gives 0.
		return activity.getResources().getIdentifier(name, type, activity.getPackageName());
	}

	protected String text(final String name) {
		return activity.getString(id(name, "string"));
	}

	protected Menu menu() {
		// A fresh menu on each call, filled by the app's own onCreateOptionsMenu, so items that
		// depend on current state, such as the camera, appear as the app would show them now.
		final Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		return menu;
	}

	/** Picks a menu item that the options menu shows. */
	protected void select(final String name) {
		final android.view.MenuItem item = menu().findItem(id(name, "id"));
		// The name is the failure message, so a missing item is named.
		assertNotNull(name, item);
		// Delivered as the options panel delivers a pick; idling then runs what the pick posted,
		// such as dialogs and toasts.
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
		ShadowLooper.idleMainLooper();
	}

	protected static AlertDialog dialog() {
		// The latest alert dialog Robolectric has seen, or null if none was shown.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	protected static void back() {
		// Cancels the latest dialog as the Back key would.
		dialog().onBackPressed();
		ShadowLooper.idleMainLooper();
	}

	protected static void press(final int button) {
		dialog().getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	protected void touch(final int action, final float x, final float y) {
		// Down and event times are 0 and there is no meta state; dispatching to the activity lets
		// the window route the event to the view under the point.
		activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	/**
	 * Only one move, so the stroke is the straight segment from the start point to the end point.
	 */
	protected void stroke(final float x, final float y, final float x2, final float y2) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_MOVE, x2, y2);
		touch(MotionEvent.ACTION_UP, x2, y2);
	}

	protected void key(final int code) {
		// Only a key-down is sent; no matching key-up follows.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		ShadowLooper.idleMainLooper();
	}

	protected void shake(final float x, final float y, final float z) {
		final SensorManager sensors = (SensorManager) activity.getSystemService(Activity.SENSOR_SERVICE);
		// Sent to every listener registered with the manager, as one accelerometer reading of x, y
		// and z.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
				.setValues(new float[] {x, y, z}).build());
		ShadowLooper.idleMainLooper();
	}

	/** The colour that the window shows at a point. */
	protected int pixel(final int x, final int y) {
		// Draws the whole decor view into a new bitmap on every call, so it sees the window as it
		// is now, bars included, in window coordinates.
		final View window = activity.getWindow().getDecorView();
		final Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(shot));
		return shot.getPixel(x, y);
	}

	protected int page() {
		// The resource id the background was loaded from, so page number N gives the id of
		// notepadN.
		return shadowOf(view().getBackground()).getCreatedFromResId();
	}

	protected int pageColour(final int page) {
		// page here is the drawable's number, 1 to 6, not the zero-based saved index; the top-left
		// pixel is taken as the paper's colour.
		return BitmapFactory.decodeResource(activity.getResources(), id("notepad" + page, "drawable")).getPixel(0, 0);
	}

	private PackageManager packages() {
		return RuntimeEnvironment.getApplication().getPackageManager();
	}

	/** Picks a picture in the album, as the app asks for it. */
	protected void album(final byte[] picture) {
		select("album");
		// The app must ask for any image through GET_CONTENT; the test answers with a made-up
		// content Uri whose stream holds the given bytes.
		final Intent pick = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("image/*", pick.getType());
		final Uri uri = Uri.parse("content://album/1");
		shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(picture));
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
	}

	/** A 160x100 picture covers 320x470 at 4.7 times its size: 752x470, centred. */
	protected void assertPicture() {
		// 4.7 is 470 / 100, the larger of the two ratios (320 / 160 is only 2), so the height fits
		// and the width overflows by 432 px, split evenly by centre gravity; a new picture also
		// drops all strokes.
		final BitmapDrawable background = (BitmapDrawable) view().getBackground();
		assertEquals(752, background.getBitmap().getWidth());
		assertEquals(470, background.getBitmap().getHeight());
		assertEquals(Gravity.CENTER, background.getGravity());
		assertEquals(0, lines().size());
	}

	protected static byte[] jpeg(final int width, final int height) {
		final Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// Solid cyan at quality 90; decoding may not give exact cyan back, hence the loose colour
		// checks.
		picture.eraseColor(Color.CYAN);
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	/** Where the gallery stores its first picture, as Robolectric's resolver answers an insert. */
	protected static final Uri SAVED = Uri.parse("content://media/external/images/media/1");

	protected ByteArrayOutputStream gallery() {
		// What the app writes on SAVED goes to this buffer, so call it before the save and decode
		// the bytes afterwards.
		final ByteArrayOutputStream gallery = new ByteArrayOutputStream();
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerOutputStream(SAVED, gallery);
		return gallery;
	}

	/**
	 * The device's media provider, played: it answers a scan with the scanned file, takes an
	 * insert, and cannot store a file.
	 */
	public static class Media extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Bundle call(final String method, final String arg, final Bundle extras) {
			final Bundle scanned = new Bundle();
			scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return scanned;
		}

		@Override
		public Uri insert(final Uri uri, final ContentValues values) {
			// Every insert gets SAVED, whatever the values.
			return SAVED;
		}

		@Override
		public ParcelFileDescriptor openFile(final Uri uri, final String mode) throws FileNotFoundException {
			// Opening any file always fails, so a write through this provider never succeeds.
			throw new FileNotFoundException("full");
		}

		@Override
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			// Queries and type lookups give null; deletes and updates change no rows.
			return null;
		}

		@Override
		public String getType(final Uri uri) {
			return null;
		}

		@Override
		public int delete(final Uri uri, final String s, final String[] a) {
			return 0;
		}

		@Override
		public int update(Uri u, ContentValues v, String s, String[] a) {
			return 0;
		}
	}
}

/*
 * Runs the shared jobs against mimetix.doodlenote's DoodleNote and checks what only it does: the
 * ad band under the drawing, straight lines between two fingers, the undo item, no shake question
 * over another dialog, and Back asking before exit.
 */
package mimetix.doodlenote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

import mimetix.SharedJobs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The jobs of mimetix.doodlenote: those it shares with the older app, and its own. */
@RunWith(RobolectricTestRunner.class)
public class DoodleNoteTest extends SharedJobs {

	public DoodleNoteTest() {
		super(DoodleNote.class);
	}

	@Override
	protected List<?> lines() {
		return ((DoodleView) view()).lines;
	}

	// N1
	@Test
	public void startAsksForAnAdBelowTheDrawing() {
		start();
		// penSize is width / 160; on a 320 px wide screen that is 2.
		assertEquals(activity.getWindowManager().getDefaultDisplay().getWidth() / 160, DoodleView.penSize);
		// The ad view is shown right under the drawing with a colour background, which the AdView
		// here gets only from loadAd, so the app must have asked for an ad.
		final View ad = activity.findViewById(R.id.adView);
		assertTrue(ad.isShown());
		assertEquals(view().getBottom(), ad.getTop());
		assertTrue(ad.getBackground() instanceof ColorDrawable);
	}

	// N2
	@Test
	public void twoFingersDrawStraightSegmentsFromFirstToSecond() {
		start();
		touch(MotionEvent.ACTION_DOWN, 100, 300);
		// Pointer index 1 goes down at (250, 300), giving a second stroke: the straight segment
		// from (100, 300), passing (200, 300).
		fingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 250, 300);
		assertEquals(2, lines().size());
		assertEquals(Color.BLUE, pixel(200, 300));
		// Moving the second finger keeps two strokes: the segment changes, but no new stroke is
		// added.
		fingers(MotionEvent.ACTION_MOVE, 0, 350);
		fingers(MotionEvent.ACTION_MOVE, 250, 0);
		assertEquals(2, lines().size());
		fingers(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 250, 300);
		// After the second finger lifts, the first finger's stroke carries on down to (100, 400).
		touch(MotionEvent.ACTION_MOVE, 100, 400);
		assertEquals(Color.BLUE, pixel(100, 350));
		assertEquals(pageColour(1), pixel(175, 350));
	}

	// N5
	@Test
	public void undoRemovesLastStroke() {
		start();
		stroke(100, 200, 200, 200);
		stroke(100, 300, 200, 300);
		// The undo item drops the newer stroke at y 300.
		select("undo");
		assertEquals(1, lines().size());
		assertEquals(pageColour(1), pixel(150, 300));
	}

	// N7
	@Test
	public void noShakeDialogOverAnotherDialog() {
		start();
		stroke(100, 200, 200, 200);
		select("pen");
		// With the colour dialog open, a shake must not ask to clear.
		shake(15, 0, 0);
		assertEquals(text("color"), shadowOf(dialog()).getTitle());
		back();
		// After Back on the dialog, Back on the activity asks to exit; declining leaves no dialog,
		// and the same shake now asks.
		key(KeyEvent.KEYCODE_BACK);
		press(AlertDialog.BUTTON_NEGATIVE);
		shake(15, 0, 0);
		assertEquals(text("clear") + "?", shadowOf(dialog()).getMessage());
	}

	// N13
	@Test
	public void backAsksWhetherToExit() {
		start();
		stroke(100, 200, 200, 200);
		key(KeyEvent.KEYCODE_BACK);
		assertEquals(text("exit") + "?", shadowOf(dialog()).getMessage());
		// Declining keeps the app open and the stroke in place.
		press(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(activity.isFinishing());
		assertEquals(1, lines().size());
		key(KeyEvent.KEYCODE_BACK);
		press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}

	/** The first finger at (100, 300) and the second at (x, y). */
	private void fingers(final int action, final float x, final float y) {
		// Pointer ids are 0 and 1; the index in the action's pointer bits picks which finger goes
		// down or up.
		final MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[2];
		final MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[2];
		for (int i = 0; i < 2; i++) {
			ids[i] = new MotionEvent.PointerProperties();
			ids[i].id = i;
			at[i] = new MotionEvent.PointerCoords();
		}
		at[0].x = 100;
		at[0].y = 300;
		at[1].x = x;
		at[1].y = y;
		// Times are 0, meta and button state 0, precision 1, and device, edge flags, source and
		// flags 0.
		activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
	}
}

/*
 * Runs every shared job against mimetix.dnote's DoodleNote, reading strokes straight from its
 * DoodleView's lines field, and adds one check: Back removes the newest stroke and leaves the
 * activity open.
 */
package mimetix.dnote;

import static org.junit.Assert.assertEquals;

import android.view.KeyEvent;

import java.util.List;

import mimetix.SharedJobs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The jobs of mimetix.dnote: those it shares with the newer app, and Back's undo. */
@RunWith(RobolectricTestRunner.class)
public class DoodleNoteTest extends SharedJobs {

	public DoodleNoteTest() {
		super(DoodleNote.class);
	}

	@Override
	protected List<?> lines() {
		return ((DoodleView) view()).lines;
	}

	// D12
	@Test
	public void backUndoesLastStroke() {
		start();
		stroke(100, 200, 200, 200);
		stroke(100, 300, 200, 300);
		key(KeyEvent.KEYCODE_BACK);
		assertEquals(1, lines().size());
		assertEquals(false, activity.isFinishing());
	}
}

/*
 * Holds the drawing. Each stroke is a Path subclass that carries its own half-width and color;
 * strokes are kept in order in lines and redrawn in full by onDraw. A touch-down starts a stroke
 * and each move extends the last one, while two fingers add straight segments between the
 * pointers. The activity drives the rest through undo, clear, clearScreen, moveLine and the
 * background setters, each of which invalidates the whole view. New strokes and segments
 * invalidate only the box around themselves.
 */
package mimetix.doodlenote;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class DoodleView extends View {
	
	/**
	 * Line.add reads px and py as the previous point when sizing its repaint box, so onTouchEvent
	 * updates them only after addLine.
	 */
	int px; // previous coordinates
	int py;
	int note = 0;
	/**
	 * Index into colors, 0..5; the default 2 selects blue.
	 */
	int color = 2;
	/**
	 * True while a stroke is in progress; up and cancel turn it off.
	 */
	Boolean paint = false;
	Boolean marker = false;
	/**
	 * 999 is only the initial capacity, and the list grows beyond it.
	 */
	ArrayList<Line> lines = new ArrayList<Line>(999);
	Paint linePaint = new Paint();
	Resources res;
	
	/**
	 * Set by the activity from the screen width; onDraw strokes at twice this value.
	 */
	static int penSize;
	/**
	 * Copied from the activity's statics once, when this class is first initialized.
	 */
	static int WIDTH = DoodleNote.width;
	static int HEIGHT = DoodleNote.height;
	static int[] notepad = new int[8];
	static int[] colors = 
		{ Color.RED, Color.GREEN, Color.BLUE, Color.MAGENTA, Color.BLACK, Color.WHITE } ;
	
	public DoodleView(final Context context, final AttributeSet attrs) {
    
		super(context, attrs);
	    linePaint.setStyle(Paint.Style.STROKE);
	    linePaint.setStrokeJoin(Paint.Join.ROUND);
	    linePaint.setStrokeCap(Paint.Cap.ROUND);
	    res = context.getResources();
	    
	    // setNote
	    notepad[0] = R.drawable.notepad1;
	    // The shared table is refilled by every instance; its eight slots match the 0..7 range
	    // that setNote accepts.
	    notepad[1] = R.drawable.notepad2;
	    notepad[2] = R.drawable.notepad3;
	    notepad[3] = R.drawable.notepad4;
	    notepad[4] = R.drawable.notepad5;
	    notepad[5] = R.drawable.notepad6;
	    notepad[6] = R.drawable.notepad7;
	    notepad[7] = R.drawable.notepad8;
	}
	
	@Override
	public boolean onTouchEvent(final MotionEvent event) {

        final int x = (int) event.getX();
        final int y = (int) event.getY();
        
        if (event.getPointerCount() > 1) { // Multi - Touch
        	try {
	        	if (paint) {
	        		final int x2 = (int) event.getX(1);
	        		final int y2 = (int) event.getY(1);
	        		if (x2 > 0 && y2 > 0) { // If x2 and y2 all are more than 0, line is drawn.
	        			// Each two-finger event adds a separate straight segment between the two
	        			// pointers, at the current pen or marker size.
	        			lines.add(new Line(x, y, x2, y2, 
	        					marker ? penSize * 2 : penSize, colors[color]));
	        		}
	        	}
	        	// If painting was off, this event only turns it on, and segments begin with the
	        	// next event.
	        	paint = true;
	        	if (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP && event.getPointerCount() == 2) {
	        		// The finger left on the screen goes on drawing as a new stroke from where it is.
	        		final int rest = 1 - event.getActionIndex();
	        		// rest picks the pointer that stays: lifting pointer 0 gives 1, and lifting
	        		// pointer 1 gives 0.
	        		px = (int) event.getX(rest);
	        		py = (int) event.getY(rest);
	        		startLine(px, py, marker ? penSize * 2 : penSize, colors[color]);
	        	}
        	} catch (final Exception e) {}
        } else {
        
	        switch (event.getAction()) {
		        case MotionEvent.ACTION_DOWN:
		            paint = true;
		        	// The stroke is added before any move, so a plain tap still leaves a dot.
		        	startLine(x, y, marker ? penSize * 2 : penSize, colors[color]);
		        	px = x;
		            py = y;
		            break;
		        case MotionEvent.ACTION_MOVE:
		        	// Moves arriving after an up or cancel only update the previous point.
		        	if (paint) addLine(x, y);
		            px = x;
		            py = y;
		            break;
		        case MotionEvent.ACTION_UP:
		        	paint = false;
		            break;
		        case MotionEvent.ACTION_CANCEL:
		        	paint = false;
		            break;
	        }
        }
        return true;
	}
	
	// Setting the background image.
	public void setNote(int note) {
		
		// Out-of-range pages fall back to page 0; for example, 8 becomes 0.
		note = note > 7 || note < 0 ? 0 : note;
		this.note = note;
		setBackgroundResource(notepad[note]);
		invalidate();
	}
	
	public void undo() {
		final int last = lines.size();
		// On an empty list nothing is removed, but the view still repaints.
		if (last > 0) {
			lines.remove(last - 1); // Remove the last line.
		}
		invalidate();
	}
	
	public void clear() {
		lines.clear();
		invalidate();
	}
	
	public void clearScreen() {
		lines.clear();
		// Unlike clear, this also drops a photo background and restores the current page.
		setBackgroundResource(notepad[note]);
		invalidate();
	}
	
	public void setPicture(final Bitmap bitmap) {
		
		try {
			// A null bitmap throws here, before anything has changed, and the method returns
			// leaving the view as it was.
			final int width = bitmap.getWidth();
			final int height = bitmap.getHeight();
			
	  		// The larger ratio makes the image cover the whole screen. For a 720x1280 screen and a
	  		// 3000x4000 photo, 0.24 against 0.32 gives 0.32, so the image becomes 960x1280,
	  		// centered, with the extra width outside the view.
	  		final float scaleFactor = Math.max(
	  			(float) WIDTH / width,
	  			(float) HEIGHT / height);
	  		final int newWidth = Math.round(width * scaleFactor);
	  		final int newHeight = Math.round(height * scaleFactor);
	  		
	  		final Bitmap newBit = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, false);
	  		final BitmapDrawable bd = new BitmapDrawable(res, newBit);
	  		bd.setGravity(Gravity.CENTER);
	  		setBackgroundDrawable(bd);
	  		// The source bitmap is recycled, unless it is already the scaled size and so is the
	  		// background itself; callers must not use it afterwards.
	  		if (newBit != bitmap) bitmap.recycle();
	  		// Strokes drawn over the old background are dropped along with it.
	  		lines.clear();
	  		invalidate();
		} catch (final Exception e) {
			return;
		}
	}
	
	public void startLine(final int x, final int y, final int size, final int color) {
		lines.add(new Line(x, y, size, color));
	}

	public void addLine(final int x, final int y) {
		// Extends only the newest stroke; with no strokes, nothing happens.
		final int last = lines.size();
		if (last > 0) {
			Line line = lines.get(last - 1);
			line.add(x, y);
		}
	}
	
	public void moveLine(final int x, final int y) {
		
		final int size = lines.size();
		if (size > 0) {
			Line line = lines.get(size - 1);
			line.offset(x, y);
			invalidate();
		}
	}

	@Override
	protected void onDraw(final Canvas canvas) {
	
		for (final Line line : lines) {
			linePaint.setColor(line.color);
			// The stroke width is size*2, so size is the half-width that the repaint boxes are
			// padded by.
			linePaint.setStrokeWidth(line.size * 2);
			canvas.drawPath(line, linePaint);
		}
	}
	
    /**
     * An inner class, so invalidate, px and py refer to the enclosing view.
     */
    private final class Line extends Path {
    	
		int size, color;
    	
		public Line(final int x, final int y, final int size, final int color) {
			
			moveTo(x, y);
			// A 1 px segment gives the path some length, so a tap renders as a round dot.
			rLineTo(0, 1);
			this.size = size;
			this.color = color;
			// Repaints only the square reaching one half-width around the start point.
			invalidate(x - size, y - size, x + size, y + size);
			
		}
		
		public Line(final int x, final int y, final int x2, final int y2, final int size, final int color) {
			moveTo(x, y); // Move
			lineTo(x2, y2); // line
			this.size = size;
			this.color = color;
			invalidate(Math.min(x, x2) - size, Math.min(y, y2) - size,
					Math.max(x, x2) + size, Math.max(y, y2) + size); // repaint
		}

		public void add(final int x, final int y) {
			lineTo(x, y);
			// Repaints the box spanning the previous touch point and the new one, padded by the
			// half-width.
			invalidate(Math.min(px, x) - size, Math.min(py, y) - size,
					Math.max(px, x) + size, Math.max(py, y) + size);
		}
	}
}

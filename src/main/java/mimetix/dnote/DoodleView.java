/*
 * Holds the drawing as a list of strokes and renders them over a notepad page or picture
 * background. Each stroke keeps its own path, size and colour; the activity starts one per touch
 * down, and addLine, moveLine and undo act only on the newest. Every mutator calls invalidate, so
 * onDraw repaints all strokes, setting the paint colour and width for each one.
 */
package mimetix.dnote;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import java.util.ArrayList;

public class DoodleView extends View
{
	/**
	 * Read from the activity's statics once, when this class is first initialised, and used by
	 * setPicture for scaling.
	 */
	static int WIDTH = DoodleNote.width;
	static int HEIGHT = DoodleNote.height;
    Paint backPaint = new Paint();
    Paint linePaint = new Paint();
	Resources res;
	/**
	 * Drawable ids for the eight note pages, indexed by note.
	 */
	static int[] notepad;
	int note;
 
	/**
	 * Strokes in drawing order; the last entry is the one that addLine, moveLine and undo act on.
	 */
	ArrayList<Line> lines = new ArrayList<Line>(999);
   
	public DoodleView(Context context, AttributeSet attrs)
	{
    	super(context, attrs);
    	
    	// Set up the default paint for line drawing
    	linePaint.setAntiAlias(true);
    	linePaint.setStyle(Paint.Style.STROKE);
    	linePaint.setStrokeJoin(Paint.Join.ROUND);
    	linePaint.setStrokeCap(Paint.Cap.ROUND);
    	note = 0;
    	res = context.getResources();
    	notepad = new int[8];
		notepad[0] = R.drawable.notepad1;
		notepad[1] = R.drawable.notepad2;
		notepad[2] = R.drawable.notepad3;
		notepad[3] = R.drawable.notepad4;
		notepad[4] = R.drawable.notepad5;
		notepad[5] = R.drawable.notepad6;
		notepad[6] = R.drawable.notepad7;
		notepad[7] = R.drawable.notepad8;
	}
 
	public void setNote(int note)
	{
		// Out-of-range indexes such as 8 or -1 fall back to page 0 before notepad is indexed.
		boolean error = note < 0 || note > 7;
		this.note = error ? 0 : note;
		setBackgroundResource(notepad[this.note]);
		invalidate();
	}
	
	public void undo()
	{
		int len = lines.size();
		if (len > 0)
			lines.remove(len - 1);
		invalidate();
	}
	
	public void clear()
	{
		lines.clear();
		invalidate();
	}
	
	public void clearScreen() 
	{
		lines.clear();
		setBackgroundResource(notepad[note]);
		invalidate();
	}
	
	public void setPicture(Bitmap pic)
	{
		try
		{
		    int w = pic.getWidth();  
		    int h = pic.getHeight();
	        // Scales the picture to cover the screen: for a 720x1280 screen and a 1000x1000
	        // picture the factors are 0.72 and 1.28, and max picks 1.28, giving 1280x1280, which
	        // centre gravity crops at the sides.
	        float scaleFactor = Math.max((float) WIDTH / w, (float) HEIGHT / h);
            int width = Math.round(w * scaleFactor);
            int height = Math.round(h * scaleFactor);
            Bitmap bitmap = Bitmap.createScaledBitmap(pic, width, height, false);
            BitmapDrawable bd = new BitmapDrawable(res, bitmap);
            bd.setGravity(Gravity.CENTER);
			setBackgroundDrawable(bd);
			// Recycles the source only when scaling produced a new bitmap, because otherwise the
			// drawable still uses it.
			if (bitmap != pic)
				pic.recycle();
			// A new picture starts with no strokes. A null picture throws at getWidth, and the
			// catch leaves the view as it was.
			lines.clear();
			invalidate();
		}
		catch (Exception exp)
		{
		}
	}
	
	public void startLine(int x, int y, int size, int color)
	{
		lines.add(new Line(x, y, size, color));
		invalidate();
	}
	
	public void addLine(int x, int y)
	{
		int len = lines.size();
		if (len > 0)
		{
			Line line = lines.get(len - 1);
			line.add(x, y);
			invalidate();
		}
	}
	
	public void moveLine(int x, int y)
	{
		int len = lines.size();
		if (len > 0)
		{
			Line line = lines.get(len - 1);
			line.path.offset(x, y);
			invalidate();
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) 
	{
		for (Line line: lines)
		{
			linePaint.setColor(line.color);
			// The stroke width is twice the stored size.
			linePaint.setStrokeWidth(line.size * 2);
			canvas.drawPath(line.path, linePaint);
		}
	}
	
	public class Line
	{
		Path path = new Path();
		int size;
		int color;
		
		public Line(int x, int y, int size, int color)
		{
			path.moveTo(x, y);
			// A one-pixel segment means a tap with no movement still draws a round dot.
			path.rLineTo(1, 1);
			this.size = size;
			this.color = color;
		}
		
		public void add(int x, int y)
		{
			path.lineTo(x, y);
		}
	}
}

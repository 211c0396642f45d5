package in.evnotro.writenotepad;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import java.util.ArrayList;

// The drawing surface of activity_main: finger strokes over an optional base picture, with undo
// and redo. Sizes and alphas come from the dialogs' sliders, 0 to 100.
public class CanvasView extends View
{
	/**
	 * Strokes in drawing order, each with its own Paint. onDraw paints them first to last, so
	 * later strokes lie on top.
	 */
	private final ArrayList<Pair<Path, Paint>> strokes = new ArrayList<Pair<Path, Paint>>();
	/**
	 * Strokes taken back by undo, with the most recent at the end. Redo takes them from there.
	 */
	private final ArrayList<Pair<Path, Paint>> undone = new ArrayList<Pair<Path, Paint>>();
	private Bitmap base;
	/**
	 * The stroke being drawn. Each ACTION_DOWN starts a new one, and MOVE and UP extend it.
	 */
	private Path path;
	private boolean drawingEnabled;
	private boolean eraserActive;
	private int color = Color.BLACK;
	private int brushSize = 10;
	private int paintAlpha = 100;
	private int eraseSize = 10;
	private int eraseAlpha = 100;

	public CanvasView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		if (base != null)
		{
			// Drawn first, unscaled and at the top left, so every stroke lies over it.
			canvas.drawBitmap(base, 0, 0, null);
		}
		for (Pair<Path, Paint> stroke : strokes)
		{
			canvas.drawPath(stroke.first, stroke.second);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (!drawingEnabled)
		{
			// Returning false on ACTION_DOWN means the rest of that gesture is not sent here, so
			// no stroke starts.
			return false;
		}
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				path = new Path();
				path.moveTo(event.getX(), event.getY());
				// Added at touch-down so the stroke shows while the finger is still moving.
				strokes.add(new Pair<Path, Paint>(path, newPaint()));
				// A new stroke makes the undone ones unreachable, so redo has nothing left.
				undone.clear();
				break;
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_UP:
				path.lineTo(event.getX(), event.getY());
				break;
		}
		invalidate();
		return true;
	}

	// Each stroke keeps the Paint it was started with, so later brush changes leave it as drawn.
	// The eraser paints the white background back over whatever lies under it.
	private Paint newPaint()
	{
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setColor(eraserActive ? Color.WHITE : color);
		paint.setStrokeWidth(eraserActive ? eraseSize : brushSize);
		// Sliders give 0 to 100 and Paint wants 0 to 255. For 30: 30 * 255 / 100 = 76, since
		// integer division rounds down.
		paint.setAlpha((eraserActive ? eraseAlpha : paintAlpha) * 255 / 100);
		return paint;
	}

	public void setDrawingEnabled(boolean enabled)
	{
		drawingEnabled = enabled;
	}

	public void setBrushSize(int size)
	{
		brushSize = size;
	}

	public void setPaintAlpha(int alpha)
	{
		paintAlpha = alpha;
	}

	public void setColor(String newColor)
	{
		// Color.parseColor throws IllegalArgumentException on a string it cannot read.
		color = Color.parseColor(newColor);
	}

	public int getColor()
	{
		return color;
	}

	// The Color button's picker: red, green and blue sliders over a swatch of the colour they make.
	// OK makes that colour the brush colour; Cancel leaves the brush as it was.
	public void setColor()
	{
		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		final View swatch = new View(getContext());
		swatch.setBackgroundColor(color);
		layout.addView(swatch, LinearLayout.LayoutParams.MATCH_PARENT, 120);
		final SeekBar[] bars = new SeekBar[3];
		int[] tints = { Color.RED, Color.GREEN, Color.BLUE };
		// Sliders start at the current colour. Its alpha is not carried over, and OK gives a fully
		// opaque colour.
		int[] start = { Color.red(color), Color.green(color), Color.blue(color) };
		SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener()
		{
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				swatch.setBackgroundColor(Color.rgb(bars[0].getProgress(), bars[1].getProgress(), bars[2].getProgress()));
			}

			public void onStartTrackingTouch(SeekBar seekBar)
			{
			}

			public void onStopTrackingTouch(SeekBar seekBar)
			{
			}
		};
		for (int i = 0; i < bars.length; i++)
		{
			bars[i] = new SeekBar(getContext());
			bars[i].setMax(255);
			bars[i].setProgress(start[i]);
			bars[i].setProgressTintList(ColorStateList.valueOf(tints[i]));
			// Set after setProgress, so the listener never runs while bars[1] and bars[2] are
			// still null.
			bars[i].setOnSeekBarChangeListener(listener);
			layout.addView(bars[i]);
		}
		AlertDialog.Builder picker = new AlertDialog.Builder(getContext());
		picker.setTitle("Color");
		picker.setView(layout);
		picker.setPositiveButton("OK", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				color = Color.rgb(bars[0].getProgress(), bars[1].getProgress(), bars[2].getProgress());
			}
		});
		// With a null listener, Cancel only dismisses and color stays as it was.
		picker.setNegativeButton("Cancel", null);
		picker.show();
	}

	public void activateEraser()
	{
		eraserActive = true;
	}

	public void deactivateEraser()
	{
		eraserActive = false;
	}

	public boolean isEraserActive()
	{
		return eraserActive;
	}

	public void setEraseSize(int size)
	{
		eraseSize = size;
	}

	public void setEraseAlpha(int alpha)
	{
		eraseAlpha = alpha;
	}

	public int getEraseAlpha()
	{
		return eraseAlpha;
	}

	public void onClickUndo()
	{
		moveLast(strokes, undone);
	}

	public void onClickRedo()
	{
		moveLast(undone, strokes);
	}

	private void moveLast(ArrayList<Pair<Path, Paint>> from, ArrayList<Pair<Path, Paint>> to)
	{
		// Undo or redo with an empty list does nothing and skips the redraw.
		if (!from.isEmpty())
		{
			to.add(from.remove(from.size() - 1));
			invalidate();
		}
	}

	// The picture becomes the base that strokes are drawn over, at its own size from the top left.
	public void setBitmap(Bitmap bitmap)
	{
		base = bitmap;
		invalidate();
	}

	// Drops the strokes and what can be undone or redone, and keeps the base picture.
	public void clear()
	{
		strokes.clear();
		undone.clear();
		invalidate();
	}

	// An empty white canvas: the base picture goes too.
	public void clearCanvas()
	{
		base = null;
		clear();
	}
}

/*
 * Each test starts MainActivity, acts through clicks, dialog buttons and touch events, and then
 * checks the result by rendering the canvas or decoding a written PNG and comparing single pixels.
 * Every click idles the main looper, so dialogs, toasts and listeners have settled before any
 * assertion. Storage is reported mounted before each test, and the note folder under it is where
 * saving, loading and deleting are observed. Dialogs are reached as the latest one shown, so each
 * helper reads whichever dialog the last click opened.
 */
package in.evnotro.writenotepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

// Drives MainActivity as a user would, through its buttons and dialogs, and reads the pixels that
// the canvas shows and that the saved PNG files hold (NATIVE graphics, set in the pom).
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	private File folder;
	private MainActivity activity;
	private CanvasView canvas;

	@Before
	public void mountStorage()
	{
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		folder = new File(Environment.getExternalStorageDirectory(), "Write_Notepad");
	}

	private void start()
	{
		// setup() takes the activity through its lifecycle until it is visible, so the canvas has
		// a size that shown() can copy.
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		canvas = activity.findViewById(R.id.signature_canvas);
	}

	private void click(View view)
	{
		view.performClick();
		// Idling runs the work the click posted, so a dialog it opens is already the latest dialog
		// when the next line looks for it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void click(int id)
	{
		click(activity.findViewById(id));
	}

	private void clickDialog(int which)
	{
		// The argument is one of AlertDialog's BUTTON_POSITIVE, BUTTON_NEGATIVE or BUTTON_NEUTRAL.
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(which));
	}

	private void stroke(int y)
	{
		// A horizontal line from x 20 to x 200 at height y, so the x 100 that shown() samples lies
		// on it; with the default size 10, the line covers y − 5 to y + 5.
		canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, y, 0));
		canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 200, y, 0));
		canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 200, y, 0));
	}

	// The colour that the canvas shows at (100, y), drawn as Save draws it.
	private int shown(int y)
	{
		// View.draw includes the view's background, so where no stroke or picture lies, the pixel
		// is the background colour, which the tests expect to be white.
		Bitmap bitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
		canvas.draw(new Canvas(bitmap));
		return bitmap.getPixel(100, y);
	}

	private static int centre(Drawable drawable)
	{
		// Rendering the drawable and reading its middle pixel tells which image a button shows
		// without comparing Drawable objects.
		Bitmap bitmap = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
		drawable.setBounds(0, 0, 24, 24);
		drawable.draw(new Canvas(bitmap));
		return bitmap.getPixel(12, 12);
	}

	private static File picture(File file, int color) throws IOException
	{
		// A 120-pixel square, so the pixels the tests read at (10, 10) and (100, 10) fall inside
		// it. PNG is lossless, so the quality argument has no effect.
		Bitmap bitmap = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	private Dialog saveAs(String name)
	{
		click(R.id.save);
		// The dialog is returned so that callers can read the error the name field shows after a
		// refused name.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.editText1)).setText(name);
		click(dialog.findViewById(R.id.button1));
		return dialog;
	}

	private GridView picker()
	{
		// The note picker's custom view is the GridView of saved notes.
		return (GridView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
	}

	@Test
	public void startShowsCanvasAndButtonsAndMakesFolder()
	{
		start();
		assertTrue(canvas.isShown());
		int[] buttons = { R.id.New, R.id.save, R.id.load, R.id.load_gallery, R.id.paint, R.id.Color, R.id.Erase, R.id.undo, R.id.redo };
		for (int id : buttons)
		{
			assertTrue(activity.findViewById(id).isShown());
		}
		assertTrue(folder.isDirectory());
		// With no storage mounted, the app says so and still starts.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		start();
		assertEquals("Error! No SDCARD Found!", ShadowToast.getTextOfLatestToast());
		assertTrue(canvas.isShown());
	}

	@Test
	public void backTwiceWithinThreeSecondsLeaves()
	{
		start();
		activity.onBackPressed();
		assertEquals(activity.getString(R.string.press_back_again), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		// Three seconds is enough to end the double-press window, so the next press counts as a
		// first press again, and only the immediate press after it finishes the activity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void strokeDrawsOnlyWhileEnabled()
	{
		start();
		stroke(50);
		assertEquals(Color.BLACK, shown(50));
		// onTouchEvent then returns false before a path is made, so the stroke at y 100 adds
		// nothing.
		canvas.setDrawingEnabled(false);
		stroke(100);
		assertEquals(Color.WHITE, shown(100));
	}

	@Test
	public void paintDialogSetsSizeColourAndAlpha()
	{
		start();
		click(R.id.paint);
		Dialog dialog = ShadowDialog.getLatestDialog();
		TextView value = dialog.findViewById(R.id.tvResult);
		// The slider starts at 10, matching the canvas's starting brush size.
		assertEquals("10%", value.getText().toString());
		((SeekBar) dialog.findViewById(R.id.sbBar)).setProgress(30);
		assertEquals("30%", value.getText().toString());
		ImageButton red = dialog.findViewById(R.id.color2);
		click(red);
		assertEquals(centre(activity.getDrawable(R.drawable.paint_pressed)), centre(red.getDrawable()));
		stroke(50);
		// 30 pixels wide: y 62 is inside the stroke, outside one of the starting size 10.
		assertEquals(0xFFFD0100, shown(62));
		// OK takes the alpha from the slider: 30% red over white.
		click(dialog.findViewById(R.id.ok));
		assertFalse(dialog.isShowing());
		stroke(100);
		// newPaint turns 30% into alpha 30 * 255 / 100 = 76, so over white the green channel comes
		// to about 255 − 76 = 179, near 0xB2; the delta of 3 absorbs rounding in the blend.
		int blended = shown(100);
		assertEquals(0xFD, Color.red(blended), 3);
		assertEquals(0xB2, Color.green(blended), 3);
		// The earlier stroke keeps the brush it was drawn with.
		assertEquals(0xFFFD0100, shown(50));
	}

	@Test
	public void colorPickerSetsBrushOnOkOnly()
	{
		start();
		click(R.id.Color);
		// The picker's layout holds the swatch at index 0 and the red, green and blue sliders at 1
		// to 3. Starting from black, red 0 and blue 255 make pure blue.
		LinearLayout sliders = (LinearLayout) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		((SeekBar) sliders.getChildAt(1)).setProgress(0);
		((SeekBar) sliders.getChildAt(3)).setProgress(255);
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		stroke(50);
		assertEquals(Color.BLUE, shown(50));
		click(R.id.Color);
		sliders = (LinearLayout) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		((SeekBar) sliders.getChildAt(2)).setProgress(255);
		// Cancel discards the green set at 255, so the brush stays blue.
		clickDialog(AlertDialog.BUTTON_NEGATIVE);
		stroke(100);
		assertEquals(Color.BLUE, shown(100));
	}

	@Test
	public void eraserTogglesAndBringsBackWhite()
	{
		start();
		stroke(50);
		click(R.id.Erase);
		assertTrue(canvas.isEraserActive());
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The erase alpha starts at 100, so the dialog shows 100%.
		assertEquals("100%", ((TextView) dialog.findViewById(R.id.tvResult1)).getText().toString());
		click(dialog.findViewById(R.id.ok1));
		assertFalse(dialog.isShowing());
		stroke(50);
		// A full-alpha white eraser stroke covers the black one along the same line.
		assertEquals(Color.WHITE, shown(50));
		// The slider's value on OK seeds the next opening of the dialog.
		click(R.id.Erase);
		assertFalse(canvas.isEraserActive());
		dialog = ShadowDialog.getLatestDialog();
		((SeekBar) dialog.findViewById(R.id.sbBar1)).setProgress(40);
		click(dialog.findViewById(R.id.ok1));
		click(R.id.Erase);
		assertEquals("40%", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvResult1)).getText().toString());
	}

	@Test
	public void undoAndRedoTakeBackAndBringBackStrokes()
	{
		start();
		// Undo with no strokes is a no-op, because moveLast skips an empty list.
		click(R.id.undo);
		assertEquals(Color.WHITE, shown(50));
		stroke(50);
		click(R.id.undo);
		assertEquals(Color.WHITE, shown(50));
		click(R.id.redo);
		assertEquals(Color.BLACK, shown(50));
		click(R.id.undo);
		// A new stroke clears the undone list, so the following redo has nothing to bring back and
		// y 50 stays white.
		stroke(100);
		click(R.id.redo);
		assertEquals(Color.WHITE, shown(50));
	}

	@Test
	public void newClearsTheDrawing()
	{
		start();
		stroke(50);
		click(R.id.New);
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertEquals(Color.WHITE, shown(50));
	}

	@Test
	public void saveRefusesShortNamesAndWritesTheDrawing()
	{
		start();
		stroke(50);
		Dialog dialog = saveAs("");
		assertEquals("Please enter the name to Save", ((EditText) dialog.findViewById(R.id.editText1)).getError().toString());
		dialog = saveAs("ab");
		assertEquals("Please enter the minimum 3 charecter to save Image", ((EditText) dialog.findViewById(R.id.editText1)).getError().toString());
		// Neither refused name wrote a file.
		assertEquals(0, folder.list().length);
		saveAs("note");
		File file = new File(folder, "note.png");
		assertEquals("Image saved to -->" + file, ShadowToast.getTextOfLatestToast());
		assertEquals(Color.BLACK, BitmapFactory.decodeFile(file.getPath()).getPixel(100, 50));
		// The picker lists the note saved since the start.
		click(R.id.load);
		assertEquals(1, picker().getAdapter().getCount());
	}

	@Test
	public void loadPutsNoteOnCanvasAndSaveWritesOverIt() throws IOException
	{
		folder.mkdirs();
		File note = picture(new File(folder, "red.png"), Color.RED);
		start();
		click(R.id.load);
		GridView grid = picker();
		assertEquals(1, grid.getAdapter().getCount());
		// A null convertView makes the adapter inflate a new cell for the check.
		View cell = grid.getAdapter().getView(0, null, grid);
		assertEquals("red.png", ((TextView) cell.findViewById(R.id.name)).getText().toString());
		grid.performItemClick(cell, 0, 0);
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// The 120-pixel red note, drawn from the top left, covers the point (100, 10).
		assertEquals(Color.RED, shown(10));
		stroke(50);
		// After a load, Save writes straight over the loaded file without asking for a name,
		// keeping the red base and adding the new stroke.
		click(R.id.save);
		Bitmap saved = BitmapFactory.decodeFile(note.getPath());
		assertEquals(Color.RED, saved.getPixel(10, 10));
		assertEquals(Color.BLACK, saved.getPixel(100, 50));
		// After a load, New offers "new Image", which opens the note picker again.
		click(R.id.New);
		AlertDialog newDialog = ShadowAlertDialog.getLatestAlertDialog();
		clickDialog(AlertDialog.BUTTON_NEUTRAL);
		assertNotSame(newDialog, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(1, picker().getAdapter().getCount());
	}

	@Test
	public void longPressDeletesTheNoteAndReopensThePicker() throws IOException
	{
		folder.mkdirs();
		File note = picture(new File(folder, "gone.png"), Color.RED);
		start();
		click(R.id.load);
		GridView grid = picker();
		// The long-click listener is called directly with a null view, since the handler needs
		// only the position; btngo is the confirming button.
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
		click(ShadowDialog.getLatestDialog().findViewById(R.id.btngo));
		GridView again = picker();
		// The reopened picker is a new GridView built from the folder as it now is, so it has no
		// cells.
		assertNotSame(grid, again);
		assertTrue(again.isShown());
		assertEquals(0, again.getAdapter().getCount());
		assertFalse(note.exists());
	}

	@Test
	public void galleryPictureFillsCanvasAndNoPictureIsRefused() throws IOException
	{
		folder.mkdirs();
		File note = picture(new File(folder, "red.png"), Color.RED);
		start();
		click(R.id.load);
		// Loading the red note first gives Save as something it must leave alone.
		picker().performItemClick(null, 0, 0);
		click(R.id.load_gallery);
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
		File text = new File(activity.getCacheDir(), "note.txt");
		// An empty file does not decode as a picture, so the result is refused and the canvas
		// stays as it was.
		new FileOutputStream(text).close();
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(text)));
		assertEquals("You haven't picked Image", ShadowToast.getTextOfLatestToast());
		assertEquals(Color.WHITE, shown(200));
		File green = picture(new File(activity.getCacheDir(), "green.png"), Color.GREEN);
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(green)));
		// The green picture is 120 pixels tall, yet y 200 shows green, so the gallery picture is
		// stretched to fill the canvas, unlike the red note, which ends at y 119.
		assertEquals(Color.GREEN, shown(200));
		Button save = activity.findViewById(R.id.save);
		assertEquals("Save as", save.getText().toString());
		// Index 1 of getCompoundDrawables is the top drawable; after a gallery pick, the button
		// shows the saveas image and the text Save as.
		assertEquals(centre(activity.getDrawable(R.drawable.saveas)), centre(save.getCompoundDrawables()[1]));
		// "Save as" asks for a name and leaves the note loaded before untouched.
		click(save);
		assertEquals(Color.RED, BitmapFactory.decodeFile(note.getPath()).getPixel(10, 10));
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.editText1).isShown());
		// New's "Clear Note" drops the picked picture as well.
		click(R.id.New);
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertEquals(Color.WHITE, shown(200));
	}
}

/*
 * Main drawing screen of a notepad that keeps each note as a PNG file in a Write_Notepad folder at
 * the root of external storage. It wires toolbar buttons to a CanvasView for drawing, erasing,
 * colour, undo and redo, and opens dialogs for brush size, eraser level, naming a save and picking
 * notes from a grid. Saving draws the whole view onto a screen-sized bitmap, writes it as PNG and
 * asks the media scanner to index the file. The field loadedNotePath ties the steps together:
 * picking a note from the grid sets it so Save overwrites that file, while the name dialog and
 * gallery import clear it so Save asks for a name.
 */
package in.evnotro.writenotepad;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

@SuppressLint({ "NewApi", "SdCardPath", "InflateParams" })
public class MainActivity extends Activity
{
	CanvasView customCanvas;
	int mColor = Color.RED;
	// Parallel arrays built from one folder listing, so index i of FilePathStrings,
	// FileNameStrings and listFile refers to the same file; the grid reads them by the clicked
	// position.
	private String[] FilePathStrings;
	private String[] FileNameStrings;
	private File[] listFile;
	// Reused: at start it is the note folder, and later it is the file of the most recent save.
	File file;
	String name;
	int position;
	int size;
	Button m_ButSave;
	Button m_BtnNew;
	Button m_BtnErase;
	Button m_Butundo;
	Button m_Butredo;
	Button m_ButPaint;
	// Holds the last bitmap that was picked, loaded or saved; the New button shows its
	// three-choice dialog only when this is not null, so after any save it offers "new Image" too.
	Bitmap mBitmap;
	Dialog saveDialog, newDialog, brushDialog, eraseDialog, newImageDialog;
	EditText Save_Image;
	File folder;
	Button canceldialog;
	Button m_ButPick;
	Button clearImage;
	Button m_BtnLoad;
	String color;
	AlertDialog alert;
	String path;
	String folderPath;
	GridView grid;
	GridViewAdapter adapter;
	// Request code sent with the gallery pick and matched again in onActivityResult.
	private static int RESULT_LOAD_IMG = 1;
	String imgDecodableString;
	SeekBar brushSeekBar, EraseSeekbar;
	TextView brushValue, eraseValue;
	Button m_Buttongallery;
	Button newcanvs;
	// Set by the first Back press and reset by a delayed Runnable, so a second press within the
	// window leaves the screen.
	private boolean doubleBackToExitPressedOnce = false;
	// Starting position of the brush slider; it starts at 10 and takes the slider value each time
	// the user lifts a finger from it.
	int DefaultSeekValue = 10;
	// Absolute path of the note picked from the grid, or empty when no stored note is open.
	String loadedNotePath = "";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		customCanvas = findViewById(R.id.signature_canvas);
		m_ButSave = findViewById(R.id.save);
		m_BtnLoad = findViewById(R.id.load);
		m_BtnNew = findViewById(R.id.New);
		m_BtnErase = findViewById(R.id.Erase);
		m_Butundo = findViewById(R.id.undo);
		m_Butredo = findViewById(R.id.redo);
		m_ButPick = findViewById(R.id.Color);
		m_ButPaint = findViewById(R.id.paint);
		m_Buttongallery = findViewById(R.id.load_gallery);
		customCanvas.setBackgroundColor(Color.WHITE);
		customCanvas.setDrawingEnabled(true);
		// mkdirs also creates any missing parent directories; its boolean result is not checked.
		folderPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Write_Notepad/";
		folder = new File(folderPath);
		if (!folder.exists())
		{
			folder.mkdirs();
		}
		// When storage is not mounted, file stays null and the listing step below is skipped.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			Toast.makeText(this, "Error! No SDCARD Found!", Toast.LENGTH_LONG).show();
		}
		else
		{
			file = new File(Environment.getExternalStorageDirectory() + File.separator + "Write_Notepad");
			file.mkdirs();
		}
		// The list of saved notes is read here at start. The grid picker reads the folder again
		// each time it is shown.
		if (file != null && file.isDirectory())
		{
			listFile = file.listFiles();
			FilePathStrings = new String[listFile.length];
			FileNameStrings = new String[listFile.length];
			for (int i = 0; i < listFile.length; i++)
			{
				FilePathStrings[i] = listFile[i].getAbsolutePath();
				FileNameStrings[i] = listFile[i].getName();
			}
		}
		// Both branches offer Clear and Cancel; only when mBitmap is set is a third "new Image"
		// button added that opens the note grid.
		m_BtnNew.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if (mBitmap != null)
				{
					AlertDialog.Builder newDialog = new AlertDialog.Builder(MainActivity.this);
					newDialog.setTitle("New Note");
					newDialog.setIcon(R.drawable.writenotepad_32);
					newDialog.setMessage("Start new drawing (you will lose the current drawing)?");
					newDialog.setPositiveButton("Clear Note", new DialogInterface.OnClickListener()
					{
						@SuppressLint("NewApi")
						public void onClick(DialogInterface dialog, int which)
						{
							// The eraser is switched off first so the next stroke on the cleared
							// canvas paints instead of erasing.
							if (customCanvas.isEraserActive())
							{
								customCanvas.deactivateEraser();
							}
							customCanvas.clearCanvas();
							dialog.dismiss();
						}
					});
					newDialog.setNeutralButton("new Image", new DialogInterface.OnClickListener()
					{
						@SuppressLint("NewApi")
						public void onClick(DialogInterface dialog, int which)
						{
							if (customCanvas.isEraserActive())
							{
								customCanvas.deactivateEraser();
							}
							showAlertDialog();
						}
					});
					newDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.cancel();
						}
					});
					newDialog.show();
				}
				else
				{
					AlertDialog.Builder newDialog = new AlertDialog.Builder(MainActivity.this);
					newDialog.setTitle("New Note");
					newDialog.setIcon(R.drawable.writenotepad_32);
					newDialog.setMessage("Start new drawing (you will lose the current drawing)?");
					newDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener()
					{
						@SuppressLint("NewApi")
						public void onClick(DialogInterface dialog, int which)
						{
							if (customCanvas.isEraserActive())
							{
								customCanvas.deactivateEraser();
							}
							customCanvas.clearCanvas();
							dialog.dismiss();
						}
					});
					newDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.cancel();
						}
					});
					newDialog.show();
				}
			}
		});
		m_ButPaint.setOnClickListener(new View.OnClickListener()
		{
			ImageButton clr1, clr2, clr3, clr4, clr5, clr6, clr7, clr8;

			public void onClick(View v)
			{
				// Leaving eraser mode before the dialog opens means the chosen size and colour
				// apply to the brush.
				if (customCanvas.isEraserActive())
				{
					customCanvas.deactivateEraser();
					customCanvas.getColor();
				}
				// The dialog and its views are rebuilt on each click, so the brushSeekBar and
				// brushValue fields always point at the dialog on screen.
				brushDialog = new Dialog(MainActivity.this, R.style.CustomAlertDialog);
				brushDialog.setCancelable(false);
				brushDialog.setContentView(R.layout.brushsizes);
				brushSeekBar = brushDialog.findViewById(R.id.sbBar);
				brushValue = brushDialog.findViewById(R.id.tvResult);
				Button ok = brushDialog.findViewById(R.id.ok);
				brushSeekBar.setMax(100);
				setTextView(DefaultSeekValue);
				brushSeekBar.setProgress(DefaultSeekValue);
				brushSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
				{
					// The brush size follows the slider at once, before OK is pressed.
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
					{
						setTextView(progress);
						customCanvas.setBrushSize(progress);
					}

					public void onStartTrackingTouch(SeekBar seekBar)
					{
						int progress = seekBar.getProgress();
						setTextView(progress);
					}

					public void onStopTrackingTouch(SeekBar seekBar)
					{
						int progress = seekBar.getProgress();
						// Saving the value here makes the next opening of the dialog start where
						// the user left the slider.
						DefaultSeekValue = progress;
						setTextView(progress);
					}
				});
				ok.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						customCanvas.setPaintAlpha(brushSeekBar.getProgress());
						brushDialog.dismiss();
					}
				});
				// Each of the eight swatches sets the colour string and shows its pressed image; a
				// swatch pressed earlier keeps that image until the dialog is built again.
				clr1 = brushDialog.findViewById(R.id.color1);
				clr2 = brushDialog.findViewById(R.id.color2);
				clr3 = brushDialog.findViewById(R.id.color3);
				clr4 = brushDialog.findViewById(R.id.color4);
				clr5 = brushDialog.findViewById(R.id.color5);
				clr6 = brushDialog.findViewById(R.id.color6);
				clr7 = brushDialog.findViewById(R.id.color7);
				clr8 = brushDialog.findViewById(R.id.color8);
				clr1.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						clr1.setImageDrawable(getResources().getDrawable(R.drawable.paint_pressed));
						color = "#000000";
						customCanvas.setColor(color);
					}
				});
				clr2.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						clr2.setImageDrawable(getResources().getDrawable(R.drawable.paint_pressed));
						color = "#FD0100";
						customCanvas.setColor(color);
					}
				});
				clr3.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						clr3.setImageDrawable(getResources().getDrawable(R.drawable.paint_pressed));
						color = "#FF7E00";
						customCanvas.setColor(color);
					}
				});
				clr4.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						clr4.setImageDrawable(getResources().getDrawable(R.drawable.paint_pressed));
						color = "#FFFE00";
						customCanvas.setColor(color);
					}
				});
				clr5.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						clr5.setImageDrawable(getResources().getDrawable(R.drawable.paint_pressed));
						color = "#008001";
						customCanvas.setColor(color);
					}
				});
				clr6.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						clr6.setImageDrawable(getResources().getDrawable(R.drawable.paint_pressed));
						color = "#0100FB";
						customCanvas.setColor(color);
					}
				});
				clr7.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						clr7.setImageDrawable(getResources().getDrawable(R.drawable.paint_pressed));
						color = "#5600A9";
						customCanvas.setColor(color);
					}
				});
				clr8.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						clr8.setImageDrawable(getResources().getDrawable(R.drawable.paint_pressed));
						color = "#FFFFFF";
						customCanvas.setColor(color);
					}
				});
				brushDialog.show();
			}

			// Shows the slider value as a percentage, e.g. 25 becomes "25%".
			private void setTextView(int value)
			{
				brushValue.setText(String.valueOf(value) + "%");
			}
		});
		// Each click toggles eraser mode and then always shows the eraser dialog, also when the
		// click turned the eraser off.
		m_BtnErase.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if (customCanvas.isEraserActive())
				{
					customCanvas.deactivateEraser();
				}
				else
				{
					customCanvas.activateEraser();
				}
				eraseDialog = new Dialog(MainActivity.this, R.style.CustomAlertDialog);
				eraseDialog.setCancelable(false);
				eraseDialog.setContentView(R.layout.erase_dialog);
				EraseSeekbar = eraseDialog.findViewById(R.id.sbBar1);
				eraseValue = eraseDialog.findViewById(R.id.tvResult1);
				Button ok = eraseDialog.findViewById(R.id.ok1);
				// The slider opens at the canvas's current erase alpha, so it matches what is in
				// use.
				int currLevel = customCanvas.getEraseAlpha();
				EraseSeekbar.setMax(100);
				setTextView(currLevel);
				EraseSeekbar.setProgress(currLevel);
				EraseSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
				{
					public void onStopTrackingTouch(SeekBar seekBar)
					{
						int progress = seekBar.getProgress();
						setTextView(progress);
					}

					public void onStartTrackingTouch(SeekBar seekBar)
					{
						int progress = seekBar.getProgress();
						setTextView(progress);
					}

					// Erase size follows the slider while it moves; the alpha is only copied when
					// OK is pressed.
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
					{
						setTextView(progress);
						customCanvas.setEraseSize(progress);
					}
				});
				ok.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						customCanvas.setEraseAlpha(EraseSeekbar.getProgress());
						eraseDialog.dismiss();
					}
				});
				eraseDialog.show();
			}

			private void setTextView(int value)
			{
				eraseValue.setText(String.valueOf(value) + "%");
			}
		});
		m_ButSave.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// An empty loadedNotePath means no stored note is open, so the user is asked for a
				// new file name instead.
				if (loadedNotePath.length() != 0)
				{
					// The existing file is deleted and created again, so the stream below writes
					// into an empty file at the same path.
					file = new File(loadedNotePath);
					if (!(file.exists()))
					{
						try
						{
							file.createNewFile();
						}
						catch (IOException e)
						{
							e.printStackTrace();
						}
					}
					else
					{
						file.delete();
						try
						{
							file.createNewFile();
						}
						catch (IOException e)
						{
							e.printStackTrace();
						}
					}
					try
					{
						// Overwrites the file that was loaded from the grid. loadedNotePath holds
						// that absolute path, so Save writes back to the same file instead of
						// asking for a name.
						FileOutputStream ostream = new FileOutputStream(file);
						System.out.println(ostream);
						// The bitmap matches the display in pixels, e.g. 1080 by 1920; with
						// ARGB_4444 at two bytes per pixel that is about 4.1 MB. Drawing the view
						// onto it copies its background and strokes.
						DisplayMetrics metrics = new DisplayMetrics();
						getWindowManager().getDefaultDisplay().getMetrics(metrics);
						int height = metrics.heightPixels;
						int width = metrics.widthPixels;
						mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
						Canvas now = new Canvas(mBitmap);
						customCanvas.draw(now);
						if (mBitmap == null)
						{
							System.out.println("NULL bitmap save\n");
						}
						// PNG is lossless, so the quality argument of 100 does not change the
						// output.
						mBitmap.compress(Bitmap.CompressFormat.PNG, 100, ostream);
						ostream.close();
						Toast.makeText(getApplicationContext(), "Image saved to -->" + file, Toast.LENGTH_SHORT).show();
						// Registers the new file with the media scanner so other apps can see it.
						confirmfilecreated(file);
						// After a successful write the button shows the plain Save icon and label
						// again, replacing a "Save as" state left by a gallery import.
						Drawable top = getResources().getDrawable(R.drawable.save);
						m_ButSave.setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);
						m_ButSave.setText("Save");
					}
					catch (NullPointerException e)
					{
						e.printStackTrace();
						Toast.makeText(getApplicationContext(), "Null error", Toast.LENGTH_SHORT).show();
					}
					catch (FileNotFoundException e)
					{
						String msg = e.getMessage();
						Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
					}
					catch (Exception e)
					{
						e.printStackTrace();
						Toast.makeText(getApplicationContext(), "IO error", Toast.LENGTH_SHORT).show();
					}
				}
				else
				{
					saveDialog();
				}
			}
		});
		m_Butundo.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Undo and redo are kept entirely by the canvas; this screen only forwards the
				// clicks.
				customCanvas.onClickUndo();
			}
		});
		m_Butredo.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				customCanvas.onClickRedo();
			}
		});
		m_BtnLoad.setOnClickListener(new View.OnClickListener()
		{
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v)
			{
				showAlertDialog();
			}
		});
		m_ButPick.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if (customCanvas.isEraserActive())
				{
					customCanvas.deactivateEraser();
				}
				// The no-argument setColor is the canvas's own colour choice, separate from the
				// swatches in the brush dialog.
				customCanvas.setColor();
			}
		});
		m_Buttongallery.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Opens the system image picker; its answer comes back through onActivityResult
				// with RESULT_LOAD_IMG.
				Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(i, RESULT_LOAD_IMG);
			}
		});
	}

	// Reads the image in two passes over two streams: the first, with inJustDecodeBounds, fills
	// only the size into options and returns no bitmap; the second decodes the pixels. No sample
	// size is set, so the image decodes at full size. Returns null when decoding fails or an
	// IOException or NullPointerException is caught.
	private Bitmap getBitmapFromUri(Uri data)
	{
		Bitmap bitmap = null;
		try
		{
			InputStream is = getContentResolver().openInputStream(data);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(is, null, options);
			is.close();
			options.inJustDecodeBounds = false;
			is = getContentResolver().openInputStream(data);
			bitmap = BitmapFactory.decodeStream(is, null, options);
			// A null result means the data could not be decoded as an image; the user is told and
			// null is returned.
			if (bitmap == null)
			{
				Toast.makeText(getBaseContext(), "Image is not Loaded", Toast.LENGTH_SHORT).show();
				is.close();
				return bitmap;
			}
			is.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (NullPointerException e)
		{
			e.printStackTrace();
		}
		return bitmap;
	}

	public void confirmfilecreated(File file)
	{
		// Asks the media scanner to index the file; the callback runs when the scan completes and
		// stores the scanned path in the path field.
		MediaScannerConnection.scanFile(MainActivity.this, new String[] {file.toString()},
				null, new MediaScannerConnection.OnScanCompletedListener()
				{
					public void onScanCompleted(String image_path, Uri uri)
					{
						path = image_path;
						Log.e("External Storage", "Scanned " + image_path + ":");
						Log.e("External Storage", "-> " + uri);
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful answer to the gallery request with a non-null intent is handled;
		// cancelling the picker does nothing here.
		if (requestCode == RESULT_LOAD_IMG && resultCode == RESULT_OK && data != null)
		{
			Uri selectedImage = data.getData();
			mBitmap = getBitmapFromUri(selectedImage);
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			int height = metrics.heightPixels;
			int width = metrics.widthPixels;
			// The image is stretched to the exact screen size with no regard to aspect ratio, e.g.
			// 800 by 600 becomes 1080 by 1920; a null decode skips scaling and leads to the toast.
			Bitmap scaled = mBitmap != null ? Bitmap.createScaledBitmap(mBitmap, width, height, true) : null;
			if (scaled != null)
			{
				customCanvas.setBitmap(scaled);
				customCanvas.clear();
				Drawable top = getResources().getDrawable(R.drawable.saveas);
				m_ButSave.setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);
				// A gallery image has no file in the note folder, so the button offers "Save as"
				// and loadedNotePath is cleared, so Save asks for a name.
				m_ButSave.setText("Save as");
				loadedNotePath = "";
			}
			else
			{
				Toast.makeText(this, "You haven't picked Image", Toast.LENGTH_LONG).show();
			}
		}
	}

	// The first press shows a hint and arms the flag; a second press within 3000 ms runs the
	// normal Back handling, otherwise the posted Runnable disarms it.
	public void onBackPressed() {
		if(doubleBackToExitPressedOnce)
		{
			super.onBackPressed();
		}
		else
		{
			this.doubleBackToExitPressedOnce = true;
			Toast.makeText(this, R.string.press_back_again, Toast.LENGTH_SHORT).show();
			new Handler().postDelayed(new Runnable() 
			{
				@Override
				public void run()
				{
					doubleBackToExitPressedOnce = false;     
				}
			}, 3000);
		}
	}
	// Asks for a name and saves the canvas as that name plus ".png" in the note folder, e.g. "abc"
	// becomes Write_Notepad/abc.png. The name is not kept in loadedNotePath, so the next Save
	// opens this dialog again.
	private void saveDialog()
	{
		// Clearing loadedNotePath here means a later Save asks for a name again until a note is
		// picked from the grid.
		loadedNotePath = "";
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		LayoutInflater inflater = getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.save_image, null);
		dialogBuilder.setView(dialogView);
		Save_Image = dialogView.findViewById(R.id.editText1);
		Button btnSave = dialogView.findViewById(R.id.button1);
		Button btnCancel = dialogView.findViewById(R.id.button2);
		saveDialog = dialogBuilder.create();
		btnSave.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Names with fewer than three characters are refused with an error on the field,
				// and the dialog stays open.
				if (Save_Image.length() == 0)
				{
					Save_Image.setError("Please enter the name to Save");
					Save_Image.setFocusable(true);
				}
				else
				{
					if (Save_Image.length() < 3)
					{
						Save_Image.setError("Please enter the minimum 3 charecter to save Image");
						Save_Image.setFocusable(true);
					}
					else
					{
						name = Save_Image.getText().toString();
						// If a file with this name already exists it is reused, and the stream
						// below replaces its contents.
						file = new File(folder, name + ".png");
						if (!(file.exists()))
						{
							try
							{
								file.createNewFile();
							}
							catch (IOException e)
							{
								e.printStackTrace();
							}
						}
						// The dialog is closed before writing, so the result or error toast
						// appears over the main screen.
						saveDialog.cancel();
						try
						{
							FileOutputStream ostream = new FileOutputStream(file);
							System.out.println(ostream);
							DisplayMetrics metrics = new DisplayMetrics();
							getWindowManager().getDefaultDisplay().getMetrics(metrics);
							int height = metrics.heightPixels;
							int width = metrics.widthPixels;
							mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
							Canvas now = new Canvas(mBitmap);
							customCanvas.draw(now);
							if (mBitmap == null)
							{
								System.out.println("NULL bitmap save\n");
							}
							mBitmap.compress(Bitmap.CompressFormat.PNG, 100, ostream);
							ostream.close();
							Toast.makeText(getApplicationContext(), "Image saved to -->" + file, Toast.LENGTH_SHORT).show();
							confirmfilecreated(file);
							Drawable top = getResources().getDrawable(R.drawable.save);
							m_ButSave.setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);
							m_ButSave.setText("Save");
						}
						catch (NullPointerException e)
						{
							e.printStackTrace();
							Toast.makeText(getApplicationContext(), "Null error", Toast.LENGTH_SHORT).show();
						}
						catch (FileNotFoundException e)
						{
							String msg = e.getMessage();
							Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
						}
						catch (Exception e)
						{
							e.printStackTrace();
							Toast.makeText(getApplicationContext(), "IO error", Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				saveDialog.dismiss();
			}
		});
		saveDialog.show();
	}
	// Rereads the note folder each time it is called, so saves and deletes since the last call
	// show up. A tap opens a note, and a long press offers to delete it.
	private void showAlertDialog()
	{
		// If the folder is missing, the arrays are empty and the grid has no items.
		listFile = folder.isDirectory() ? folder.listFiles() : new File[0];
		FilePathStrings = new String[listFile.length];
		FileNameStrings = new String[listFile.length];
		for (int i = 0; i < listFile.length; i++)
		{
			FilePathStrings[i] = listFile[i].getAbsolutePath();
			FileNameStrings[i] = listFile[i].getName();
		}
		GridView gridView = new GridView(this);
		gridView.setAdapter(new GridViewAdapter(MainActivity.this, FilePathStrings, FileNameStrings));
		gridView.setNumColumns(3);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Storing the path makes a later Save overwrite this file instead of asking for a
				// name.
				loadedNotePath = FilePathStrings[position];
				mBitmap = BitmapFactory.decodeFile(FilePathStrings[position]);
				customCanvas.setBitmap(mBitmap);
				customCanvas.clear();
				// alert holds the grid dialog from the call that built it, so the tap closes that
				// dialog.
				alert.cancel();
			}
		});
		gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, final View view, final int position, long id)
			{
				// Returning true consumes the long press, so the tap handler does not also load
				// the note.
				final Dialog dialog = new Dialog(MainActivity.this, R.style.CustomAlertDialog);
				dialog.setContentView(R.layout.delete);
				Button btnGo = dialog.findViewById(R.id.btngo);
				btnGo.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						dialog.cancel();
						File file = new File(FilePathStrings[position]);
						// After a delete the grid dialog is closed and rebuilt by calling this
						// method again, so the removed file leaves the list.
						if (file.exists())
						{
							file.delete();
							alert.cancel();
							showAlertDialog();
						}
					}
				});
				dialog.show();
				return true;
			}
		});
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(gridView);
		builder.setIcon(R.drawable.writenotepad_32);
		builder.setTitle(R.string.app_name);
		// The shown dialog is kept in alert so the item handlers can close it.
		alert = builder.show();
		builder.setCancelable(false);
	}
}

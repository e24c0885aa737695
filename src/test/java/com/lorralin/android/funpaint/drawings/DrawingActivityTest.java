/*
 * Drives the drawing screen as a user would. Before each test it opens the screen from the
 * launcher's draw button and fires the surface's created callback, which starts the draw thread;
 * after each test it destroys the surface. Touches go through dispatchTouchEvent. frame() paints
 * one frame synchronously into a bitmap, so pixels can be compared with the picture's own colour
 * or a pen blend. The save, share and send tasks finish later, so waitFor polls while idling the
 * main looper, and savedJpeg reads the one file they wrote.
 */
package com.lorralin.android.funpaint.drawings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;

import com.dorrevan.android.prettybutterfly.MainActivity;
import com.dorrevan.android.prettybutterfly.R;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The drawing screen, opened as the launcher opens it, with the host's surface calls. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawingActivityTest {
	/**
	 * Strokes drawn before any colour pick are expected in this colour.
	 */
	static final int PEN_COLOR = 0xFF5E4D9A;
	ActivityController<DrawingActivity> controller;
	DrawingActivity activity;
	DrawingSurface surface;

	@Before
	public void open() {
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.drawBtn).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		// Uses the exact intent the launcher built, so the tests see the same extras as a real
		// start.
		controller = Robolectric.buildActivity(DrawingActivity.class, intent).setup();
		activity = controller.get();
		surface = activity.findViewById(R.id.drawingSurface);
		// Each callback registered on the holder gets surfaceCreated by hand; until then the draw
		// thread is not running, and the first test checks that it is alive.
		for (SurfaceHolder.Callback c : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			c.surfaceCreated(surface.getHolder());
		}
	}

	@After
	public void close() {
		// Destroying the surface here ends the draw thread that open() started, so no thread
		// outlives its test.
		surface.surfaceDestroyed(surface.getHolder());
	}

	/** What the draw thread paints on the surface, as one frame. */
	Bitmap frame() {
		Bitmap bm = Bitmap.createBitmap(surface.getWidth(), surface.getHeight(), Bitmap.Config.ARGB_8888);
		// Runs the draw thread's paint step on the test thread into this bitmap, so the frame is
		// complete when it returns.
		surface.thread.runDraw(new Canvas(bm));
		return bm;
	}

	/** Touches the surface: a DOWN at the first point, MOVEs, and an UP at the last. */
	void drag(int... xy) {
		// n is the index of the last x,y pair. For drag(1,2,3,4), n is 2: DOWN at (1,2), MOVE at
		// (3,4), UP at (3,4). A single pair gives DOWN then UP at the same point.
		int n = xy.length - 2;
		for (int i = 0; i <= n; i += 2) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			touch(surface, action, xy[i], xy[i + 1]);
		}
		touch(surface, MotionEvent.ACTION_UP, xy[n], xy[n + 1]);
	}

	static void touch(View v, int action, int x, int y) {
		// Arguments are down time, event time, action, x, y and meta state; the times are left at
		// 0.
		MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	int picture(int id) {
		// Takes the top-left pixel of the decoded picture; the tests use it as the colour of any
		// spot with no stroke or cursor.
		return BitmapFactory.decodeResource(activity.getResources(), id).getPixel(0, 0);
	}

	/** A stroke's colour: 0xC0 of the pen colour over the picture. */
	static int blend(int pen, int under) {
		int c = 0xFF000000;
		for (int s = 0; s < 24; s += 8) {
			// Mixes each of blue, green and red as (pen*0xC0 + under*0x3F)/0xFF; the two weights
			// add to 0xFF. Example: pen channel 0x5E (94) over 0xFF (255) gives (18048 +
			// 16065)/255 = 133. Alpha is forced to 0xFF.
			c |= ((((pen >> s) & 0xFF) * 0xC0 + ((under >> s) & 0xFF) * 0x3F) / 0xFF) << s;
		}
		return c;
	}

	static void assertColor(int expected, int actual) {
		for (int s = 0; s < 24; s += 8) {
			int d = ((expected >> s) & 0xFF) - ((actual >> s) & 0xFF);
			// Allows up to 14 per RGB channel and ignores alpha, so small differences, such as
			// those from JPEG encoding, still pass.
			assertTrue(Integer.toHexString(expected) + " != " + Integer.toHexString(actual), Math.abs(d) <= 14);
		}
	}

	static void waitFor(Callable<Boolean> done) throws Exception {
		// Up to 400 polls of 25 ms, about 10 s. Idling the main looper lets work posted back from
		// the save task, such as a toast or startActivity, run.
		for (int i = 0; i < 400; i++) {
			if (done.call()) {
				return;
			}
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		fail("timed out");
	}

	/** The one JPEG that the save task, finished, wrote. */
	static Bitmap savedJpeg() {
		File dir = new File(Environment.getExternalStorageDirectory(), "FunnyDotsPics");
		// Fails unless the folder holds exactly one file, so each test that uses this must save
		// only once.
		assertEquals(1, dir.list().length);
		return BitmapFactory.decodeFile(new File(dir, dir.list()[0]).getPath());
	}

	@Test
	public void opensFullScreenPortraitOnThePicture() {
		assertFalse(activity.getWindow().hasFeature(android.view.Window.FEATURE_ACTION_BAR));
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
		assertTrue(surface.thread.isAlive());
		Bitmap f = frame();
		int bg = picture(R.drawable.n01);
		// Both corners show the first picture, so it fills the surface.
		assertEquals(bg, f.getPixel(5, 5));
		assertEquals(bg, f.getPixel(surface.getWidth() - 1, surface.getHeight() - 1));
		// The pen cursor, its tip at (50, height - 200).
		assertNotEquals(bg, f.getPixel(52, surface.getHeight() - 198));
		// The ad view is inflated and left visible.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
	}

	@Test
	public void dragOnThePenDrawsAlongItsTip() {
		// Starts on neither cursor part, so it neither draws nor moves anything.
		drag(300, 20, 310, 30);        // off the cursor
		drag(160, 180, 200, 220);      // the hand only moves the cursor
		// No stroke was recorded by either drag.
		assertFalse(surface.hasMoreUndo());
		assertEquals(picture(R.drawable.n01), frame().getPixel(60, 170));

		drag(100, 220, 100, 230, 150, 230);    // the pen, its tip now at (90, 210)
		Bitmap f = frame();
		// The tip runs 10 px above and left of the touch: (100,230) to (150,230) draws along y 220
		// from x 90 to 140. (110,220) lies on it, and (110,240) lies 20 px below it.
		assertColor(blend(PEN_COLOR, picture(R.drawable.n01)), f.getPixel(110, 220));
		assertEquals(picture(R.drawable.n01), f.getPixel(110, 240));
	}

	@Test
	public void cursorPulsesEvery300msAndFlipsNearTheRightEdge() {
		int bg = picture(R.drawable.n01);
		// The pulse circle, centred at the pen's (65, 65), radius 40 and then 30.
		assertNotEquals(bg, frame().getPixel(155, 235));
		// One 300 ms step shrinks the ring from radius 40 to 30. The spot 90 px right of the
		// centre clears, and one 10 px further in becomes painted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		Bitmap f = frame();
		assertEquals(bg, f.getPixel(155, 235));
		assertNotEquals(bg, f.getPixel(145, 235));

		drag(60, 180, 160, 180);    // ends past the flip bound: the hand goes to the pen's left
		// With the hand flipped to the pen's left, this spot now shows the hand's colour.
		assertColor(0xFFD97706, frame().getPixel(86, 206));
	}

	@Test
	public void closingTheScreenStopsTheCursorPulse() {
		int bg = picture(R.drawable.n01);
		// Runs the rest of the lifecycle, which is where the screen stops its pulse.
		controller.pause().stop().destroy();
		// The step already posted still runs, radius 30; none follows it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
		Bitmap f = frame();
		// Same pattern as after a single step: the ring stays at radius 30 after 900 ms.
		assertEquals(bg, f.getPixel(155, 235));
		assertNotEquals(bg, f.getPixel(145, 235));
	}

	@Test
	public void prevAndNextWrapClearTheStrokesAndShowTheNewPicture() {
		drag(60, 180, 80, 180);
		// Previous from the first picture wraps to the last, n24, and drops the stroke just drawn.
		activity.findViewById(R.id.prevBtn).performClick();
		assertFalse(surface.hasMoreUndo());
		assertEquals(picture(R.drawable.n24), frame().getPixel(5, 5));
		activity.findViewById(R.id.nextBtn).performClick();
		// Two nexts go from n24 to n01, then on to n02.
		activity.findViewById(R.id.nextBtn).performClick();
		assertEquals(picture(R.drawable.n02), frame().getPixel(5, 5));
		// Changing picture keeps the same draw thread running.
		assertTrue(surface.thread.isAlive());
	}

	@Test
	public void colourPickerTakesThePixelForStrokesAndMenuBar() {
		activity.findViewById(R.id.pickColorBtn).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		assertTrue(picker.isShowing());
		// A release at (100,75) in the picker image both picks the colour and closes the dialog.
		touch(picker.findViewById(R.id.colorPickImage), MotionEvent.ACTION_UP, 100, 75);
		assertFalse(picker.isShowing());

		// picture() reads pixel (0,0), so this expects the colour picture to have the same colour
		// there as at the touched spot.
		int picked = picture(R.drawable.colorpick);
		// The menu bar takes the picked colour as its background.
		assertEquals(picked, ((ColorDrawable) activity.findViewById(R.id.drawmenu).getBackground()).getColor());
		drag(60, 180, 80, 180);
		assertColor(blend(picked, picture(R.drawable.n01)), frame().getPixel(55, 170));
	}

	@Test
	public void eraserRepaintsThePictureAndColourButtonReturnsToThePen() {
		View colour = activity.findViewById(R.id.pickColorBtn), eraser = activity.findViewById(R.id.eraserBtn);
		int bg = picture(R.drawable.n01);
		drag(60, 180, 100, 180);
		eraser.performClick();
		colour.performLongClick();    // a brush size change keeps the eraser
		touch(colour, MotionEvent.ACTION_UP, 5, 5);
		// Button state is read from the drawable resource each background was created from.
		assertEquals(R.drawable.eraser_active_button, shadowOf(eraser.getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.color_nonfocus_button, shadowOf(colour.getBackground()).getCreatedFromResId());
		drag(100, 180, 100, 200);    // from the stroke's end down, 45 px wide
		Bitmap f = frame();
		// The eraser runs along x 90, 45 px wide, so it covers x 67 to 112: (70,170) shows the
		// picture again, while (55,170), outside that band, keeps the pen colour.
		assertEquals(bg, f.getPixel(70, 170));
		assertColor(blend(PEN_COLOR, bg), f.getPixel(55, 170));

		colour.performClick();       // the first tap only returns to the pen
		// No picker dialog opened.
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(R.drawable.color_active_button, shadowOf(colour.getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.eraser_nonfocus_button, shadowOf(eraser.getBackground()).getCreatedFromResId());
		drag(100, 220, 100, 250);
		// A pen stroke again: it blends the pen colour rather than repainting the picture.
		assertColor(blend(PEN_COLOR, bg), frame().getPixel(90, 200));
	}

	@Test
	public void longPressOnColourShowsGrowingBrushSizeTakenOnRelease() {
		View colour = activity.findViewById(R.id.pickColorBtn);
		int bg = picture(R.drawable.n01);
		colour.performLongClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));    // 12, 16, 20
		Bitmap bar = frame();
		// After the three steps the bar is 20 px high. A pixel inside it has the pen colour, and
		// one just above it has the picture's colour.
		assertEquals(PEN_COLOR, bar.getPixel(100, 32));    // the bar, 20 high
		assertEquals(bg, bar.getPixel(100, 21));
		touch(colour, MotionEvent.ACTION_UP, 5, 5);
		// Releasing the button hides the bar and keeps the size it reached.
		assertEquals(bg, frame().getPixel(100, 32));

		drag(60, 180, 120, 180);
		Bitmap f = frame();
		int width = 0;
		for (int y = 150; y < 190; y++) {
			width += f.getPixel(80, y) != bg ? 1 : 0;
		}
		// Counts the rows in column 80 that the stroke covers. A brush of 20 should cover about
		// 20, and 19 to 22 allows for anti-aliased edges.
		assertTrue("width " + width, width >= 19 && width <= 22);
	}

	@Test
	public void saveWritesTheDrawingWithoutTheCursor() throws Exception {
		int bg = picture(R.drawable.n01);
		drag(60, 180, 100, 180);
		// Runs the menu's save item as a tap would.
		shadowOf(activity).clickMenuItem(R.id.draw_save);
		// The toast appears only once the save task has finished.
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(activity.getString(R.string.draw_surf_save_ok), ShadowToast.getTextOfLatestToast());
		Bitmap jpeg = savedJpeg();
		// The JPEG has the surface's size, so it is the drawing and not the stored picture.
		assertEquals(surface.getWidth(), jpeg.getWidth());
		assertColor(blend(PEN_COLOR, bg), jpeg.getPixel(70, 170));
		assertNotEquals(bg, frame().getPixel(100, 180));    // the pen on screen
		// The cursor is on screen at (100,180) but absent from the JPEG, which shows the picture
		// there.
		assertColor(bg, jpeg.getPixel(100, 180));
	}

	Intent nextStarted() throws Exception {
		final Intent[] started = new Intent[1];
		// The one-element array carries the intent out of the lambda, which can only capture
		// effectively final locals.
		waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
		// Also checks that the JPEG was written before anything was started.
		assertNotNull(savedJpeg());
		return started[0];
	}

	@Test
	public void shareOpensTheChooserWithTheSavedJpeg() throws Exception {
		shadowOf(activity).clickMenuItem(R.id.draw_share);
		Intent chooser = nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(activity.getString(R.string.draw_surf_share_title), chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void sendOpensTheMessagingComposerWithTheSavedJpeg() throws Exception {
		// Calls saveImg directly with 2 and -1. The intent checked below targets the messaging
		// composer.
		surface.saveImg(2, -1);
		Intent send = nextStarted();
		assertEquals("com.android.mms.ui.ComposeMessageActivity", send.getComponent().getClassName());
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM) instanceof Uri);
	}

	@Test
	public void sendWithoutTheMessagingAppFallsBackToAPlainSend() throws Exception {
		// Makes startActivity fail for intents that no installed activity can handle, so the
		// composer above cannot be started here.
		shadowOf(activity.getApplication()).checkActivities(true);
		ComponentName mail = new ComponentName("org.example.mail", "org.example.mail.Compose");
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND, "image/jpeg");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(mail);
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(mail, filter);
		surface.saveImg(2, -1);
		Intent send = nextStarted();
		// No component is set, so the plain send is left for the registered mail app to handle.
		assertNull(send.getComponent());
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM) instanceof Uri);
	}

	@Test
	public void saveOfAStoredPictureWritesItAsItIs() throws Exception {
		// Passing a picture id writes that stored picture instead of the drawing.
		surface.saveImg(0, R.drawable.n05);
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(activity.getString(R.string.draw_surf_save_ok), ShadowToast.getTextOfLatestToast());
		Bitmap jpeg = savedJpeg();
		// Width 160 is the stored picture's own width, not the surface's.
		assertEquals(160, jpeg.getWidth());
		assertColor(picture(R.drawable.n05), jpeg.getPixel(80, 100));
	}

	@Test
	public void undoRemovesTheLastStroke() {
		int bg = picture(R.drawable.n01);
		drag(60, 180, 100, 180);
		drag(100, 180, 100, 220);
		// Removes only the later, vertical stroke; the first stays.
		surface.undo();
		assertTrue(surface.hasMoreUndo());
		Bitmap f = frame();
		assertEquals(bg, f.getPixel(90, 200));
		assertColor(blend(PEN_COLOR, bg), f.getPixel(60, 170));
		surface.undo();
		// After the second undo no strokes are left.
		assertFalse(surface.hasMoreUndo());
		assertEquals(bg, frame().getPixel(60, 170));
	}
}

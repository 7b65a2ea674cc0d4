/*
 * Drives EventScreen under Robolectric and checks each control by clicking it and reading the next
 * activity the shadow recorded. Gallery and camera picks must open the editor with the image's
 * URI, path and rotation. Saved must open MyGallery, share and rate must send store links, the
 * promo tiles must keep their built-in apps, and back must show an exit dialog. Each test gets a
 * fresh screen from start.
 */
package magic.photo.lab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import it.repix.android.RepixActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EventScreenTest
{
    private EventScreen screen;

    @Before
    public void start()
    {
        // The main action with the launcher category matches how the app is opened from the home
        // screen.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        screen = Robolectric.buildActivity(EventScreen.class, launcher).setup().get();
        // Runs the messages posted to the main thread during setup, so that views are settled
        // before a test reads them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent tap(int id)
    {
        screen.findViewById(id).performClick();
        // Returns null when the click started nothing; each call also removes the intent it
        // returns.
        return shadowOf(screen).getNextStartedActivity();
    }

    private String text(int id)
    {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Picks the URI in the gallery and returns what the screen opens with it. */
    private Intent pick(Uri picked)
    {
        // Storage is marked mounted before the click; the gallery test shows that a click without
        // this starts no activity.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        screen.findViewById(R.id.gallery_btn).performClick();
        IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals("image/*", request.intent.getType());
        assertEquals(200, request.requestCode);
        // Handing back an OK result with the picked URI as its data makes the screen start the
        // editor, which the next call returns.
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(picked));
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void startShowsPanelAndBuiltInTiles()
    {
        int screenHeight = screen.getResources().getDisplayMetrics().heightPixels;
        // The bottom panel must be 2/5 of the screen height, truncated: for a height of 1920, 1920
        // / 2.5 = 768.
        assertEquals((int) (screenHeight / 2.5), screen.findViewById(R.id.bottom_linear).getHeight());
        assertEquals("Monster Land -\nZombie Video, GIF, Photo Editor", text(R.id.valentine_gif_text));
        assertEquals("Cartoon Camera\nLive Effect", text(R.id.valentine_letter_text));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void galleryOpensEditorWithPickedImageTurned() throws Exception
    {
        assertNull(tap(R.id.gallery_btn));

        File photo = new File(screen.getCacheDir(), "photo.jpg");
        try(FileOutputStream out = new FileOutputStream(photo))
        {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(photo.getPath());
        // The rotate-90 EXIF tag is what must come out as 90 degrees in the editor's orientation
        // extra.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();

        Uri picked = Uri.fromFile(photo);
        Intent editor = pick(picked);
        assertEquals(RepixActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(picked.toString(), editor.getStringExtra("imageUri"));
        // For a file URI, the path extra must equal the file's own path.
        assertEquals(photo.getPath(), editor.getStringExtra("path"));
        assertEquals(90, editor.getIntExtra("orientation", 0));
    }

    @Test
    public void pickedUriWhoseQueryThrowsGivesEditorNoPath()
    {
        // Registers a provider for the authority broken whose query always throws. A failed lookup
        // must still open the editor, only without a path extra.
        ShadowContentResolver.registerProviderInternal("broken", new ContentProvider()
        {
            @Override
            public boolean onCreate() { return true; }
            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) { throw new IllegalStateException("query failed"); }
            @Override
            public String getType(Uri uri) { return null; }
            @Override
            public Uri insert(Uri uri, ContentValues values) { return null; }
            @Override
            public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
        });

        Intent editor = pick(Uri.parse("content://broken/images/1"));
        assertEquals(RepixActivity.class.getName(), editor.getComponent().getClassName());
        assertNull(editor.getStringExtra("path"));
    }

    @Test
    public void cameraOpensEditorWithCapturedImage()
    {
        screen.findViewById(R.id.camera_btn).performClick();
        IntentForResult capture = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        assertEquals(100, capture.requestCode);
        // The screen put this output URI in the capture intent, and the editor must later receive
        // it as imageUri.
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);

        // Null data mimics a camera that writes to the given output and returns no intent.
        shadowOf(screen).receiveResult(capture.intent, Activity.RESULT_OK, null);
        Intent editor = shadowOf(screen).getNextStartedActivity();
        assertEquals(RepixActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(output.toString(), editor.getStringExtra("imageUri"));
    }

    @Test
    public void cameraResultReachesScreenRecreatedWhileCameraWasOpen()
    {
        screen.findViewById(R.id.camera_btn).performClick();
        IntentForResult capture = shadowOf(screen).getNextStartedActivityForResult();
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // State is saved after the camera starts, and a new screen is built from it, so the output
        // URI must survive recreation.
        Bundle state = new Bundle();
        screen.onSaveInstanceState(state);

        EventScreen recreated = Robolectric.buildActivity(EventScreen.class).setup(state).get();
        shadowOf(recreated).receiveResult(capture.intent, Activity.RESULT_OK, null);
        assertEquals(output.toString(), shadowOf(recreated).getNextStartedActivity().getStringExtra("imageUri"));
    }

    @Test
    public void savedOpensMyGallery()
    {
        assertEquals(MyGallery.class.getName(), tap(R.id.saved_btn).getComponent().getClassName());
    }

    @Test
    public void shareOffersStoreLink()
    {
        Intent chooser = tap(R.id.share_btn);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // Only the suffix is checked, so any text may come before the package id.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=magic.photo.lab"));
    }

    @Test
    public void rateOpensMarketPage()
    {
        assertEquals("market://details?id=magic.photo.lab", tap(R.id.rate_btn).getDataString());
    }

    @Test
    public void promoTilesKeepBuiltInAppsOnceTheListTaskEnds() throws Exception
    {
        // The list task runs on AsyncTask's serial executor: a task queued after it ends after it.
        FutureTask<Void> after = new FutureTask<Void>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(after);
        after.get(30, TimeUnit.SECONDS);
        // Runs the list task's completion, which it posted to the main thread, before the tiles
        // are read.
        shadowOf(Looper.getMainLooper()).idle();

        // The texts must be the same as at start: the task's outcome must not replace the built-in
        // tiles.
        assertEquals("Monster Land -\nZombie Video, GIF, Photo Editor", text(R.id.valentine_gif_text));
        assertEquals("Cartoon Camera\nLive Effect", text(R.id.valentine_letter_text));
        assertEquals("market://details?id=photo.pip.camera", tap(R.id.valentine_gif).getDataString());
        assertEquals("market://details?id=warp.photo.face", tap(R.id.valentine_letter).getDataString());
    }

    @Test
    public void backShowsExitDialog()
    {
        screen.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());

        // Each dialog button is tried in turn: rate opens the market page, later only hides the
        // dialog, and exit finishes the screen.
        exit.findViewById(R.id.rate).performClick();
        assertEquals("market://details?id=magic.photo.lab", shadowOf(screen).getNextStartedActivity().getDataString());

        exit.findViewById(R.id.later).performClick();
        assertFalse(exit.isShowing());
        assertFalse(screen.isFinishing());

        screen.onBackPressed();
        // The second back press must show the same dialog object again.
        assertTrue(exit.isShowing());
        exit.findViewById(R.id.exit).performClick();
        assertTrue(screen.isFinishing());
    }
}

/*
 * Runs MyGallery against the app's external pictures folder. One test seeds two images and a text
 * file with set modification times, then expects only the images, newest first, with the empty
 * line hidden. The other test starts with no images and expects the empty line shown.
 */
package magic.photo.lab;

import static org.junit.Assert.assertEquals;

import android.os.Environment;
import android.view.View;
import android.widget.ListAdapter;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyGalleryTest
{
    @Test
    public void showsSavedImagesNewestFirst() throws Exception
    {
        File folder = RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File older = new File(folder, "older.jpg");
        File newer = new File(folder, "newer.png");
        older.createNewFile();
        newer.createNewFile();
        // This file must be filtered out, which is why the expected count is 2 and not 3.
        new File(folder, "notes.txt").createNewFile();
        // Times are milliseconds since the epoch; newer's larger value must put it at index 0.
        older.setLastModified(1000000000000L);
        newer.setLastModified(2000000000000L);

        MyGallery gallery = Robolectric.buildActivity(MyGallery.class).setup().get();
        ListAdapter thumbnails = gallery.grid.getAdapter();
        assertEquals(2, thumbnails.getCount());
        assertEquals(newer, thumbnails.getItem(0));
        assertEquals(View.GONE, gallery.findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void showsEmptyLineWithoutImages()
    {
        MyGallery gallery = Robolectric.buildActivity(MyGallery.class).setup().get();
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.empty).getVisibility());
    }
}

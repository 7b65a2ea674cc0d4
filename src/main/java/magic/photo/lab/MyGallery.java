/*
 * Lists the app's external pictures folder and keeps the .jpg, .jpeg and .png files. It sorts them
 * newest first by modification time and shows them in a grid whose square cells are a third of the
 * screen wide. The shared DisplayConfig is loaded first so that this width is known before the
 * adapter is built.
 */
package magic.photo.lab;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Saved screen: the image files of the app's pictures folder, newest first, as a grid of small
 * square thumbnails, or a short line when there are none.
 */
public class MyGallery extends Activity
{
    DisplayConfig displayConfig = DisplayConfig.getInstance();
    GridView grid;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_gallery);

        displayConfig.init(getApplicationContext());
        displayConfig.load();

        List<File> images = new ArrayList<File>();
        File[] files = getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
        for(File file : files)
        {
            // Lower-casing first lets the extension test also match names such as IMG.JPG.
            String name = file.getName().toLowerCase();
            if(name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png"))
                images.add(file);
        }
        Collections.sort(images, new Comparator<File>()
        {
            @Override
            public int compare(File first, File second)
            {
                // Comparing second to first reverses the usual order, so a file modified at time
                // 2000 sorts before one modified at 1000.
                return Long.valueOf(second.lastModified()).compareTo(first.lastModified());
            }
        });

        // Three thumbnails fill a row.
        final int thumbSize = displayConfig.screenWidth / 3;
        grid = (GridView) findViewById(R.id.grid);
        // The grid shows this view only while the adapter has no items; that is how the
        // no-pictures line appears.
        grid.setEmptyView(findViewById(R.id.empty));
        // Resource id 0 is never inflated, because getView is overridden and builds its own
        // ImageView without calling super.
        grid.setAdapter(new ArrayAdapter<File>(this, 0, images)
        {
            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                // A recycled cell already has its size and scale type, so only a new cell needs
                // them set.
                ImageView thumb = (ImageView) convertView;
                if(thumb == null)
                {
                    thumb = new ImageView(getContext());
                    thumb.setLayoutParams(new AbsListView.LayoutParams(thumbSize, thumbSize));
                    thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                // Reads the size first, then decodes only as many pixels as the thumbnail needs.
                String path = getItem(position).getPath();
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);
                // Using the shorter side keeps the cropped square filled. With a shorter side of
                // 2000 and 360-pixel cells, 2000/360 = 5, which the decoder rounds down to a power
                // of two, 4. An image smaller than a cell gives 0, which is raised to 1.
                options.inSampleSize = Math.max(1, Math.min(options.outWidth, options.outHeight) / thumbSize);
                options.inJustDecodeBounds = false;
                thumb.setImageBitmap(BitmapFactory.decodeFile(path, options));
                return thumb;
            }
        });
    }
}

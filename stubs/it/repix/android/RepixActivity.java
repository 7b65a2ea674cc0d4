/*
 * Stand-in for the photo editor that EventScreen opens (a renderer, not rebuilt here): it only shows
 * the picture of its "imageUri" extra, turned by its "orientation" extra in degrees.
 */
package it.repix.android;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

public class RepixActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ImageView picture = new ImageView(this);
        picture.setImageURI(Uri.parse(getIntent().getStringExtra("imageUri")));
        picture.setRotation(getIntent().getIntExtra("orientation", 0));
        setContentView(picture);
    }
}

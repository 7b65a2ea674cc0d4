/*
 * Holds the screen width and height in pixels in one shared instance. A caller passes a Context to
 * init and then calls load; until load runs, both sizes stay zero.
 */
package magic.photo.lab;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * The screen size that the screens scale their views by, shared as one instance.
 */
public class DisplayConfig
{
    private static DisplayConfig instance;

    private Context context;
    public int screenWidth, screenHeight;

    public static DisplayConfig getInstance()
    {
        if(instance == null)
            instance = new DisplayConfig();
        return instance;
    }

    /**
     * Must be called before load, which reads the display metrics through this context.
     */
    public void init(Context context)
    {
        this.context = context;
    }

    /**
     * Reads the screen size from the display metrics of the context given to init.
     */
    public void load()
    {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }
}

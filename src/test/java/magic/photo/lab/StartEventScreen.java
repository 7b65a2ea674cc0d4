/*
 * Renders EventScreen for inspection rather than asserting anything. It lets the main looper run,
 * then draws the window's decor view into a bitmap of the same size and saves it as PNG. Finally
 * it walks the view tree and prints every text.
 */
package magic.photo.lab;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as the launcher does, on a 1080x1920 screen, writes what the screen shows to
 * target/event-screen.png and prints its texts. Run it with: mvn -B test -Dtest=StartEventScreen
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartEventScreen
{
    @Test
    public void start() throws Exception
    {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        EventScreen screen = Robolectric.buildActivity(EventScreen.class, launcher).setup().get();
        // Advancing the clock by 250 ms also runs messages delayed by up to that long, not only
        // those due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));

        View decor = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so the target folder must already exist,
        // or the stream throws.
        try(FileOutputStream out = new FileOutputStream("target/event-screen.png"))
        {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        printTexts(decor);
    }

    private static void printTexts(View view)
    {
        // A TextView's text is printed and its children are not visited; other view groups are
        // walked depth-first in child order.
        if(view instanceof TextView)
            System.out.println(((TextView) view).getText());
        else if(view instanceof ViewGroup)
            for(int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }
}

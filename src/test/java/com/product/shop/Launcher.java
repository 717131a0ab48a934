package com.product.shop;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start command's host part: Robolectric stands in for the device, which it places in Nanjing.
 * Starts the stand-in server and MainActivity_, prints the texts the start screen shows and saves a picture of it to target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp")
public class Launcher extends ShopTestCase
{
    @Test
    public void start() throws Exception
    {
        // The location is set before the screen starts, so its first location request finds this
        // province and city.
        locateDevice("江苏省", "南京市");
        MainActivity_ main = Robolectric.setupActivity(MainActivity_.class);
        // More than one child means the home list has loaded from the server.
        waitFor(() -> ((ViewGroup) main.findViewById(R.id.listView)).getChildCount() > 1);
        View root = main.getWindow().getDecorView();
        printTexts(root);
        // The picture is taken from the decor view at its laid-out size, which comes from the
        // qualifiers on this class.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png"))
        {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved to target/start.png");
    }

    private static void printTexts(View view)
    {
        // Hidden views are skipped along with everything inside them. Empty texts are not printed.
        if (view.getVisibility() != View.VISIBLE)
        {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
        {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

/*
 * Follows whatever the launcher activity starts, one screen after another, until nothing more is
 * started. It then prints the visible texts of the last screen and draws it to a PNG. Each started
 * intent is built into a real activity of the named class, so any redirects are followed. With no
 * saved login, the final screen must be the login screen.
 */
package com.norsalin.campuslife;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norsalin.campuslife.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (mvn -q test -Dtest=StartTest): starts the manifest's launcher activity against
 * the server stand-in, follows the screens it opens, prints the texts the last one shows and saves
 * it as start.png in the build folder. With no saved login that is the login screen (J1).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest extends AppTest {
    @Test
    public void start() throws Exception {
        Activity screen = null;
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // getNextStartedActivity returns null once nothing more was started; that ends the loop
        // with screen set to the last activity built.
        for (; intent != null; intent = shadowOf(app).getNextStartedActivity()) {
            screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            // The always-true condition is used only to let pending work settle before the next
            // intent is taken.
            waitFor(() -> true);
        }
        Thread.sleep(500); // 留给图片加载
        waitFor(() -> true);

        View decor = screen.getWindow().getDecorView();
        System.out.println("screen: " + screen.getClass().getSimpleName());
        print(decor);
        // Native graphics mode and the fixed qualifiers give a real 720 x 1280 pixel decor view
        // (360 x 640 dp at the xhdpi factor of 2) to draw into the bitmap.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // build.dir may be set by the build; without it the file goes to target.
        File png = new File(System.getProperty("build.dir", "target"), "start.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + png.getAbsolutePath());
        assertEquals(LoginActivity.class, screen.getClass());
    }

    // 打印可见的文字 (输入框为空时打印其提示)
    private static void print(View view) {
        // isShown is false if the view or any ancestor is hidden, so whole hidden branches are
        // skipped.
        if (!view.isShown())
            return;
        // TextView is checked first because EditText and Button are TextViews too; only groups are
        // descended into.
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.getText().length() > 0)
                System.out.println(view.getClass().getSimpleName() + ": " + text.getText());
            else if (text.getHint() != null)
                System.out.println(view.getClass().getSimpleName() + ": [" + text.getHint() + "]");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
        }
    }
}

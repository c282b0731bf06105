/*
 * Launches one activity under Robolectric, MainActivity unless -Dactivity names another, prints
 * every visible non-empty text in its window and renders that window to target/screen.png. System
 * properties steer the run: -Dfragment is passed on as PrefActivity.EXTRA_FRAGMENT, and
 * -DaccountServer starts the local AccountServer and stores its address in Setting before the
 * activity is built. Native graphics mode lets the canvas draw produce real pixels.
 */
package com.norbetra.antiradar;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norbetra.antiradar.preference.PrefActivity;
import com.norbetra.antiradar.profile.AccountServer;
import com.norbetra.antiradar.util.Setting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start (not a test): the app's Application and launcher in Robolectric, the host.
 * mvn test -Dtest=StartApp [-Dactivity=full.class.Name [-Dfragment=full.class.Name]] [-DaccountServer]: prints the texts on screen, writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Class.forName throws if the name is unknown, and asSubclass below throws if the class is
        // not an Activity, so a bad -Dactivity fails the run.
        Class<?> cls = Class.forName(System.getProperty("activity", MainActivity.class.getName()));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
        if (System.getProperty("fragment") != null) {
            intent.putExtra(PrefActivity.EXTRA_FRAGMENT, System.getProperty("fragment"));
        }
        if (System.getProperty("accountServer") != null) {
            Setting.setServerAddress(AccountServer.start());
        }
        Activity activity = Robolectric.buildActivity(cls.asSubclass(Activity.class), intent).setup().get();
        View decor = activity.getWindow().getDecorView();
        System.out.println("== " + cls.getSimpleName());
        print(decor);
        // Measures and lays out the decor view at exactly 480 x 800 so that it fills the bitmap of
        // the same size.
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so running from the project root writes
        // into Maven's target folder.
        try (FileOutputStream out = new FileOutputStream(new File("target/screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== target/screen.png");
    }

    private static void print(View view) {
        // Returns at any view that is not VISIBLE, so INVISIBLE and GONE subtrees print nothing,
        // children included.
        if (view.getVisibility() != View.VISIBLE) return;
        // EditText extends TextView, so typed field contents print too.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            // Children are visited in order, depth first, so texts come out in layout order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}

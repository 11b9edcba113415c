/*
 * Builds the first activity, then repeatedly takes the next intent the current activity started
 * from its shadow and builds that activity. After each build the main looper idles two seconds so
 * timers and posted work run. The last activity reached is reported: its visible, non-empty
 * TextViews are printed depth-first and its decor view is drawn into a 1080×1920 bitmap. The MAIN
 * intent gets the LAUNCHER category only when no -Dscreen is given.
 */
package com.alronor.temperature310;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alronor.temperature310.temperature.SplashScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The host's start of the app (README, "Start"): launches SplashScreen as the launcher does, or the
 * activity named by -Dscreen, follows each activity it starts, prints the landing screen's texts and
 * writes its window to target/screens/<Activity>.png. Surefire runs it only when named with -Dtest.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        String screen = System.getProperty("screen", "");
        // A value without a dot is read as a simple name in the app's root package, e.g.
        // MainActivity becomes com.alronor.temperature310.MainActivity.
        Class<?> first = screen.isEmpty() ? SplashScreen.class
                : Class.forName(screen.contains(".") ? screen : "com.alronor.temperature310." + screen);
        Intent intent = new Intent(Intent.ACTION_MAIN).setClass(
                org.robolectric.RuntimeEnvironment.getApplication(), first);
        if (screen.isEmpty()) intent.addCategory(Intent.CATEGORY_LAUNCHER);
        Activity activity = Robolectric.buildActivity(first.asSubclass(Activity.class), intent).setup().get();
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        Intent next;
        // getNextStartedActivity consumes each started intent once, so the loop ends with the
        // first activity that starts nothing.
        while ((next = Shadows.shadowOf(activity).getNextStartedActivity()) != null) {
            ComponentName c = next.getComponent();
            activity = Robolectric.buildActivity(Class.forName(c.getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
            ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("Screen: " + activity.getClass().getName());
        printTexts(root);
        // Measuring and laying out at exactly the bitmap's size gives the view tree the bounds
        // that draw() fills.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File png = new File(dir, activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Window: " + png.getPath());
    }

    /**
     * A hidden or gone view ends the walk for its whole subtree, so visible children of an
     * invisible container are not printed.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}

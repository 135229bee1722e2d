package com.dornera.soilparamsdetection.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.dornera.soilparamsdetection.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;

/**
 * The start: runs the app in its host, Robolectric, with the soil sensor stand-in plugged in and
 * permitted, lets the app's clock run through the first scan and a few polls, and prints each
 * toast and what the main screen shows. It asserts nothing.
 * Run: mvn -q test -Dtest=AppStart [-Dsensor=readings file]
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class AppStart {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SoilSensor.fromFile(System.getProperty("sensor", "stubs/sensor.properties")).connect(app, true);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        int toastsShown = 0;
        for (int second = 1; second <= 10; second++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            List<Toast> toasts = shadowOf(app).getShownToasts();
            for (; toastsShown < toasts.size(); toastsShown++) {
                View view = toasts.get(toastsShown).getView();
                System.out.println(second + " s, toast: " + (view == null ? "" : text(view, R.id.tv_title)));
            }
        }
        System.out.println("Main screen:");
        RecyclerView grid = activity.findViewById(R.id.recyclerView);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View card = grid.getChildAt(i);
            System.out.println("  " + text(card, R.id.tv_element_name) + ": " + text(card, R.id.tv_element_value));
        }
    }

    private static CharSequence text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText();
    }
}

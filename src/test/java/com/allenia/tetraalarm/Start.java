/*
 * Prints each screen's visible text by launching it under Robolectric and walking its view tree.
 * show builds an activity from an intent's component class, runs it to the resumed state and
 * gathers non-empty texts depth first.
 */
package com.allenia.tetraalarm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The README's start command: opens the app under Robolectric as a user does, the manifest's
 * launcher activity and then AlarmActivity with the title -Dtitle, and prints what each shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The manifest's launch intent names the launcher activity.
        show(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        show(new Intent(context, AlarmActivity.class)
                .putExtra(AlarmActivity.EXTRA_TITLE, System.getProperty("title", "Wake up")));
    }

    private static void show(Intent intent) throws ClassNotFoundException {
        // Throws if the component's class is not an Activity.
        Class<? extends Activity> type =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // idle runs only work due now, so tasks delayed on the fake clock do not run.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> texts = new ArrayList<>();
        collectTexts(activity.getWindow().getDecorView(), texts);
        System.out.println(type.getSimpleName() + ": " + String.join(" | ", texts));
    }

    private static void collectTexts(View view, List<String> texts) {
        // A hidden or gone view is skipped with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and check boxes are TextViews too, so their labels are kept.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}

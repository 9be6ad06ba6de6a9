package com.dorvovo.SchoolPrayerSongs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * Starts the app with Robolectric as its Android host, the way a launcher does: the activity named
 * by the manifest's launcher intent, then prints what the screen shows. Given a desktop's QR payload
 * ("name,host,port") in the system property payload, it presses Connect, hands the payload back as
 * the scanner's answer and waits for the desktop's answer first. Not a test: it asserts nothing.
 */
public class Start {
    public static void main(String[] args) {
        Result result = new JUnitCore().run(Host.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Host {
        @Test
        public void launch() throws Exception {
            Context context = RuntimeEnvironment.getApplication();
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(main, launch).setup().get();

            String payload = System.getProperty("payload", "");
            if (!payload.isEmpty()) {
                activity.findViewById(R.id.btnConnect).performClick();
                ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
                shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", payload));
                ListView log = activity.findViewById(R.id.list);
                for (int i = 0; i < 100 && log.getAdapter().getCount() == 0; i++) {
                    Thread.sleep(50);
                    shadowOf(Looper.getMainLooper()).idle();
                }
            }
            print(activity.getWindow().getDecorView());
        }

        static void print(View view) {
            if (view instanceof ListView) {
                ListAdapter adapter = ((ListView) view).getAdapter();
                for (int i = 0; i < adapter.getCount(); i++) {
                    System.out.println("log: " + ((TextView) adapter.getView(i, null, (ListView) view)).getText());
                }
            } else if (view instanceof TextView) {
                System.out.println(view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
            } else if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    print(((ViewGroup) view).getChildAt(i));
                }
            }
        }
    }
}

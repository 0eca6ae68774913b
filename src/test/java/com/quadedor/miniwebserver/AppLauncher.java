/*
 * Runs the real main screen under Robolectric as a manual tool rather than a checked test. It
 * fills the port, folder and index box from system properties and presses start. It then keeps the
 * JVM alive for the requested seconds so a browser can reach the server, and presses the same
 * button again to stop it.
 */
package com.quadedor.miniwebserver;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app on Robolectric, outside the default test run:
 * mvn test -Dtest=AppLauncher -Dport=8080 -Dfolder=/some/folder -Dindex=true -Dseconds=60
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void run() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TextView) activity.findViewById(R.id.et_server_port)).setText(System.getProperty("port", "8088"));
        ((TextView) activity.findViewById(R.id.et_server_path)).setText(System.getProperty("folder", "."));
        ((CheckBox) activity.findViewById(R.id.cb_directory_index))
                .setChecked(Boolean.parseBoolean(System.getProperty("index", "true")));
        TextView status = activity.findViewById(R.id.tv_server_status);
        TextView url = activity.findViewById(R.id.tv_server_ip);

        activity.findViewById(R.id.btn_start_server).performClick();
        // Idling the main looper runs the start and stop callbacks posted to it, so the texts
        // printed next are already updated.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("status: " + status.getText() + ", url: " + url.getText());
        // A non-numeric seconds property makes parseInt throw before the stop click.
        Thread.sleep(1000L * Integer.parseInt(System.getProperty("seconds", "60")));
        activity.findViewById(R.id.btn_start_server).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("status: " + status.getText());
    }
}

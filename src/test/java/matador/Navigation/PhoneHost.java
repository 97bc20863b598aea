package matador.Navigation;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.EditText;
import android.widget.TextView;
import java.net.InetAddress;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The start: Robolectric as the phone. It gives the app an accelerometer and a Wi-Fi address, creates and
 * resumes MainActivity, applies the steps in -Dsteps (space separated: "x,y" a reading, "port=TEXT" typed
 * into editText1, "grip" or "start" a tap), prints the screen after each and closes the activity.
 * Not named like a test, so a plain mvn test leaves it out: mvn -q test -Dtest=PhoneHost -Dsteps="...".
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneHost {
    /**
     * Set by open() and used by read(), so it is null until open() has run.
     */
    static Sensor accelerometer;

    static SensorManager sensors() {
        return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    }

    /** The phone's part before the app runs, then MainActivity created, started and resumed. */
    static ActivityController<MainActivity> open() throws Exception {
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The events built in read() name this same sensor instance.
        shadowOf(sensors()).addSensor(accelerometer);
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getByName("10.0.2.15"));
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE))
                .setConnectionInfo(wifi);
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** One accelerometer reading, delivered to the listeners registered at that moment. */
    static void read(float x, float y) {
        // z is fixed at 9.81, so only x and y vary, and a listener that has unregistered receives
        // nothing.
        shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[] {x, y, 9.81f}).setTimestamp(System.nanoTime()).build());
    }

    static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Text typed into the port field editText1. */
    static void type(MainActivity activity, String port) {
        ((EditText) activity.findViewById(R.id.editText1)).setText(port);
    }

    @Test
    public void run() throws Exception {
        ActivityController<MainActivity> phone = open();
        MainActivity activity = phone.get();
        // An empty or missing steps property splits into one empty step, which does nothing but
        // still waits and prints one line.
        for (String step : System.getProperty("steps", "").trim().split("\\s+")) {
            if (step.startsWith("port=")) {
                type(activity, step.substring(5));
            } else if (step.equals("grip")) {
                activity.findViewById(R.id.UchopButton).performClick();
            } else if (step.equals("start")) {
                activity.findViewById(R.id.StartButton).performClick();
            } else if (step.matches("[-+.0-9]+,[-+.0-9]+")) {
                String[] xy = step.split(",");
                read(Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
            } else if (!step.isEmpty()) {
                throw new IllegalArgumentException("unknown step: " + step);
            }
            // Every step, including an empty one, waits 300 ms before the screen is printed.
            Thread.sleep(300);
            System.out.println(step + "\tX:" + text(activity, R.id.textView2) + "\tY:" + text(activity, R.id.TextView01)
                    + "\t" + text(activity, R.id.Test1));
        }
        // Closes the activity after the last step, so its listeners and sending stop before the
        // test ends.
        phone.pause().stop().destroy();
    }
}

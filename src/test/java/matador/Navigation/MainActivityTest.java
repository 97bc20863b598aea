package matador.Navigation;

import static matador.Navigation.PhoneHost.read;
import static matador.Navigation.PhoneHost.text;
import static matador.Navigation.PhoneHost.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.view.WindowManager;
import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.util.Locale;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The jobs of ../shared/JOBS.md, with a socket on 127.0.0.1 as the robot. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    ActivityController<MainActivity> phone;
    MainActivity activity;
    DatagramSocket robot;

    @Before
    public void open() throws Exception {
        // Fixes the default locale so the number text compared below, such as "  1.23", does not
        // depend on the machine running the tests.
        Locale.setDefault(Locale.US);
        // Bound before the activity is built, so port 7777 is already listening when sending
        // starts.
        robot = bind(7777);
        phone = PhoneHost.open();
        activity = phone.get();
        type(activity, "7777");
    }

    @After
    public void close() {
        // followsTheActivitysLife destroys the activity itself, so teardown is skipped when that
        // has already happened.
        if (!activity.isDestroyed()) {
            phone.pause().stop().destroy();
        }
        // Frees port 7777 so the next test's bind(7777) succeeds.
        robot.close();
    }

    static DatagramSocket bind(int port) throws Exception {
        DatagramSocket socket = new DatagramSocket(new InetSocketAddress("127.0.0.1", port));
        // A missing packet then raises SocketTimeoutException after 2 s instead of blocking the
        // test forever.
        socket.setSoTimeout(2000);
        return socket;
    }

    static String receive(DatagramSocket socket) throws Exception {
        // The 14-character packets fit easily in 64 bytes, and a longer datagram would be cut to
        // 64.
        DatagramPacket packet = new DatagramPacket(new byte[64], 64);
        socket.receive(packet);
        return new String(packet.getData(), 0, packet.getLength());
    }

    /** Lets the passes under way finish, drops what they sent, and returns the packets sent after. */
    static String fresh(DatagramSocket socket) throws Exception {
        // The sleep lets sends already in progress land, and the 1 ms timeout then empties the
        // queue until nothing arrives within 1 ms. The timeout goes back to 2000 before the final
        // receive, so if no new packet comes in 2 s the SocketTimeoutException reaches the caller.
        Thread.sleep(100);
        socket.setSoTimeout(1);
        try {
            while (true) {
                receive(socket);
            }
        } catch (SocketTimeoutException drained) {
            socket.setSoTimeout(2000);
        }
        return receive(socket);
    }

    /** A reading, then the packets that follow it until one is the wanted one (some alternate). */
    void sends(float x, float y, String wanted) throws Exception {
        read(x, y);
        String packet = fresh(robot);
        // At most 11 packets are examined, which is the fresh one plus 10 more.
        for (int i = 0; i < 10 && !packet.equals(wanted); i++) {
            packet = receive(robot);
        }
        assertEquals(wanted, packet);
    }

    @Test
    public void opensWithItsViewsAndKeepsTheScreenOn() {
        for (int id : new int[] {R.id.UchopButton, R.id.StartButton, R.id.editText1, R.id.textView2,
                R.id.TextView01, R.id.Test1}) {
            assertNotNull(activity.findViewById(id));
        }
        int flags = activity.getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    @Test
    public void showsTheTiltAndTheAddress() {
        read(1.234f, -5.678f);
        assertEquals("  1.23", text(activity, R.id.textView2));
        assertEquals("  -5.68", text(activity, R.id.TextView01));
        assertEquals("IP Address: 10.0.2.15", text(activity, R.id.Test1));
    }

    @Test
    public void streamsTheFilteredTilt() throws Exception {
        // Each packet has X with two decimals, padded with X characters to six characters, then Y
        // with four decimals, padded with Y to eight, for 14 in all. For example, 3.45 and -3.45
        // give "XX3.45" and "Y-3.4500".
        sends(0.45f, -0.45f, "XX0.00YY0.0000");   // dead band
        sends(0.55f, 0.65f, "XX0.20YY0.4000");    // steps 1 and 2
        sends(0.75f, 0.85f, "XX0.60YY0.8000");    // steps 3 and 4
        sends(3.45f, -3.45f, "XX3.45Y-3.4500");   // prefixes
        // From 3.45 and -3.45, x moves by 0.15 and y by 0.15, so both values stay as they were.
        sends(3.6f, -3.3f, "XX3.45Y-3.4500");     // a move of 0.2 or less is ignored
        sends(3.7f, 12.3f, "XX3.70Y12.3000");     // a larger one is adopted
        sends(-12.3f, 0f, "-12.30YY0.0000");      // -10 or less gets no prefix
    }

    @Test
    public void sendsNothingBeforeTheFirstReadingAndFallsBackToPort9999() throws Exception {
        // try-with-resources closes port 9999 even when an assertion fails.
        try (DatagramSocket fallback = bind(9999)) {
            type(activity, "80");
            fallback.setSoTimeout(300);
            // Counts the process's open descriptors through /proc/self/fd, which exists only on
            // Linux. The check at 125 then fails if five or more descriptors were left open during
            // the 300 ms wait.
            int open = new File("/proc/self/fd").list().length;
            try {
                fail("sent before the first reading: " + receive(fallback));
            } catch (SocketTimeoutException expected) {
            }
            assertTrue("sockets left open", new File("/proc/self/fd").list().length < open + 5);
            // After the first reading, the text "80" sends packets to 9999, typing 7777 moves them
            // to the robot socket, and the non-numeric "port" sends them back to 9999.
            read(1f, 1f);
            assertEquals("XX1.00YY1.0000", fresh(fallback));
            type(activity, "7777");
            assertEquals("XX1.00YY1.0000", fresh(robot));
            type(activity, "port");
            assertEquals("XX1.00YY1.0000", fresh(fallback));
        }
    }

    /** A tap puts its flag into one packet, the next one or the one after. */
    void tapShowsOnce(int button, int index, char flag) throws Exception {
        // A 1,1 reading gives "XX1.00YY1.0000", whose characters at index 12 and 13 are both '0',
        // so a flag there is easy to spot.
        read(1f, 1f);
        fresh(robot);
        activity.findViewById(button).performClick();
        for (int i = 0; i < 3; i++) {
            // Once the flagged packet is found, the very next packet must be plain again, which
            // proves the flag was sent only once.
            if (receive(robot).charAt(index) == flag) {
                assertEquals("XX1.00YY1.0000", receive(robot));
                return;
            }
        }
        fail(flag + " never sent");
    }

    @Test
    public void gripGoesIntoOnePacket() throws Exception {
        // Grip marks index 12, the second-to-last character.
        tapShowsOnce(R.id.UchopButton, 12, 'T');
    }

    @Test
    public void startGoesIntoOnePacket() throws Exception {
        // Start marks index 13, the last character.
        tapShowsOnce(R.id.StartButton, 13, 'P');
    }

    @Test
    public void followsTheActivitysLife() throws Exception {
        read(1f, 1f);
        phone.pause();
        // While paused, this reading must change neither the displayed text nor the packets, which
        // keep carrying 1,1.
        read(2f, 2f);
        assertEquals("  1.00", text(activity, R.id.textView2));
        assertEquals("XX1.00YY1.0000", fresh(robot));
        phone.stop().destroy();
        try {
            // fail is reached only if a packet arrives within 2 s of destroy, so the expected
            // timeout shows that sending has stopped.
            fail("sent after onDestroy: " + fresh(robot));
        } catch (SocketTimeoutException expected) {
        }
    }
}

package matador.Navigation;

import static matador.Navigation.PhoneHost.read;
import static matador.Navigation.PhoneHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.view.WindowManager;
import android.widget.EditText;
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
        Locale.setDefault(Locale.US);
        robot = bind(7777);
        phone = PhoneHost.open();
        activity = phone.get();
        type("7777");
    }

    @After
    public void close() {
        if (!activity.isDestroyed()) {
            phone.pause().stop().destroy();
        }
        robot.close();
    }

    static DatagramSocket bind(int port) throws Exception {
        DatagramSocket socket = new DatagramSocket(new InetSocketAddress("127.0.0.1", port));
        socket.setSoTimeout(2000);
        return socket;
    }

    void type(String port) {
        ((EditText) activity.findViewById(R.id.editText1)).setText(port);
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
}

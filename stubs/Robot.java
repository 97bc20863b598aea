// Stand-in for the robot (a device, not rebuilt here): it receives the app's UDP packets on 127.0.0.1 at
// the given port (9999 when none is given) and prints each packet that differs from the one before.
// Run: java stubs/Robot.java [port]
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class Robot {
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 9999;
        try (DatagramSocket socket = new DatagramSocket(port, InetAddress.getLoopbackAddress())) {
            System.out.println("robot stand-in listening on 127.0.0.1:" + port);
            String last = "";
            byte[] buffer = new byte[256];
            while (true) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                String text = new String(packet.getData(), 0, packet.getLength());
                if (!text.equals(last)) {
                    System.out.println(text);
                }
                last = text;
            }
        }
    }
}

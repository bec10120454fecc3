/*
 * Stand-in for NetstatData.exe: this machine's real IPv4 sockets from /proc/net/tcp and
 * /proc/net/udp, as "TCP addr:port addr:port STATE" and "UDP addr:port *:*" lines in UTF-16.
 * -r gives host names for addresses, -p PROTOCOL.. and -s/-S STATE.. filter (a state filter
 * keeps TCP sockets in those states only).
 */
package stubs.windows;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Netstat {

    private static final String[] STATES = {"", "ESTABLISHED", "SYN_SENT", "SYN_RECV", "FIN_WAIT1", "FIN_WAIT2",
        "TIME_WAIT", "CLOSED", "CLOSE_WAIT", "LAST_ACK", "LISTEN", "CLOSING"};

    public static void main(String[] args) throws IOException {
        boolean resolve = false;
        Set<String> protocols = new HashSet<>();
        Set<String> states = new HashSet<>();
        Set<String> filter = null;
        for (String arg : args) {
            if (arg.equals("-r")) {
                resolve = true;
            } else if (arg.equals("-p")) {
                filter = protocols;
            } else if (arg.equalsIgnoreCase("-s")) {
                filter = states;
            } else if (filter != null) {
                filter.add(arg.toUpperCase());
            }
        }
        List<String> out = new ArrayList<>();
        for (String protocol : new String[] {"TCP", "UDP"}) {
            if (!protocols.isEmpty() && !protocols.contains(protocol)) {
                continue;
            }
            List<String> lines = Files.readAllLines(Paths.get("/proc/net/" + protocol.toLowerCase()));
            for (String line : lines.subList(1, lines.size())) {
                String[] f = line.trim().split("\\s+");
                String state = protocol.equals("TCP") ? STATES[Integer.parseInt(f[3], 16)] : null;
                if (!states.isEmpty() && (state == null || !states.contains(state))) {
                    continue;
                }
                String local = address(f[1], resolve);
                out.add(state == null ? "UDP " + local + " *:*" : "TCP " + local + " " + address(f[2], resolve) + " " + state);
            }
        }
        Programs.utf16(out, 0);
    }

    /** "0100007F:1F90" as 127.0.0.1:8080, or with the host name. */
    private static String address(String hex, boolean resolve) throws IOException {
        byte[] ip = new byte[4];
        for (int i = 0; i < 4; i++) {
            ip[3 - i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        InetAddress address = InetAddress.getByAddress(ip);
        return (resolve ? address.getHostName() : address.getHostAddress()) + ":" + Integer.parseInt(hex.substring(9), 16);
    }
}

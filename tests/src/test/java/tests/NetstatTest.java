/*
 * Opens real loopback sockets and runs NetstatV1 with different filters, checking that only the
 * matching sockets come back. XserverAclV1 is run first against Xvfb on a display found free, then
 * against a hand-written server socket that sends a setup reply with many visuals. Each X server
 * is stopped and waited for before the display is used again.
 */
package tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** NetstatV1 on this machine's sockets, XserverAclV1 against a real X server. */
class NetstatTest {

    @TempDir
    Path dir;

    /**
     * Rows come back as a set, so the comparisons do not depend on the order the collector reports
     * sockets in.
     */
    static Set<String> rows(Run run, String table) {
        return RegistryCollectorsTest.rows(run.table(table));
    }

    @Test
    void netstatReportsTheSocketsTheTestOpened() throws Exception {
        InetAddress localhost = InetAddress.getByName("127.0.0.1");
        // The server uses an ephemeral port with backlog 5, and all four sockets stay open inside
        // the try so they are live when the collector runs.
        try (ServerSocket server = new ServerSocket(0, 5, localhost);
             Socket client = new Socket(localhost, server.getLocalPort());
             Socket accepted = server.accept();
             DatagramSocket udp = new DatagramSocket(new InetSocketAddress(localhost, 0))) {
            int p = server.getLocalPort();
            int c = client.getLocalPort();
            Host host = new Host(dir);
            // The accepted socket's local port is also p, so filtering on p gives the listener and
            // the server side of the connection but not the client side.
            assertEquals(Set.of("TCP|127.0.0.1|" + p + "|0.0.0.0|0|LISTEN", "TCP|127.0.0.1|" + p + "|127.0.0.1|" + c + "|ESTABLISHED"),
                rows(host.run("win.any.NetstatV1", "LOCAL PORT=" + p), "WIN_NETSTAT_V1"));
            // The range p-1 to p matches only the client side, whose foreign port is p.
            assertEquals(Set.of("TCP|127.0.0.1|" + c + "|127.0.0.1|" + p + "|ESTABLISHED"),
                rows(host.run("win.any.NetstatV1", "FOREIGN_PORT=" + (p - 1) + "-" + p), "WIN_NETSTAT_V1"));
            assertEquals(Set.of("TCP|localhost|" + p + "|0.0.0.0|0|LISTEN"), rows(host.run("win.any.NetstatV1",
                "LOCAL PORT=" + p, "STATE=LISTEN", "RESOLVE_ADDRESSES=1"), "WIN_NETSTAT_V1"));
            // With UDP and ICMP requested the TCP port p is excluded, and the UDP row has * for
            // both foreign columns and a null state.
            assertEquals(Set.of("UDP|127.0.0.1|" + udp.getLocalPort() + "|*|*|null"), rows(host.run("win.any.NetstatV1",
                "LOCAL PORT=" + p, "LOCAL PORT=" + udp.getLocalPort(), "PROTOCOL=UDP", "PROTOCOL=ICMP"), "WIN_NETSTAT_V1"));
        }
    }

    @Test
    void netstatFaults() throws Exception {
        Host host = new Host(dir);
        // ICMP alone fails with HCVHC0061E, and the run also logs warning HCVHC0036W.
        Run protocol = host.run("win.any.NetstatV1", "PROTOCOL=ICMP");
        assertEquals("HCVHC0061E", protocol.errorKey());
        assertTrue(protocol.loggedKey("HCVHC0036W"), protocol.out);
        assertEquals("HCVHC0061E", host.run("win.any.NetstatV1", "STATE=OPEN").errorKey());
        // A value of 2 is rejected with HCVHC0030E, and two values for the same parameter give
        // HCVHC0010E.
        assertEquals("HCVHC0030E", host.run("win.any.NetstatV1", "RESOLVE_ADDRESSES=2").errorKey());
        assertEquals("HCVHC0010E", host.run("win.any.NetstatV1", "RESOLVE_ADDRESSES=0", "RESOLVE_ADDRESSES=1").errorKey());
        // The failure section makes NetstatData.exe exit with 5, and the error text must carry
        // both the function name and that code.
        Run api = host.ini("[failure]", "program=NetstatData.exe", "exitCode=5", "message=ERROR:5 GetTcpTable").run("win.any.NetstatV1");
        assertEquals("HCVHC0017E", api.errorKey());
        assertTrue(api.errorText().contains("GetTcpTable") && api.errorText().contains("5"), api.errorText());
    }

    /** Starts Xvfb on a free display, listening on TCP, with the given options. */
    static Process xvfb(int display, String... options) throws Exception {
        // With unix sockets off the server is reachable only on TCP port 6000 plus the display
        // number, which is how readiness is probed below.
        List<String> command = new ArrayList<>(List.of("Xvfb", ":" + display, "-listen", "tcp", "-nolisten", "unix"));
        command.addAll(List.of(options));
        Process x = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        // Polls up to 100 times at 100 ms, about ten seconds, before giving up and killing the
        // process.
        for (int i = 0; i < 100; i++) {
            try (Socket s = new Socket("localhost", 6000 + display)) {
                return x;
            } catch (java.io.IOException notYet) {
                Thread.sleep(100);
            }
        }
        x.destroy();
        throw new AssertionError("Xvfb did not start on :" + display);
    }

    static int freeDisplay() throws Exception {
        // The start is 40 plus the process id modulo 40, so it lies in 40 to 79 and differs
        // between test processes. A display is skipped while its port answers or its lock file
        // exists, and the loop has no upper bound.
        for (int d = 40 + (int) (ProcessHandle.current().pid() % 40); ; d++) {
            try (Socket s = new Socket("localhost", 6000 + d)) {
                continue;
            } catch (java.io.IOException free) {
                if (!new java.io.File("/tmp/.X" + d + "-lock").exists()) {
                    return d;
                }
            }
        }
    }

    @Test
    void xserverAclReportsAccessControl() throws Exception {
        int d = freeDisplay();
        Host host = new Host(dir);
        Process x = xvfb(d);
        try {
            // Display d+1 is only requested, never started, so its row shows 0 and null.
            assertEquals(Set.of("1|1|localhost:" + d, "0|null|localhost:" + (d + 1)),
                rows(host.run("win.any.XserverAclV1", "DISPLAY_VALUE=" + d, "DISPLAY_VALUE=" + (d + 1)), "WIN_XSERVER_ACL_V1"));
        } finally {
            // Waiting for exit frees port 6000+d before the second Xvfb is started on the same
            // display.
            x.destroy();
            x.waitFor();
        }
        // -ac turns X access control off, which shows as 0 in the second column.
        x = xvfb(d, "-ac");
        try {
            assertEquals(Set.of("1|0|localhost:" + d), rows(host.run("win.any.XserverAclV1", "DISPLAY_VALUE=" + d), "WIN_XSERVER_ACL_V1"));
        } finally {
            x.destroy();
            x.waitFor();
        }
    }

    /** A server whose setup reply lists one screen with one depth of 200 visuals, as X servers with GL often have. */
    @Test
    void xserverAclReadsPastADepthOfManyVisuals() throws Exception {
        int d = freeDisplay();
        try (ServerSocket server = new ServerSocket(6000 + d, 1, InetAddress.getByName("127.0.0.1"))) {
            Thread x = new Thread(() -> {
                try (Socket s = server.accept()) {
                    // The 12 bytes read are the client's connection setup request, which the reply
                    // does not depend on.
                    s.getInputStream().readNBytes(12);
                    ByteBuffer setup = ByteBuffer.allocate(8 + 32 + 4 + 8 + 40 + 8 + 200 * 24);
                    // The length field counts four-byte units after the 8-byte header: 4900 bytes
                    // give 4900/4 - 2 = 1223.
                    setup.put((byte) 1).put((byte) 0).putShort((short) 11).putShort((short) 0).putShort((short) (setup.capacity() / 4 - 2));
                    setup.putShort(24, (short) 4).put(28, (byte) 1).put(29, (byte) 1);  // vendor length, screens, formats
                    setup.put(52 + 39, (byte) 1).putShort(92 + 2, (short) 200);        // the screen's depths, the depth's visuals
                    s.getOutputStream().write(setup.array());
                    // The 4 bytes read are the client's next request, answered by the fixed
                    // 32-byte reply.
                    s.getInputStream().readNBytes(4);
                    s.getOutputStream().write(new byte[] {1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});                 // ListHosts: access control on
                } catch (java.io.IOException ignored) {
                }
            });
            x.start();
            // The row appears only if the collector reads past all 200 visuals of 24 bytes to
            // reach the reply that follows.
            assertEquals(Set.of("1|1|localhost:" + d),
                rows(new Host(dir).run("win.any.XserverAclV1", "DISPLAY_VALUE=" + d), "WIN_XSERVER_ACL_V1"));
        }
    }

    @Test
    void xserverAclDisplayValues() throws Exception {
        Host host = new Host(dir);
        Run none = host.run("win.any.XserverAclV1");
        // With no DISPLAY_VALUE the collector reports display 0 on localhost.
        assertEquals("localhost:0", none.table("WIN_XSERVER_ACL_V1").cell(0, "DISPLAY"));
        // 70000 and abc are both rejected, so two messages are logged and the run ends with
        // HCVHC0009E.
        Run bad = host.run("win.any.XserverAclV1", "DISPLAY_VALUE=70000", "DISPLAY_VALUE=abc");
        assertEquals("HCVHC0009E", bad.errorKey());
        assertEquals(2, bad.logged.size());
    }
}

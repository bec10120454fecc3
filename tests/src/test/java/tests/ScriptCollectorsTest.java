/*
 * Tests the collectors whose data comes from scripts. The Host is given ini sections in the shape
 * of the script results, sometimes together with registry data. Each test runs a collector and
 * compares the printed table or error key. Sections of the same name repeat, one per event log,
 * user or instance, and the helpers build them and concatenate them in order.
 */
package tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The collectors that run scripts through cscript: OldestEventV1, ScreenSaverV1, CIMV2_QUERYV1, NavV2. */
class ScriptCollectorsTest {

    @TempDir
    Path dir;

    /**
     * Delegates to the registry tests' helper, giving pipe-joined rows in a set.
     */
    static Set<String> rows(Run run, String table) {
        return RegistryCollectorsTest.rows(run.table(table));
    }

    static String[] eventlog(String name, String records, String overwrite, String time) {
        return new String[] {"[eventlog]", "logFileName=" + name, "numberOfRecords=" + records,
            "overwriteOutDated=" + overwrite, "oldestEventTime=" + time};
    }

    /**
     * Flattens the section arrays in argument order, so the sections keep the order given.
     */
    static String[] concat(String[]... parts) {
        return java.util.Arrays.stream(parts).flatMap(java.util.Arrays::stream).toArray(String[]::new);
    }

    @Test
    void oldestEventGivesARowPerLogWithTheTimeMovedByItsOffset() throws Exception {
        Host host = new Host(dir).ini(concat(eventlog("Application", "1204", "7", "20261101083015.000000+060"),
            eventlog("System", "5", "0", "20261101083015.000000-300"), eventlog("Security", "0", "-1", "")));
        // Times move by the minute offset after the sign: 08:30:15 with +060 gives 09:30:15, and
        // with -300 gives 03:30:15. The Security log, with 0 records and an empty time, gives null
        // without an error.
        Set<String> expected = Set.of("Application|1204|7|2026-11-01 09:30:15.0", "System|5|0|2026-11-01 03:30:15.0",
            "Security|0|-1|null");
        assertEquals(expected, rows(host.run("win.any.OldestEventV1"), "WIN_OLDESTEVENT_V1"));
        // Launching through --main must give the same rows.
        assertEquals(expected, rows(host.run("--main", "win.any.OldestEventV1"), "WIN_OLDESTEVENT_V1"));
    }

    @Test
    void oldestEventRetriesAnEmptyTimeAndThenGivesUp() throws Exception {
        Host host = new Host(dir).ini(concat(eventlog("System", "5", "0", "20261101083015.000000+000"),
            eventlog("Application", "3", "7", "")));
        // Polls up to 200 × 50 ms = 10 s for the trace to announce a repeat. It then rewrites the
        // same logs with Application's time filled in, so the repeated gathering finds it.
        // Application has 3 records yet no time, unlike the empty Security log above.
        Thread timeArrives = new Thread(() -> {
            try {
                Path trace = dir.resolve("trace.txt");
                for (int i = 0; i < 200 && !(Files.exists(trace) && Files.readString(trace).contains("Gathering will be repeated")); i++) {
                    Thread.sleep(50);
                }
                host.ini(concat(eventlog("System", "5", "0", "20261101083015.000000+000"),
                    eventlog("Application", "3", "7", "20261102083015.000000+000")));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        timeArrives.start();
        Run retried = host.run("win.any.OldestEventV1");
        // Joined before asserting so the rewrite has finished. Here row order is checked, System
        // before Application.
        timeArrives.join();
        assertEquals(List.of("System|5|0|2026-11-01 08:30:15.0", "Application|3|7|2026-11-02 08:30:15.0"),
            retried.table("WIN_OLDESTEVENT_V1").rows.stream().map(r -> String.join("|", r)).toList());
        // When the time never arrives, the collector gives up with an error.
        Run run = host.ini(eventlog("Application", "3", "7", "")).run("win.any.OldestEventV1");
        assertEquals("HCVHC0018E", run.errorKey());
    }

    static String[] screensaver(String user, String origin, String active, String secure, String timeout, String policy,
            String loggedIn) {
        return new String[] {"[screensaver]", "user=" + user, "origin=" + origin, "active=" + active, "secure=" + secure,
            "timeout=" + timeout, "policy=" + policy, "IsLoggedIn=" + loggedIn};
    }

    @Test
    void screenSaverGivesARowPerUser() throws Exception {
        Host host = new Host(dir).ini(concat(screensaver("anna", "user", "1", "1", "600", "logon.scr", "1"),
            screensaver("bert", "policy", "1", "1", "300", "NONE", "0"),
            screensaver("carl", "user", "1", "1", "900", "NONE", "1"),
            screensaver("dora", "user", "0", "1", "900", "logon.scr", "1")));
        // Rows read user|active|secure|timeout|logged in. anna and bert keep their values, while
        // carl (user origin, policy NONE) and dora (inactive) come out as 0|0|0.
        assertEquals(Set.of("anna|1|1|600|1", "bert|1|1|300|0", "carl|0|0|0|1", "dora|0|0|0|1"),
            rows(host.run("win.any.ScreenSaverV1"), "WIN_SCREEN_SAVER_V1"));
        // SCAN_LOGGED_OFF=0 drops bert, the only user with IsLoggedIn=0.
        assertEquals(Set.of("anna|1|1|600|1", "carl|0|0|0|1", "dora|0|0|0|1"),
            rows(host.run("win.any.ScreenSaverV1", "SCAN_LOGGED_OFF=0"), "WIN_SCREEN_SAVER_V1"));
        // A value of 2 is rejected with an error.
        assertEquals("HCVHC0030E", host.run("win.any.ScreenSaverV1", "SCAN_LOGGED_OFF=2").errorKey());
    }

    @Test
    void cimv2GivesARowPerPropertyOfEachInstance() throws Exception {
        // Each repeated [Win32_Disk] section is one instance.
        Host host = new Host(dir).ini("[Win32_Disk]", "DeviceID=C:", "Size=100", "[Win32_Disk]", "DeviceID=D:", "Size=200",
            "[Win32_Bios]", "Version=1.2");
        // Rows read class|instance key|property|value. Without a key property the key column is
        // null, and several WMI_CLASS parameters merge into one table.
        assertEquals(Set.of("Win32_Disk|null|DeviceID|C:", "Win32_Disk|null|Size|100", "Win32_Disk|null|DeviceID|D:",
            "Win32_Disk|null|Size|200", "Win32_Bios|null|Version|1.2"),
            rows(host.run("win.any.CIMV2_QUERYV1", "WMI_CLASS=Win32_Disk", "WMI_CLASS=Win32_Bios"), "WIN_CIMV2_QUERY_V1"));
        // Class:DeviceID fills the key column with each instance's DeviceID; Win32_Bios is not
        // queried this time.
        assertEquals(Set.of("Win32_Disk|C:|DeviceID|C:", "Win32_Disk|C:|Size|100", "Win32_Disk|D:|DeviceID|D:",
            "Win32_Disk|D:|Size|200"),
            rows(host.run("win.any.CIMV2_QUERYV1", "WMI_CLASS=Win32_Disk:DeviceID"), "WIN_CIMV2_QUERY_V1"));
    }

    static final String LANDESK = "HKEY_LOCAL_MACHINE\\SOFTWARE\\INTEL\\LANDesk\\VirusProtect6\\CurrentVersion";

    @Test
    void navReportsALandeskInstall() throws Exception {
        // Home Directory leads to Rtvscan.exe there, whose CIM_DataFile version fills the first
        // column. MinofDay 0x1e0 is 480 minutes, shown as 08:00, and DayOfWeek 3 lands in the
        // third column.
        Run run = new Host(dir).registry("[" + LANDESK + "]", "\"Home Directory\"=\"C:\\\\NAVCE\"",
                "\"PatternFileDate\"=hex:24,0b,0e,06,1e,00,00,00", "\"TimeOfLastScan\"=hex:24,0b,0d,17,00,00,00,00",
                "\"Parent\"=\"AVSERVER01\"",
                "[" + LANDESK + "\\PatternManager\\Schedule]", "\"Enabled\"=dword:00000001", "\"Type\"=dword:00000002",
                "\"DayOfWeek\"=dword:00000003", "\"MinofDay\"=dword:000001e0",
                "[" + LANDESK + "\\Storages\\Filesystem\\RealTimeScan]", "\"OnOff\"=dword:00000001",
                "[" + LANDESK + "\\Storages\\InternetMail\\RealTimeScan]", "\"OnOff\"=dword:00000000")
            .ini("[CIM_DataFile]", "Name=C:\\NAVCE\\Rtvscan.exe", "Version=10.1.5.5000", "[Win32_Process]", "Name=Rtvscan.exe")
            .run("win.any.NavV2");
        assertEquals("[10.1.5.5000, 08:00, 3, null, 2006-12-14 06:30:00.0, 2006-12-13 23:00:00.0, 1, 0, 0, 1, 0, AVSERVER01]",
            List.of(run.table("WIN_NAV_V2").rows.get(0)).toString());
        assertTrue(run.loggedKey("HCVWA0100W"), run.out);
    }

    @Test
    void navFindsSymantecAndNortonInstallsAndVersion5Dates() throws Exception {
        // Both files stay in the ini for the whole test, and the version chosen is the one under
        // the install directory: 5.0.1 for C:\Program Files\SAV, then 7.6 for C:\NAV.
        Host host = new Host(dir).ini("[CIM_DataFile]", "Name=C:\\Program Files\\SAV\\Rtvscan.exe", "Version=5.0.1",
            "[CIM_DataFile]", "Name=C:\\NAV\\Rtvscan.exe", "Version=7.6");
        // Type 1 leaves both day columns null, and MinofDay 0x5a is 90 minutes, shown as 01:30.
        // The two Norton SystemTime values give the two dates.
        host.registry("[HKEY_LOCAL_MACHINE\\SOFTWARE\\Symantec\\Symantec AntiVirus\\Install\\7.50]",
            "\"InstallDir\"=\"C:\\\\Program Files\\\\SAV\"",
            "[" + LANDESK + "\\PatternManager\\Schedule]", "\"Enabled\"=dword:00000001", "\"Type\"=dword:00000001",
            "\"MinofDay\"=dword:0000005a",
            "[HKEY_LOCAL_MACHINE\\SOFTWARE\\Symantec\\Norton Antivirus\\Virus Defs\\LastUpdate]",
            "\"SystemTime\"=hex:ea,07,0b,00,04,00,14,00,0a,00,00,00,00,00,00,00",
            "[HKEY_LOCAL_MACHINE\\Software\\Symantec\\Norton Antivirus\\LastScan]",
            "\"SystemTime\"=hex:ea,07,0a,00,01,00,02,00,00,00,00,00,00,00,00,00");
        assertEquals("[5.0.1, 01:30, null, null, 2026-11-20 00:00:00.0, 2026-10-02 00:00:00.0, 0, 0, 0, 0, 0, null]",
            List.of(host.run("win.any.NavV2").table("WIN_NAV_V2").rows.get(0)).toString());
        // Type 3 reports DayOfMonth 15 in the fourth column; with no Norton dates, both date
        // columns are null.
        host.registry("[HKEY_LOCAL_MACHINE\\SOFTWARE\\Symantec\\Norton AntiVirus NT\\Install\\7.0]", "\"InstallDir\"=\"C:\\\\NAV\"",
            "[" + LANDESK + "\\PatternManager\\Schedule]", "\"Enabled\"=dword:00000001", "\"Type\"=dword:00000003",
            "\"DayOfMonth\"=dword:0000000f", "\"MinofDay\"=dword:00000000");
        assertEquals("[7.6, 00:00, null, 15, null, null, 0, 0, 0, 0, 0, null]",
            List.of(host.run("win.any.NavV2").table("WIN_NAV_V2").rows.get(0)).toString());
    }

    @Test
    void navNotInstalled() throws Exception {
        // No install key: no row, only the warning.
        Host host = new Host(dir).registry();
        Run none = host.run("win.any.NavV2");
        assertEquals(0, none.table("WIN_NAV_V2").rows.size());
        assertTrue(none.loggedKey("HCVWA0102W"), none.out);
        // A Home Directory without a matching CIM_DataFile entry also gives no row and the same
        // warning.
        host.registry("[" + LANDESK + "]", "\"Home Directory\"=\"C:\\\\Gone\"");
        Run noFile = host.run("win.any.NavV2");
        assertEquals(0, noFile.table("WIN_NAV_V2").rows.size());
        assertTrue(noFile.loggedKey("HCVWA0102W"), noFile.out);
    }
}

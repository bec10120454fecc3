/*
 * Starts collectors that go through the native adapter library on a machine described by
 * machine.ini sections or registry.reg, and compares their rows. The service test checks path
 * parsing and the companion file table. The probe tests drive the WMI and registry adapters
 * through probes.LibraryProbe and read back NAME=VALUE pairs, including the exception class names
 * of failing calls.
 */
package tests;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Set;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Through the native adapter WindowsAdapterLibV1: ServicesV2, WMIAdapter and RegistryAdapter. */
class NativeAdapterTest {

    /**
     * Each test gets its own folder, so the machine.ini and registry.reg it writes affect no other
     * test.
     */
    @TempDir
    Path dir;

    /**
     * StartName is fixed to LocalSystem, so every service row carries that account.
     */
    static String[] service(String display, String name, String state, String mode, String pathName, String description) {
        return new String[] {"[Win32_Service]", "DisplayName=" + display, "Name=" + name, "State=" + state, "StartMode=" + mode,
            "StartName=LocalSystem", "PathName=" + pathName, "Description=" + description};
    }

    /**
     * LastModified is passed in the WMI date form with a minute offset, for example
     * 20041007121708.302589+120.
     */
    static String[] file(String name, String modified, String size, String version) {
        return new String[] {"[CIM_DataFile]", "Name=" + name, "LastModified=" + modified, "FileSize=" + size, "Version=" + version};
    }

    @Test
    void servicesGivesServicesAndTheirBinaries() throws Exception {
        // a stale copy of the native library, dated after the build's, where the loader copies it
        Path copy = Paths.get(System.getProperty("java.io.tmpdir"), "WindowsAdapterLibV1.dll");
        // The copy holds five bytes of text, not a library, and is dated 3600000 ms, one hour,
        // ahead, so the rows below can be produced only if the run does not load it.
        Files.write(copy, "stale".getBytes());
        copy.toFile().setLastModified(System.currentTimeMillis() + 3600_000L);
        Run run = new Host(dir).ini(ScriptCollectorsTest.concat(new String[] {"[Win32_OperatingSystem]", "WindowsDirectory=C:\\WINDOWS"},
                service("Remote Procedure Call", "RpcSs", "Running", "Auto", "C:\\WINDOWS\\system32\\svchost -k rpcss", "RPC"),
                service("Backup Agent", "backup", "Stopped", "Manual", "\"C:\\Program Files\\Backup\\agent.exe\" -service", "Backup"),
                service("Spooler", "Spooler", "Paused", "Disabled", "system32\\spoolsv.exe", ""),
                service("Ghost", "ghost", "Weird", "Unknown", "C:\\nowhere\\ghost.exe", "gone"),
                service("Blank", "blank", "Stopped", "Manual", "", ""),
                file("C:\\WINDOWS\\system32\\svchost.exe", "20041007121708.302589+120", "14336", "5.2.3790.0 (srv03_rtm.030324-2048)"),
                file("C:\\Program Files\\Backup\\agent.exe", "20250101000000.000000+000", "999", "3624 shp"),
                file("C:\\WINDOWS\\system32\\spoolsv.exe", "20250102030405.000000+000", "abc", "5.2(x)")))
            .run("win.any.ServicesV2");
        // The binary column is normalised: svchost gets .exe appended, the quoted path loses its
        // quotes and the text after it becomes the arguments, and a path relative to system32 is
        // resolved under the WindowsDirectory C:\WINDOWS. An unrecognised state and start mode
        // still give a row, with the last three flag columns null, and an empty PathName gives
        // empty binary and arguments.
        assertEquals(Set.of(
            "Remote Procedure Call|RpcSs|0|0|0|1|0|0|0|0|1|0|0|LocalSystem|C:\\WINDOWS\\system32\\svchost.exe|-k rpcss|RPC",
            "Backup Agent|backup|1|0|0|0|0|0|0|0|0|1|0|LocalSystem|C:\\Program Files\\Backup\\agent.exe|-service|Backup",
            "Spooler|Spooler|0|0|0|0|0|0|1|0|0|0|1|LocalSystem|C:\\WINDOWS\\system32\\spoolsv.exe||",
            "Ghost|ghost|0|0|0|0|0|0|0|1|null|null|null|LocalSystem|C:\\nowhere\\ghost.exe||gone",
            "Blank|blank|1|0|0|0|0|0|0|0|0|1|0|LocalSystem|||"),
            RegistryCollectorsTest.rows(run.table("WIN_SERVICES_V2")));
        // Only binaries that have a CIM_DataFile section get a file row. The +120 offset is
        // dropped rather than applied to the time, a size of abc becomes 0, and the version is cut
        // at the first space or parenthesis, so 5.2(x) becomes 5.2.
        assertEquals(Set.of("C:\\WINDOWS\\system32\\svchost.exe|2004-10-07 12:17:08.302589|14336|5.2.3790.0",
            "C:\\Program Files\\Backup\\agent.exe|2025-01-01 00:00:00.0|999|3624",
            "C:\\WINDOWS\\system32\\spoolsv.exe|2025-01-02 03:04:05.0|0|5.2"),
            RegistryCollectorsTest.rows(run.table("WIN_SERVICE_FILES_V2")));
    }

    @Test
    void wmiAdapterFileOwnerAndUsers() throws Exception {
        // The owned file is real, so its owner comes from the operating system, while the accounts
        // and logons come from the ini sections.
        Host host = new Host(dir).probes().file("owned.txt", "x").ini(
            "[Win32_UserAccount]", "Name=alice", "SID=S-1-5-21-1-1001", "Disabled=false",
            "[Win32_UserAccount]", "Name=bob", "SID=S-1-5-21-1-1002", "Disabled=true",
            "[Win32_UserAccount]", "Name=carol", "SID=S-1-5-21-1-1003", "Disabled=false",
            "[Win32_ComputerSystem]", "UserName=PC1\\alice",
            "[Win32_LogonSession]", "LogonId=77", "LogonType=10",
            "[Win32_LoggedOnUser]", "LogonId=77", "Name=carol");
        Path owned = host.work.resolve("owned.txt");
        assertEquals(List.of("owner=" + Files.getOwner(owned).getName()),
            CommonTest.pairs(host.run("probes.LibraryProbe", "ACTION=owner", "FILE=" + owned)));
        // The account named as Win32_ComputerSystem UserName gets logonType 1, the one reached
        // only through a LoggedOnUser entry of logon 77, type 10, gets 2, and the disabled account
        // with no logon gets 0.
        assertEquals(List.of("alice=S-1-5-21-1-1001 enabled=true loggedOn=true logonType=1",
            "bob=S-1-5-21-1-1002 enabled=false loggedOn=false logonType=0",
            "carol=S-1-5-21-1-1003 enabled=true loggedOn=true logonType=2"),
            CommonTest.pairs(host.run("probes.LibraryProbe", "ACTION=users")));
    }

    @Test
    void wmiAdapterQueries() throws Exception {
        Host host = new Host(dir).probes().ini("[Win32_UserAccount]", "Name=alice", "Disabled=false",
            "[Win32_UserAccount]", "Name=bob", "Disabled=true");
        // The WHERE clause matches the lower-case name, so comparison ignores case, and the row
        // lists the requested properties in the order given.
        assertEquals(List.of("row=[bob, true]"), CommonTest.pairs(host.run("probes.LibraryProbe", "ACTION=wql",
            "QUERY=SELECT * FROM Win32_UserAccount WHERE Name='BOB'", "PROPERTY=Name", "PROPERTY=Disabled")));
        // An empty query and a query with no PROPERTY both raise IllegalArgumentException, while a
        // malformed query raises WQLException.
        assertEquals(List.of("exception=IllegalArgumentException"),
            CommonTest.pairs(host.run("probes.LibraryProbe", "ACTION=wql", "QUERY=", "PROPERTY=Name")));
        assertEquals(List.of("exception=IllegalArgumentException"),
            CommonTest.pairs(host.run("probes.LibraryProbe", "ACTION=wql", "QUERY=SELECT * FROM Win32_UserAccount")));
        assertEquals(List.of("exception=WQLException"),
            CommonTest.pairs(host.run("probes.LibraryProbe", "ACTION=wql", "QUERY=SELEKT Name", "PROPERTY=Name")));
    }

    @Test
    void registryAdapterReadsTypedData() throws Exception {
        // One key holds a string, a dword of 7, a multi-string and an expandable string, plus two
        // subkeys listed by every read below.
        Host host = new Host(dir).probes().registry("[HKEY_LOCAL_MACHINE\\SOFTWARE\\Adapter]", "\"Name\"=\"adapter\"",
            "\"Count\"=dword:00000007", "\"List\"=hex(7):61,00,00,00,62,00,00,00,00,00",
            "\"Path\"=hex(2):25,00,48,00,4f,00,4d,00,45,00,25,00,5c,00,78,00,00,00",
            "[HKEY_LOCAL_MACHINE\\SOFTWARE\\Adapter\\One]", "[HKEY_LOCAL_MACHINE\\SOFTWARE\\Adapter\\Two]");
        String[] key = {"probes.LibraryProbe", "ACTION=registry", "KEY=SOFTWARE\\Adapter"};
        assertEquals(List.of("ifExists=adapter", "string=adapter", "subkeys=[One, Two]"),
            CommonTest.pairs(host.run(ScriptCollectorsTest.concat(key, new String[] {"VALUE=Name", "AS=string"}))));
        // ifExists yields null for a dword, and the value 7 also reads as the boolean true.
        assertEquals(List.of("ifExists=null", "int=7", "boolean=true", "subkeys=[One, Two]"),
            CommonTest.pairs(host.run(ScriptCollectorsTest.concat(key, new String[] {"VALUE=Count", "AS=int"}))));
        assertEquals(List.of("ifExists=null", "strings=[a, b]", "subkeys=[One, Two]"),
            CommonTest.pairs(host.run(ScriptCollectorsTest.concat(key, new String[] {"VALUE=List", "AS=strings"}))));
        // ifExists returns the expandable string unexpanded, while the expanded read substitutes
        // the HOME variable of the run.
        assertEquals(List.of("ifExists=%HOME%\\x", "expanded=" + System.getenv("HOME") + "\\x", "subkeys=[One, Two]"),
            CommonTest.pairs(host.run(ScriptCollectorsTest.concat(key, new String[] {"VALUE=Path", "AS=expanded"}))));
    }

    @Test
    void registryAdapterFaults() throws Exception {
        Host host = new Host(dir).probes().registry("[HKEY_LOCAL_MACHINE\\SOFTWARE\\Adapter]", "\"Name\"=\"adapter\"");
        // A missing key makes ifExists return null while the plain read raises
        // KeyNotRetrievedException.
        assertEquals(List.of("ifExists=null", "exception=KeyNotRetrievedException"), CommonTest.pairs(host.run(
            "probes.LibraryProbe", "ACTION=registry", "KEY=SOFTWARE\\Nope", "VALUE=Name", "AS=string")));
        // Reading the string value as an int raises WrongDataTypeException, though ifExists still
        // returns the string.
        assertEquals(List.of("ifExists=adapter", "exception=WrongDataTypeException"), CommonTest.pairs(host.run(
            "probes.LibraryProbe", "ACTION=registry", "KEY=SOFTWARE\\Adapter", "VALUE=Name", "AS=int")));
    }
}

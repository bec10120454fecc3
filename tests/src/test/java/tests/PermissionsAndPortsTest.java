/*
 * Builds a machine with registry keys and ini sections describing permissions, port exceptions and
 * a user hive, then runs three collectors and compares rows and error keys. Permission entries of
 * the same trustee and access type are expected to merge into one row, and wildcard keys extend to
 * subkeys. A failure section in machine.ini makes a helper program fail, and the test checks the
 * error key and message that come back.
 */
package tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** RegPermsV1 (genregperms), PortInfoV1 (portinfo.exe) and RegTool (regtool.exe). */
class PermissionsAndPortsTest {

    @TempDir
    Path dir;

    static final String PERM = "HKEY_LOCAL_MACHINE\\SOFTWARE\\Perm";

    /**
     * Each call builds one [KeyPermission] section, so the same trustee may appear in several
     * sections.
     */
    static String[] permission(String key, String access, String trustee, String perms) {
        return new String[] {"[KeyPermission]", "key=" + key, "access=" + access, "trustee=" + trustee, "perms=" + perms};
    }

    Host permissions() throws Exception {
        // Users has two ALLOW entries on Perm, r and e, to show they merge, and Open exists with
        // no permission entries at all.
        return new Host(dir).registry("[" + PERM + "]", "[" + PERM + "\\Child]", "[HKEY_LOCAL_MACHINE\\SOFTWARE\\Open]")
            .ini(ScriptCollectorsTest.concat(permission(PERM, "ALLOW", "Users", "r"), permission(PERM, "ALLOW", "Users", "e"),
                permission(PERM, "ALLOW", "Administrators", "a"), permission(PERM, "DENY", "Guests", "w"),
                permission(PERM + "\\Child", "ALLOW", "Users", "rw")));
    }

    @Test
    void regPermsGivesARowPerTrusteeAndAccessType() throws Exception {
        Host host = permissions();
        // The two Users entries become one row with both flags set, a gives all four flags, and
        // the DENY entry has 0 in the access column.
        Set<String> perm = Set.of(PERM + "|null|1|Users|1|0|1|0", PERM + "|null|1|Administrators|1|1|1|1",
            PERM + "|null|0|Guests|0|1|0|0");
        assertEquals(perm, RegistryCollectorsTest.rows(host.run("win.any.RegPermsV1", "KEY=" + PERM).table("WIN_REG_PERMS_V1")));
        Set<String> all = new java.util.HashSet<>(perm);
        all.add(PERM + "\\Child|null|1|Users|1|1|0|0");
        // A trailing * also reports the subkey Child, adding its row to the three of Perm.
        assertEquals(all, RegistryCollectorsTest.rows(host.run("win.any.RegPermsV1", "KEY=" + PERM + "*").table("WIN_REG_PERMS_V1")));
    }

    @Test
    void regPermsKeysWithoutEntriesOrMissing() throws Exception {
        Run run = permissions().run("win.any.RegPermsV1", "KEY=HKEY_LOCAL_MACHINE\\SOFTWARE\\Open",
            "KEY=HKEY_LOCAL_MACHINE\\SOFTWARE\\Missing");
        // A key with no entries gives one row with 1 in the second column and nulls after it,
        // while a missing key gives nulls throughout and logs warning HCVHC0019W.
        assertEquals(Set.of("HKEY_LOCAL_MACHINE\\SOFTWARE\\Open|1|null|null|null|null|null|null",
            "HKEY_LOCAL_MACHINE\\SOFTWARE\\Missing|null|null|null|null|null|null|null"),
            RegistryCollectorsTest.rows(run.table("WIN_REG_PERMS_V1")));
        assertTrue(run.loggedKey("HCVHC0019W"), run.out);
    }

    @Test
    void regPermsFaults() throws Exception {
        Host host = permissions();
        // No KEY at all gives HCVWA0150E, while a bare * or a key starting with a backslash gives
        // HCVWA0151E.
        assertEquals("HCVWA0150E", host.run("win.any.RegPermsV1").errorKey());
        assertEquals("HCVWA0151E", host.run("win.any.RegPermsV1", "KEY=*").errorKey());
        assertEquals("HCVWA0151E", host.run("win.any.RegPermsV1", "KEY=\\SOFTWARE").errorKey());
        // ini() replaces the whole machine.ini, so this run sees only the failure section, and the
        // helper's message is carried into the error text.
        Run denied = host.ini("[failure]", "program=genregperms", "exitCode=1", "message=ERROR: Access is denied.")
            .run("win.any.RegPermsV1", "KEY=" + PERM);
        assertEquals("HCVHC0014E", denied.errorKey());
        assertTrue(denied.errorText().contains("Access is denied."), denied.errorText());
    }

    @Test
    void portInfoGivesARowPerPortException() throws Exception {
        Host host = new Host(dir).ini("[port]", "NAME=Remote Desktop", "NUMBER=3389", "ENABLED=1", "PROTOCOL=TCP", "SCOPE=ALL",
            "IP_VERSION=ANY", "BUILT_IN=1", "REMOTE_ADDRESSES=*",
            "[port]", "NAME=Web", "NUMBER=8080", "ENABLED=0", "PROTOCOL=TCP", "SCOPE=SUBNET", "IP_VERSION=V4", "BUILT_IN=0",
            "REMOTE_ADDRESSES=LocalSubnet");
        assertEquals(Set.of("Remote Desktop|3389|1|TCP|ALL|ANY|1|*", "Web|8080|0|TCP|SUBNET|V4|0|LocalSubnet"),
            RegistryCollectorsTest.rows(host.run("win.multi.PortInfoV1").table("WIN_PORT_INFO_V1")));
        // With no lines machine.ini becomes empty, and the collector then fails with HCVHC0013E.
        host.ini();
        assertEquals("HCVHC0013E", host.run("win.multi.PortInfoV1").errorKey());
    }

    @Test
    void regToolLoadsAndUnloadsAHive() throws Exception {
        Host host = new Host(dir).registry("[HKEY_USERS\\.DEFAULT]").probes()
            .file("home/NTUSER.DAT", "Windows Registry Editor Version 5.00", "", "[Control Panel\\Desktop]",
                "\"ScreenSaveActive\"=\"1\"");
        // The probe loads the hive under the given SID, reads the value and unloads, after which
        // the same key is missing.
        assertEquals(List.of("loaded=S-1-5-21-7", "value=1", "after unload=missing"),
            CommonTest.pairs(host.run("probes.LibraryProbe", "ACTION=regtool", "ROOT=HKEY_USERS", "USER=S-1-5-21-7",
                "HOME=" + host.work.resolve("home"), "SUB=Control Panel\\Desktop", "VALUE=ScreenSaveActive")));
        // A home folder that does not exist gives HCVHC0004E, and its text carries the system's
        // file-not-found message.
        Run failed = host.run("probes.LibraryProbe", "ACTION=regtool", "ROOT=HKEY_USERS", "USER=S-1-5-21-7",
            "HOME=" + host.work.resolve("nohome"));
        assertEquals("HCVHC0004E", failed.errorKey());
        assertTrue(failed.errorText().contains("cannot find the file"), failed.errorText());
    }
}

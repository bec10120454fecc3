/*
 * Runs the registry-reading collectors end to end. Each test loads .reg-style lines into a Host
 * built on the JUnit temporary directory, then runs one collector or the LibraryProbe by name with
 * KEY= style parameters. It then checks the table the launcher printed, or the key of a logged
 * warning or error. Rows are compared as pipe-joined strings, mostly as sets, so row order is
 * never tested. Several tests reuse one Host and call registry again before the next run; the
 * expected results there assume only the newest data is present.
 */
package tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The collectors that read the registry: GenericRegistryKeyV1, BusUseNoticeV1, AuditPolicyV1, SavV1; RegistryKey. */
class RegistryCollectorsTest {

    /**
     * A fresh directory for each test, handed to every Host, so fixtures written by one test never
     * reach another.
     */
    @TempDir
    Path dir;

    /**
     * Fixture for the generic collector, with one value of each kind it converts plus two subkeys,
     * one of them without values. Rows read key|name|value|number: Count's dword 0x2a gives 42,
     * the string "123" gives 123 and "0x1F" gives 31, while plain text gets null as its number.
     * The hex(7) multi-string value yields one row per string.
     */
    static final String[] TEST_KEY = {
        "[HKEY_LOCAL_MACHINE\\SOFTWARE\\Test]",
        "\"Text\"=\"hello world\"",
        "\"Count\"=dword:0000002a",
        "\"Decimal\"=\"123\"",
        "\"Hex\"=\"0x1F\"",
        "\"List\"=hex(7):61,00,00,00,62,00,00,00,00,00",
        "[HKEY_LOCAL_MACHINE\\SOFTWARE\\Test\\Empty]",
        "[HKEY_LOCAL_MACHINE\\SOFTWARE\\Test\\Sub]",
        "\"Inner\"=\"x\""};

    /**
     * Joins each row's cells with | and collects them in a TreeSet, so comparisons ignore row
     * order and identical rows collapse into one. ScriptCollectorsTest reuses this helper.
     */
    static Set<String> rows(Run.Table table) {
        Set<String> rows = new TreeSet<>();
        for (String[] row : table.rows) {
            rows.add(String.join("|", row));
        }
        return rows;
    }

    @Test
    void genericRegistryKeyGivesARowPerValue() throws Exception {
        Run run = new Host(dir).registry(TEST_KEY).run("win.any.GenericRegistryKeyV1", "KEY=HKEY_LOCAL_MACHINE\\SOFTWARE\\Test");
        String key = "HKEY_LOCAL_MACHINE\\SOFTWARE\\Test|";
        // Six rows from five values, because the multi-string List contributes two rows.
        assertEquals(Set.of(key + "Text|hello world|null", key + "Count|0x0000002a|42", key + "Decimal|123|123",
            key + "Hex|0x1F|31", key + "List|a|null", key + "List|b|null"), rows(run.table("WIN_REGISTRY_KEY_V1")));
        // A key whose name holds double quotes must survive both the .reg fixture and the KEY
        // parameter, and appear unescaped in the row.
        Run quoted = new Host(dir).registry("[HKEY_LOCAL_MACHINE\\SOFTWARE\\Say \"hi\"]", "\"Text\"=\"hello\"")
            .run("win.any.GenericRegistryKeyV1", "KEY=HKEY_LOCAL_MACHINE\\SOFTWARE\\Say \"hi\"");
        assertEquals(Set.of("HKEY_LOCAL_MACHINE\\SOFTWARE\\Say \"hi\"|Text|hello|null"), rows(quoted.table("WIN_REGISTRY_KEY_V1")));
    }

    @Test
    void genericRegistryKeyWithAStarAddsTheSubkeysAndLogsAMissingKey() throws Exception {
        Host host = new Host(dir).registry(TEST_KEY);
        // A trailing * on KEY takes in the subkeys: the six rows of Test plus one each for Sub and
        // Empty make 8.
        Set<String> rows = rows(host.run("win.any.GenericRegistryKeyV1", "KEY=HKEY_LOCAL_MACHINE\\SOFTWARE\\Test*")
            .table("WIN_REGISTRY_KEY_V1"));
        assertEquals(8, rows.size());
        // A subkey without values still yields one row, with null name, value and number.
        assertTrue(rows.contains("HKEY_LOCAL_MACHINE\\SOFTWARE\\Test\\Empty|null|null|null"), rows.toString());
        assertTrue(rows.contains("HKEY_LOCAL_MACHINE\\SOFTWARE\\Test\\Sub|Inner|x|null"), rows.toString());
        // Same Host, now with a key absent from the fixture: no rows, only the warning logged.
        Run missing = host.run("win.any.GenericRegistryKeyV1", "KEY=HKEY_LOCAL_MACHINE\\SOFTWARE\\Nope");
        assertEquals(0, missing.table("WIN_REGISTRY_KEY_V1").rows.size());
        assertTrue(missing.loggedKey("HCVWA0051W"), missing.out);
    }

    /**
     * The two keys the bus-use notice is read from; when both hold values, the Policies key wins.
     */
    static final String POLICIES = "[HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Policies\\system]";
    static final String WINLOGON = "[HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Windows NT\\CurrentVersion\\Winlogon]";

    @Test
    void busUseNoticeReadsPoliciesOrElseWinlogon() throws Exception {
        Host host = new Host(dir).registry(POLICIES, "\"LegalNoticeCaption\"=\"Policy caption\"",
            "\"LegalNoticeText\"=\"Policy text\"", "\"DisableCAD\"=dword:00000000",
            WINLOGON, "\"LegalNoticeCaption\"=\"Winlogon caption\"");
        // DisableCAD 0 comes out as 1 in the third column, so that column is the inverse of the
        // flag; caption and text come from Policies, not Winlogon.
        assertEquals("[Policy caption, Policy text, 1]",
            List.of(host.run("win.any.BusUseNoticeV1").table("WIN_BUSUSENOTICE_V1").rows.get(0)).toString());
        // Only Winlogon now, with DisableCAD 1, so the third column reads 0.
        host.registry(WINLOGON, "\"LegalNoticeCaption\"=\"Winlogon caption\"", "\"LegalNoticeText\"=\"Winlogon text\"",
            "\"DisableCAD\"=dword:00000001");
        assertEquals("[Winlogon caption, Winlogon text, 0]",
            List.of(host.run("win.any.BusUseNoticeV1").table("WIN_BUSUSENOTICE_V1").rows.get(0)).toString());
        // Text and DisableCAD missing: the text cell is null, the third column is 0, and the
        // missing value is logged as a warning instead of failing the run.
        host.registry(WINLOGON, "\"LegalNoticeCaption\"=\"Winlogon caption\"");
        Run run = host.run("win.any.BusUseNoticeV1");
        assertEquals("[Winlogon caption, null, 0]", List.of(run.table("WIN_BUSUSENOTICE_V1").rows.get(0)).toString());
        assertTrue(run.loggedKey("HCVHC0020W"), run.out);
    }

    /** PolAdtEv data as Windows stores it: auditing flag in byte 0, the nine audit types in bytes 4, 8, ... */
    static String polAdtEv(int length, int auditing, int... types) {
        // Bytes not set stay 0, so a types list shorter than nine leaves the remaining audit types
        // at 0, which the collector reports as neither success nor failure.
        int[] bytes = new int[length];
        bytes[0] = auditing;
        for (int i = 0; i < types.length; i++) {
            // Type i lands at byte 4 + 4i; with length 40 the ninth type sits at byte 36, the last
            // four-byte slot.
            bytes[4 + 4 * i] = types[i];
        }
        // @ names the key's default value in .reg syntax, and the bytes follow as two-digit
        // lowercase hex joined by commas. For example, length 5 with auditing 1 and type 3 gives
        // @=hex:01,00,00,00,03.
        StringBuilder hex = new StringBuilder("@=hex:");
        for (int i = 0; i < length; i++) {
            hex.append(i == 0 ? "" : ",").append(String.format("%02x", bytes[i]));
        }
        return hex.toString();
    }

    static final String POLADTEV = "[HKEY_LOCAL_MACHINE\\SECURITY\\Policy\\PolAdtEv]";

    @Test
    void auditPolicyGivesSuccessAndFailureOfEachAuditType() throws Exception {
        // Each type value maps to a success/failure pair: 3 gives 1,1, 1 gives 1,0, 2 gives 0,1
        // and 0 gives 0,0. The nine pairs in order make the 18 columns.
        Host host = new Host(dir).registry(POLADTEV, polAdtEv(40, 1, 3, 1, 2, 0, 3, 0, 1, 2, 3));
        assertEquals("[1, 1, 1, 0, 0, 1, 0, 0, 1, 1, 0, 0, 1, 0, 0, 1, 1, 1]",
            List.of(host.run("win.multi.AuditPolicyV1").table("WIN2K_AUDIT_POLICY_V1").rows.get(0)).toString());
        // With the auditing byte at 0, every column is 0 whatever the types say.
        host.registry(POLADTEV, polAdtEv(40, 0, 3, 3, 3));
        assertEquals("[0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0]",
            List.of(host.run("win.multi.AuditPolicyV1").table("WIN2K_AUDIT_POLICY_V1").rows.get(0)).toString());
    }

    @Test
    void auditPolicyFaults() throws Exception {
        // 39 bytes is one short of the 40 that the nine slots need, which is an error.
        Host host = new Host(dir).registry(POLADTEV, polAdtEv(39, 1));
        assertEquals("HCVWM0001E", host.run("win.multi.AuditPolicyV1").errorKey());
        // 7 is outside the values 0 to 3 used above, and the error names it in its message.
        host.registry(POLADTEV, polAdtEv(40, 1, 3, 7));
        Run unknown = host.run("win.multi.AuditPolicyV1");
        assertEquals("HCVWM0002E", unknown.errorKey());
        assertTrue(unknown.errorText().contains("7"), unknown.errorText());
        // No PolAdtEv key at all gives a third, different error.
        host.registry();
        assertEquals("HCVWM0003E", host.run("win.multi.AuditPolicyV1").errorKey());
        // Key present but without a default value: no error; all 18 columns are 0 and a warning is
        // logged.
        host.registry(POLADTEV, "\"Other\"=dword:00000001");
        Run noDefault = host.run("win.multi.AuditPolicyV1");
        assertEquals(18, noDefault.table("WIN2K_AUDIT_POLICY_V1").rows.get(0).length);
        assertEquals("0", noDefault.table("WIN2K_AUDIT_POLICY_V1").cell(0, "SYSTEM_EVENTS_SUCCESS"));
        assertTrue(noDefault.loggedKey("HCVWM0004W"), noDefault.out);
    }

    @Test
    void sophosVersion4ReadsItsFiles() throws Exception {
        // Path uses doubled backslashes as .reg strings require, so it reads C:\Sophos. Product,
        // engine and data versions come from readntg.txt, with the data version line split at its
        // comma into version and date. The completed-job line of sweep.log gives the last scan
        // time, and the last two columns stay null for version 4.
        Run run = new Host(dir).registry("[HKEY_LOCAL_MACHINE\\SOFTWARE\\Sophos\\SweepNT]", "\"InstallationStatus\"=dword:00000001",
                "\"Version\"=\"4.10\"", "\"Path\"=\"C:\\\\Sophos\"")
            .file("C:\\Sophos", "")
            .file("C:\\Sophos\\readntg.txt", "Product version : 4.10", "Virus engine version : 2.34",
                "Virus data version : 4.10, 1 November 2026")
            .file("C:\\Sophos\\sweep.log", "scheduled job started", "scheduled job completed at 10:30:00 on Monday, November 2, 2026")
            .run("win.any.SavV1");
        assertEquals("[4.10, 2.34, 4.10, 1 November 2026, 2026-11-02 10:30:00.0, null, null]",
            List.of(run.table("WIN_SAV_V1").rows.get(0)).toString());
        // Without Path, no files are read: only the registry version is filled in, and a warning
        // is logged.
        Run noPath = new Host(dir).registry("[HKEY_LOCAL_MACHINE\\SOFTWARE\\Sophos\\SweepNT]",
            "\"InstallationStatus\"=dword:00000001", "\"Version\"=\"4.10\"").run("win.any.SavV1");
        assertEquals("[4.10, null, null, null, null, null, null]", List.of(noPath.table("WIN_SAV_V1").rows.get(0)).toString());
        assertTrue(noPath.loggedKey("HCVWA0321W"), noPath.out);
    }

    @Test
    void sophosVersion5ReadsItsXmlAndSchedule() throws Exception {
        // No SweepNT key here; the SAVService and AutoUpdate keys lead to the version 5 files.
        // Versions come from svf.xml, the lastTimeRun and updateDate attributes of machine.xml
        // become timestamps, and Frequency from ischedlocal.cfg fills the last column, while the
        // date column stays null.
        Host host = new Host(dir).registry("[HKEY_LOCAL_MACHINE\\SOFTWARE\\Sophos\\SAVService]",
                "[HKEY_LOCAL_MACHINE\\SOFTWARE\\Sophos\\SAVService\\Application]", "\"TempDir\"=\"C:\\\\Sophos\\\\SAV\\\\Temp\"",
                "[HKEY_LOCAL_MACHINE\\SOFTWARE\\Sophos\\AutoUpdate]", "\"Installation Path\"=\"C:\\\\Sophos\\\\AutoUpdate\"")
            .file("C:\\Sophos\\AutoUpdate\\\\Cache\\savxp", "")
            .file("C:\\Sophos\\AutoUpdate\\\\Cache\\savxp\\svf.xml", "<ProductVersion>5.2.1</ProductVersion>",
                "<EngineVersion>2.48.0</EngineVersion>", "<VirusDataVersion>4.25</VirusDataVersion>")
            .file("C:\\Sophos\\SAV\\\\Config", "")
            .file("C:\\Sophos\\SAV\\\\Config\\machine.xml",
                "<lastTimeRun year=\"2026\" month=\"11\" day=\"20\" hour=\"10\" minute=\"15\" second=\"30\"/>",
                "<lastState>completed</lastState>",
                "<updateDate year=\"2026\" month=\"11\" day=\"21\" hour=\"08\" minute=\"05\" second=\"09\"/>")
            .file("C:\\Sophos\\AutoUpdate\\Config", "")
            .file("C:\\Sophos\\AutoUpdate\\Config\\ischedlocal.cfg", "SchedEnable = 1", "Frequency = 90");
        assertEquals("[5.2.1, 2.48.0, 4.25, null, 2026-11-20 10:15:30.0, 2026-11-21 08:05:09.0, 90]",
            List.of(host.run("win.any.SavV1").table("WIN_SAV_V1").rows.get(0)).toString());
        // With neither Sophos key present there is no row at all, unlike the version 4 case
        // without Path, which still gave one.
        host.registry();
        Run none = host.run("win.any.SavV1");
        assertEquals(0, none.table("WIN_SAV_V1").rows.size());
        assertTrue(none.loggedKey("HCVWA0322W"), none.out);
    }

    @Test
    void registryKeyClassName() throws Exception {
        Host host = new Host(dir).registry(TEST_KEY).probes();
        // The classname action prints class= followed by the key's class, which is empty for a key
        // that has none.
        assertEquals(List.of("class="), CommonTest.pairs(host.run("probes.LibraryProbe", "ACTION=classname",
            "KEY=HKEY_LOCAL_MACHINE\\SOFTWARE\\Test")));
        // The [KeyClass] ini section sets the class reported for that key.
        host.ini("[KeyClass]", "key=HKEY_LOCAL_MACHINE\\SOFTWARE\\Test", "class=Shell");
        assertEquals(List.of("class=Shell"), CommonTest.pairs(host.run("probes.LibraryProbe", "ACTION=classname",
            "KEY=HKEY_LOCAL_MACHINE\\SOFTWARE\\Test")));
        // A missing key gives the error key instead of a class.
        assertEquals(List.of("missing=HCVWU0000E"), CommonTest.pairs(host.run("probes.LibraryProbe", "ACTION=classname",
            "KEY=HKEY_LOCAL_MACHINE\\SOFTWARE\\Nope")));
    }

    @Test
    void registryKeyReportsAMissingKeyOnEveryQuery() throws Exception {
        Host host = new Host(dir).registry(TEST_KEY).probes();
        // The again action yields six pairs here, and every one must carry the missing-key error,
        // not only the first.
        assertEquals(Collections.nCopies(6, "missing=HCVWU0000E"), CommonTest.pairs(
            host.run("probes.LibraryProbe", "ACTION=again", "KEY=HKEY_LOCAL_MACHINE\\SOFTWARE\\Nope")));
    }
}

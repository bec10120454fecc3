package tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** UserRightsV3 and UserV2, through the programs ScriptRuntime runs. */
class AccountsTest {

    @TempDir
    Path dir;

    /**
     * Four groups and two members. Mail has count=0, so it has no privilege row but is still an
     * expected account. Nobody has no section for its SID and is expected in neither table.
     */
    static final String[] GROUPS = {
        "[group]", "name=Administrators", "groupSID=S-1-5-32-544", "scope=local", "type=security",
        "[group]", "name=Domain Admins", "groupSID=S-1-5-21-1-512", "scope=global", "type=security",
        "[group]", "name=Mail", "groupSID=S-1-5-21-1-1100", "scope=universal", "type=distribution",
        "[group]", "name=Nobody", "groupSID=S-1-5-21-1-1200", "scope=local", "type=security",
        "[member]", "itemSID=S-1-5-21-1-500", "name=Administrator", "itemType=user",
        "[member]", "itemSID=S-1-5-32-544", "name=Administrators", "itemType=alias",
        "[S-1-5-32-544]", "count=2", "privilege0=SeBackupPrivilege", "privilege1=SeDebugPrivilege",
        "[S-1-5-21-1-512]", "count=1", "privilege0=SeBatchLogonRight",
        "[S-1-5-21-1-1100]", "count=0",
        "[S-1-5-21-1-500]", "count=1", "privilege0=SeInteractiveLogonRight"};

    @Test
    void userRightsGivesAccountsAndTheirPrivileges() throws Exception {
        Run run = new Host(dir).ini(GROUPS).run("win.any.UserRightsV3");
        assertEquals(Set.of("Administrators|SeBackupPrivilege", "Administrators|SeDebugPrivilege",
            "Domain Admins|SeBatchLogonRight", "Administrator|SeInteractiveLogonRight"),
            RegistryCollectorsTest.rows(run.table("WIN_USERRIGHTS_V3")));
        assertEquals(Set.of("Administrators|group|1|0|0|1|0|S-1-5-32-544", "Domain Admins|group|0|1|0|1|0|S-1-5-21-1-512",
            "Mail|group|0|0|1|0|1|S-1-5-21-1-1100", "Administrator|user|0|0|0|0|0|S-1-5-21-1-500"),
            RegistryCollectorsTest.rows(run.table("WIN_USERRIGHTS_ACCOUNTS_V3")));
    }

    @Test
    void userRightsAsksForTenSidsACall() throws Exception {
        List<String> ini = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            ini.addAll(List.of("[member]", "itemSID=S-1-5-21-9-" + i, "name=user" + i, "itemType=user",
                "[S-1-5-21-9-" + i + "]", "count=1", "privilege0=SeRight" + i));
        }
        Run run = new Host(dir).ini(ini.toArray(new String[0])).run("win.any.UserRightsV3");
        assertEquals(12, run.table("WIN_USERRIGHTS_V3").rows.size());
        assertEquals(12, run.table("WIN_USERRIGHTS_ACCOUNTS_V3").rows.size());
    }

    @Test
    void userRightsFaults() throws Exception {
        Host host = new Host(dir).ini("[group]", "name=Administrators", "scope=local", "type=security");
        assertEquals("HCVHC0018E", host.run("win.any.UserRightsV3").errorKey());
        host.ini(ScriptCollectorsTest.concat(GROUPS,
            new String[] {"[failure]", "program=GetPrivilegesForSid.exe", "exitCode=3", "message=LsaOpenPolicy failed"}));
        Run failed = host.run("win.any.UserRightsV3");
        assertEquals("HCVHC0014E", failed.errorKey());
        assertTrue(failed.errorText().contains("LsaOpenPolicy failed"), failed.errorText());
    }

    static final long DAY = 86400;

    /**
     * Times are seconds. alice's password is 10 days plus 1 second old, so with max_passwd_age 42
     * it expires in 31 whole days. bob's 50 days are past the maximum, his account expired a day
     * ago and his last_logon is 0. carl's extra hour keeps his account expiry above 10 whole days
     * while the test runs.
     */
    static String[] users(String maxAge, String fullName) {
        long now = System.currentTimeMillis() / 1000;
        return new String[] {"[System]", "IsDomainController=1",
            "[Computer]", "wki102_computername=PC1", "wki102_langroup=WG",
            "[UserModals]", "max_passwd_age=" + maxAge,
            "[User]", "name=alice", "full_name=" + fullName, "password_age=" + (10 * DAY + 1), "acct_expires=-1",
            "last_logon=1700000000",
            "[User]", "name=bob", "password_age=" + (50 * DAY), "acct_expires=" + (now - DAY), "last_logon=0",
            "[User]", "name=carl", "password_age=" + DAY, "flags_dont_expire_passwd=1", "acct_expires=" + (now + 10 * DAY + 3600)};
    }

    /**
     * Maps each LOGON_NAME to its row's column values; a repeated logon name would keep only its
     * last row.
     */
    static Map<String, Map<String, String>> byName(Run run) {
        Run.Table table = run.table("WIN_USER_V2");
        Map<String, Map<String, String>> users = new HashMap<>();
        for (int r = 0; r < table.rows.size(); r++) {
            Map<String, String> user = new HashMap<>();
            for (String column : table.columns) {
                user.put(column, table.cell(r, column));
            }
            users.put(user.get("LOGON_NAME"), user);
        }
        return users;
    }

    @Test
    void userGivesARowPerUser() throws Exception {
        Map<String, Map<String, String>> users = byName(new Host(dir).ini(users("42", "Alice A")).run("win.any.UserV2"));
        assertEquals(Set.of("alice", "bob", "carl"), users.keySet());
        Map<String, String> alice = users.get("alice");
        assertEquals(List.of("Alice A", "PC1", "WG", "1", "31", "-1", new Timestamp(1700000000000L).toString()),
            List.of(alice.get("FULL_NAME"), alice.get("COMPUTER_NAME"), alice.get("LANGROUP"), alice.get("ACTIVE_DIRECTORY_USER"),
                alice.get("PASSWORD_EXPIRES_IN"), alice.get("ACCOUNT_EXPIRES"), alice.get("LAST_LOGON")));
        // Expected cells: bob's password and account both read 0, and a last_logon of 0 reads
        // "null".
        assertEquals(List.of("0", "0", "null"), List.of(users.get("bob").get("PASSWORD_EXPIRES_IN"),
            users.get("bob").get("ACCOUNT_EXPIRES"), users.get("bob").get("LAST_LOGON")));
        assertEquals(List.of("-1", "10"), List.of(users.get("carl").get("PASSWORD_EXPIRES_IN"), users.get("carl").get("ACCOUNT_EXPIRES")));
    }

    @Test
    void userPasswordThatNeverExpiresAndOverlongText() throws Exception {
        String name = "x".repeat(600);
        // 49710 days is 4,294,944,000 seconds; alice's password is expected to read as never
        // expiring (-1). The 600-character full name is expected cut to 512 characters, with
        // warning HCVHC0036W logged.
        Run run = new Host(dir).ini(users("49710", name)).run("win.any.UserV2");
        Map<String, String> alice = byName(run).get("alice");
        assertEquals("-1", alice.get("PASSWORD_EXPIRES_IN"));
        assertEquals(512, alice.get("FULL_NAME").length());
        assertTrue(run.loggedKey("HCVHC0036W"), run.out);
    }

    @Test
    void userListsOrExcludesTheNamedUsers() throws Exception {
        Host host = new Host(dir).ini(users("42", "Alice A"));
        // The blank USERS value is expected to add no user, so only alice and bob remain.
        // EXCLUDE=true inverts the list, leaving carl, and a value that is neither true nor false
        // is expected to give HCVHC0030E.
        assertEquals(Set.of("alice", "bob"), byName(host.run("win.any.UserV2", "USERS=alice", "USERS=bob", "USERS= ")).keySet());
        assertEquals(Set.of("carl"), byName(host.run("win.any.UserV2", "USERS=alice", "USERS=bob", "EXCLUDE=true")).keySet());
        assertEquals("HCVHC0030E", host.run("win.any.UserV2", "EXCLUDE=maybe").errorKey());
    }
}

/*
 * Drives the parameter parser directly against an in-memory collector, then starts real collectors
 * through Host and checks their tables and error keys. The parser cases check typed conversion,
 * defaults, repeated values and one error message per faulty parameter. The catalog cases check
 * where error text comes from. The probe cases run small shell scripts as programs and read the
 * results back as NAME=VALUE pairs through pairs.
 */
package tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import any.common.CollectorException;
import any.common.CollectorParameter;
import any.common.ParameterParser;
import com.ibm.jac.CollectorV2;
import com.ibm.jac.Message;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import win.any.directoryuser.DomainBean;

/** Parameters, error messages and catalogs, the runtime parsers, DomainBean. */
class CommonTest {

    /**
     * JUnit gives each test its own empty folder, so every Host built from it starts with no
     * registry, ini or work files left over from another test.
     */
    @TempDir
    Path dir;

    /**
     * It declares no parameters and executes nothing, so it serves only as the holder of parameter
     * values and logged messages that ParameterParser reads and writes.
     */
    static class Collector extends CollectorV2 {
        public int getReleaseNumber() {
            return 1;
        }

        public Vector getParameters() {
            return new Vector();
        }

        public Message[] executeV2() {
            return null;
        }
    }

    @Test
    void parametersAreTypedAndDefaulted() throws Exception {
        Collector c = new Collector();
        // The hexadecimal form must be accepted, because COUNT is expected back as the Integer 16.
        c.addParameterValue("COUNT", "0x10");
        c.addParameterValue("SIZE", "12");
        c.addParameterValue("RATIO", "2.5");
        c.addParameterValue("FLAG", "yes");
        c.addParameterValue("WHEN", "2026-12-01 10:00:00");
        // Adding the same name twice keeps both values in order, which NAMES expects as a
        // two-element list.
        c.addParameterValue("NAMES", "a");
        c.addParameterValue("NAMES", "b");
        Hashtable values = new ParameterParser(c).parseParameters(new CollectorParameter[] {
            new CollectorParameter("COUNT", c, 1, 1, 1, null),
            new CollectorParameter("SIZE", c, 0, 1, 4, null),
            new CollectorParameter("RATIO", c, 0, 1, 7, null),
            new CollectorParameter("FLAG", c, 0, 1, 11, null),
            new CollectorParameter("WHEN", c, 0, 1, 12, null),
            new CollectorParameter("NAMES", c, 0, 0, 10, null),
            new CollectorParameter("LIMIT", c, 0, 1, 2, Integer.valueOf(5))});
        // Each parsed entry is a List even when one value was given, so single values are compared
        // as one-element lists.
        assertEquals(List.of(16), values.get("COUNT"));
        assertEquals(List.of(12L), values.get("SIZE"));
        assertEquals(List.of(2.5), values.get("RATIO"));
        assertEquals(List.of(true), values.get("FLAG"));
        assertEquals(List.of(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2026-12-01 10:00:00")), values.get("WHEN"));
        assertEquals(List.of("a", "b"), values.get("NAMES"));
        // LIMIT was never given a value, so the 5 passed as the last constructor argument comes
        // back as its value.
        assertEquals(List.of(5), values.get("LIMIT"));
    }

    @Test
    void parameterFaultsComeBackAsOneErrorMessageEach() throws Exception {
        Collector c = new Collector();
        c.addParameterValue("ONE", "x");
        c.addParameterValue("ONE", "y");
        c.addParameterValue("FLAG", "maybe");
        c.addParameterValue("POSITIVE", "-3");
        ParameterParser parser = new ParameterParser(c);
        try {
            parser.parseParameters(new CollectorParameter[] {
                new CollectorParameter("REQUIRED", c, 1, 0, 10, null),
                new CollectorParameter("ONE", c, 0, 1, 10, null),
                new CollectorParameter("FLAG", c, 0, 1, 11, null),
                new CollectorParameter("POSITIVE", c, 1, 1, 2, null)});
            fail("no CollectorException");
        } catch (CollectorException e) {
            List<String> keys = new ArrayList<>();
            for (Message m : e.getErrorMessages(c)) {
                // Each message's data vector holds an Object[] at index 1 whose element 1 is the
                // message key and element 0 is the text.
                keys.add((String) ((Object[]) m.getDataVector().get(1))[1]);
            }
            // Four faulty parameters yield four keys, in the order the parameters are declared,
            // not one combined failure.
            assertEquals(List.of("HCVHC0008E", "HCVHC0010E", "HCVHC0030E", "HCVHC0009E"), keys);
            String text = (String) ((Object[]) e.getErrorMessages(c)[0].getDataVector().get(1))[0];
            assertTrue(text.startsWith("Required parameter REQUIRED is missing."), text);
            assertEquals(0, e.getErrorCauses().length);
        }
        // The same four faults are also logged on the collector, not only carried by the
        // exception.
        assertEquals(4, c.getLoggedMessages().size());
        // The parser still works after a failure, and with a definition that allows many values
        // the two ONE values come back in order.
        assertEquals(List.of("x", "y"), parser.parseParameters(new CollectorParameter[] {
            new CollectorParameter("ONE", c, 0, 0, 10, null)}).get("ONE"));
    }

    @Test
    void errorTextComesFromTheCollectorsCatalog() throws Exception {
        // registry() with no lines writes only the file header, so the key \X does not exist.
        Run run = new Host(dir).registry().run("win.any.GenericRegistryKeyV1", "KEY=\\X");
        assertEquals("HCVWA0050E", run.errorKey());
        // The text begins with its key, unlike the default text for a missing parameter checked
        // below.
        assertEquals("HCVWA0050E The parameter value specified, \\X, is not a valid registry key.", run.errorText());
    }

    @Test
    void aMissingRequiredParameterGetsTheDefaultText() throws Exception {
        Host host = new Host(dir).registry();
        Run cim = host.run("win.any.CIMV2_QUERYV1");
        assertEquals("HCVHC0008E", cim.errorKey());
        assertTrue(cim.errorText().startsWith("Required parameter WMI_CLASS is missing."), cim.errorText());
        // A value of only a space counts as missing, and the default text then has no key prefix.
        Run registry = host.run("win.any.GenericRegistryKeyV1", "KEY= ");
        assertEquals("HCVHC0008E", registry.errorKey());
        assertEquals("Required parameter KEY is missing.", registry.errorText());
    }

    @Test
    void domainBeanTurnsAnAdsPathIntoADomainName() {
        assertEquals("sales.corp.example", new DomainBean("DC=sales,DC=corp,DC=example").getDomainName());
        // A path led by CN=Users gives null even though it contains a DC part.
        assertNull(new DomainBean("CN=Users,DC=corp").getDomainName());
    }

    @Test
    void propertiesParserReadsNodesWithTheirContext() throws Exception {
        // The script mixes a comment line, padded key and value, repeated sections, stderr output
        // and exit code 3, so one run covers skipping, trimming, context and exit reporting.
        Host host = new Host(dir).probes().program("nodes.exe", "#!/bin/sh",
            "echo '# a comment'", "echo '[computer]'", "echo 'name=PC1'", "echo '[user]'", "echo ' name = bob '",
            "echo '[computer]'", "echo 'name=PC2'", "echo '[user]'", "echo 'name=eve'", "echo warning >&2", "exit 3");
        Run run = host.run("probes.LibraryProbe", "ACTION=props", "PROGRAM=nodes.exe");
        // Each user row carries the computer of the section above it after an @, and the exit code
        // and stderr come after all nodes.
        assertEquals(List.of("computer=PC1", "user=bob@PC1", "computer=PC2", "user=eve@PC2", "exit=3", "stderr=warning"),
            pairs(run));
        assertEquals("HCVHC0003E", host.run("probes.LibraryProbe", "ACTION=props", "PROGRAM=none.exe").errorKey());
    }

    @Test
    void propertiesParserRejectsALineOutsideTheForm() throws Exception {
        Run run = new Host(dir).probes().program("bad.exe", "#!/bin/sh", "echo '[a]'", "echo 'x=1'", "echo 'garbage line'")
            .run("probes.LibraryProbe", "ACTION=props", "PROGRAM=bad.exe");
        // A line that is neither a section header nor a key=value pair stops parsing with an
        // error, and the error text quotes that line.
        assertEquals("HCVHC0018E", run.errorKey());
        assertTrue(run.errorText().contains("garbage line"), run.errorText());
    }

    @Test
    void tableParserSplitsRowsAtTheSeparator() throws Exception {
        Host host = new Host(dir).probes()
            .program("rows.exe", "#!/bin/sh", "echo 'a#~!b#~!c'", "echo", "echo 'd#~!#~!f'")
            .program("semi.exe", "#!/bin/sh", "echo 'x;y'");
        // An empty output line gives no row, while an empty field between two separators is kept
        // as an empty cell.
        assertEquals(List.of("row=a|b|c", "row=d||f"), pairs(host.run("probes.LibraryProbe", "ACTION=table", "PROGRAM=rows.exe")));
        assertEquals(List.of("row=x|y"),
            pairs(host.run("probes.LibraryProbe", "ACTION=table", "PROGRAM=semi.exe", "SEPARATOR=;")));
    }

    /** The probe's rows as NAME=VALUE. */
    static List<String> pairs(Run run) {
        List<String> pairs = new ArrayList<>();
        // Only the first two columns of each row of the PROBE table are used.
        for (String[] row : run.table("PROBE").rows) {
            pairs.add(row[0] + "=" + row[1]);
        }
        return pairs;
    }
}

package tests;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Starts collectors as README says (stubs/run-collector) on a stand-in machine the test writes. */
final class Host {

    static final Path ROOT = Paths.get("").toAbsolutePath().getParent();

    final Path machine;
    final Path work;
    private String collectorPath = "";

    Host(Path dir) throws IOException {
        machine = dir;
        work = dir.resolve("work");
        Files.createDirectories(work);
    }

    Host registry(String... lines) throws IOException {
        Files.write(machine.resolve("registry.reg"),
                ("Windows Registry Editor Version 5.00\n\n" + String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8));
        return this;
    }

    Host ini(String... lines) throws IOException {
        Files.write(machine.resolve("machine.ini"), Arrays.asList(lines));
        return this;
    }

    /** A file of this machine, its name relative to the work folder (a Windows path is one name). */
    Host file(String name, String... lines) throws IOException {
        Path file = work.resolve(name);
        Files.createDirectories(file.getParent());
        Files.write(file, Arrays.asList(lines));
        return this;
    }

    /**
     * A program of the probe collector in scripts/probes.LibraryProbe/, as a shell script, with
     * the name its quoted command line reaches (a trailing quote) beside it.
     */
    Host program(String name, String... lines) throws IOException {
        for (String n : new String[] {name, name + "\""}) {
            file("scripts/probes.LibraryProbe/" + n, lines);
            work.resolve("scripts/probes.LibraryProbe/" + n).toFile().setExecutable(true);
        }
        return this;
    }

    /** Lets the launcher load the test's probe collectors too. */
    Host probes() {
        collectorPath = ROOT.resolve("tests/target/test-classes").toString();
        return this;
    }

    Run run(String... args) throws Exception {
        List<String> command = new ArrayList<>();
        command.add(ROOT.resolve("stubs/run-collector").toString());
        command.addAll(Arrays.asList(args));
        ProcessBuilder builder = new ProcessBuilder(command);
        builder.environment().put("WINDOWS_STANDIN", machine.toString());
        builder.environment().put("WORK_DIR", work.toString());
        builder.environment().put("COLLECTOR_PATH", collectorPath);
        builder.redirectError(machine.resolve("trace.txt").toFile());
        Process process = builder.start();
        String out = new String(process.getInputStream().readAllBytes());
        process.waitFor();
        return new Run(out);
    }
}

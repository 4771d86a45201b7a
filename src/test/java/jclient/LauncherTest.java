package jclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LauncherTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static ProcessBuilder launcher(String... args) {
        ProcessBuilder pb = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"));
        pb.command().addAll(Arrays.asList(args));
        return pb.redirectErrorStream(true);
    }

    @Test
    public void noArgumentsLogsUsageAndExitsZero() throws Exception {
        Process p = launcher(Launcher.class.getName()).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(out, 0, p.waitFor());
        assertTrue(out, out.contains("Usage: java -cp <required jar files> jclient.Launcher <srcDir>"));
    }

    @Test
    public void startReachesTheLoginWindowAndLogsTheBuildTimestamp() throws Exception {
        String dir = tmp.getRoot().getPath();
        Process p = launcher("-DinstallDir=" + dir, Launcher.class.getName(), dir).start();
        CompletableFuture.delayedExecutor(60, TimeUnit.SECONDS).execute(p::destroy);
        try (BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = out.readLine()) != null && !line.contains("Launcher created @ ")) {
                // skip
            }
            assertNotNull("main never got past the lock", line);
            assertTrue(line, line.matches(".*Launcher created @ \\d{4}-\\d\\d-\\d\\dT.*"));
        } finally {
            p.destroy();
        }
    }
}

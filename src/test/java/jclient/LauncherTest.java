package jclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import obtator.StandIn;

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

    @Test
    public void startFetchesTheSplashImageAndABlankUrlRemovesIt() throws Exception {
        File served = tmp.newFolder("served"), home = tmp.newFolder("home");
        File image = new File(home, "splash_screen_image");
        Files.write(new File(served, "splash.png").toPath(), new byte[] {1, 2, 3});
        try (StandIn server = new StandIn("stubs/jarserver/JarServer.java", served.getPath())) {
            startUntil(image::isFile, home, "-Djnlp.splashUrl=http://127.0.0.1:" + server.port + "/splash.png");
            startUntil(() -> !image.exists(), home, "-Djnlp.splashUrl=");
        }
    }

    private void startUntil(BooleanSupplier done, File home, String splashUrl) throws Exception {
        String dir = tmp.getRoot().getPath();
        Process p = launcher("-Duser.home=" + home, "-DinstallDir=" + dir, splashUrl, Launcher.class.getName(), dir)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        try {
            for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
                Thread.sleep(100);
            }
            assertTrue(splashUrl, done.getAsBoolean());
        } finally {
            p.destroy();
            p.waitFor();
        }
    }
}

package obtator.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.tools.ToolProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import jutils.DigestUtil;
import obtator.StandIn;
import obtator.download.util.DownloadManager;

public class LauncherJarDownloaderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private StandIn server;
    private Path served;
    private File jars;

    @Before
    public void startJarServer() throws Exception {
        served = tmp.newFolder("served").toPath();
        writeJarWithClass(served.resolve("main.jar"));
        Files.write(served.resolve("lib.jar"), "third party".getBytes(StandardCharsets.UTF_8));
        server = new StandIn("stubs/jarserver/JarServer.java", served.toString());
        String url = "http://127.0.0.1:" + server.port;
        File installDir = tmp.newFolder("install");
        jars = new File(installDir, "jars");
        System.setProperty("installDir", installDir.getPath());
        System.setProperty("internalJars", "main.jar");
        System.setProperty("internalJarsUrl", url);
        System.setProperty("thirdPartyJars", "lib.jar");
        System.setProperty("thirdPartyJarsUrl", url);
        System.setProperty("mainJarName", "main.jar");
    }

    /** A jar holding the compiled class fetched.Hello. */
    private void writeJarWithClass(Path jar) throws Exception {
        Path src = tmp.newFolder("src").toPath();
        Files.write(src.resolve("Hello.java"), "package fetched; public class Hello {}".getBytes(StandardCharsets.UTF_8));
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", src.toString(), src.resolve("Hello.java").toString()));
        try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar))) {
            out.putNextEntry(new JarEntry("fetched/Hello.class"));
            out.write(Files.readAllBytes(src.resolve("fetched/Hello.class")));
        }
    }

    @After
    public void stopJarServer() {
        server.close();
        for (String key : new String[] {"installDir", "internalJars", "internalJarsUrl", "thirdPartyJars",
                "thirdPartyJarsUrl", "mainJarName", "mainJarDigest"}) {
            System.clearProperty(key);
        }
    }

    private void download(String mainJarDigest) throws InterruptedException {
        System.setProperty("mainJarDigest", mainJarDigest);
        LauncherJarDownloader.downloadDefault();
        DownloadManager manager = LauncherJarDownloader.getDownloadCache();
        for (int i = 0; i < 200 && !manager.isFinished(); i++) {
            Thread.sleep(50);
        }
        assertTrue(manager.isFinished());
    }

    private File[] jarFiles(String base) {
        File[] files = jars.listFiles((dir, name) -> name.startsWith(base + "_"));
        return files == null ? new File[0] : files;
    }

    @Test
    public void downloadsCheckedJarsThenFindsThemUpToDate() throws Exception {
        download(DigestUtil.computeDigest(served.resolve("main.jar")));
        assertFalse(LauncherJarDownloader.getDownloadCache().hasError());
        File[] main = jarFiles("main");
        assertEquals(1, main.length);
        assertTrue(main[0].getName().matches("main_\\d+\\.dat"));
        assertArrayEquals(Files.readAllBytes(served.resolve("main.jar")), Files.readAllBytes(main[0].toPath()));
        assertEquals(1, jarFiles("lib").length);

        DownloadManager first = LauncherJarDownloader.getDownloadCache();
        download(DigestUtil.computeDigest(served.resolve("main.jar")));
        assertTrue(LauncherJarDownloader.getDownloader().isUpToDate());
        assertSame("nothing queued again", first, LauncherJarDownloader.getDownloadCache());
        Class<?> fetched = LauncherJarDownloader.getDownloader().ensureClassLoader().loadClass("fetched.Hello");
        assertTrue(fetched.getClassLoader() instanceof URLClassLoader);
    }

    @Test
    public void wrongDigestIsRefused() throws Exception {
        String wrong = "0000000000000000000000000000000000000000000000000000000000000000";
        // the remote .sha256 does not match the launcher's digest: the main jar is not fetched
        download(wrong);
        assertEquals(0, jarFiles("main").length);
        assertEquals(1, jarFiles("lib").length);

        // the remote .sha256 matches, but the fetched jar does not: it is deleted, the failure kept
        Files.write(served.resolve("main.jar.sha256"), wrong.getBytes(StandardCharsets.US_ASCII));
        download(wrong);
        assertTrue(LauncherJarDownloader.getDownloadCache().hasError());
        assertEquals(0, jarFiles("main").length);
    }

    @Test
    public void refusedMainJarFallsBackToTheNewestLocalCopy() throws Exception {
        jars.mkdirs();
        for (int version = 1001; version <= 1030; version++) {
            Files.write(new File(jars, "main_" + version + ".dat").toPath(), new byte[] {1});
        }
        download("0000000000000000000000000000000000000000000000000000000000000000");
        URL[] urls = ((URLClassLoader) LauncherJarDownloader.getDownloader().ensureClassLoader()).getURLs();
        assertTrue(urls[0].getPath().endsWith("/main_1030.dat"));
    }
}

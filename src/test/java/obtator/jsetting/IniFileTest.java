package obtator.jsetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.List;
import java.util.Properties;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import obtator.jauthentication.TokenProtocolVersion;
import obtator.jconnection.ConnectionInfo;
import obtator.jutils.StringUtils;

public class IniFileTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    private String path;
    private final String configDir = System.getProperty("jtsConfigDir");

    @Before
    public void setUp() throws Exception {
        System.setProperty("jtsConfigDir", dir.getRoot().getPath());
        path = IniFile.getIniFilePath();
        Files.write(new File(path).toPath(), "".getBytes());
    }

    @After
    public void tearDown() {
        if (configDir == null) {
            System.clearProperty("jtsConfigDir");
        } else {
            System.setProperty("jtsConfigDir", configDir);
        }
    }

    private static void await(Supplier<Boolean> done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.get(); i++) {
            Thread.sleep(50);
        }
        assertTrue(done.get());
    }

    @Test
    public void fileWithSectionsAndListsReadsBackExactly() throws Exception {
        Files.write(new File(path).toPath(), ("x=dropped\n[Logon]\nLocale=de_DE\nSupportsSSL=a:1,true,20260101,false;b:2,true,20260102,true\n"
                + "no equals sign\n[Communication]\nPeer=gw1:4001\nurl=http://h/?a=b\n").getBytes());
        IniFile ini = new IniFile();
        assertTrue(ini.loadFile(path));
        assertTrue(IniFile.saveIni(ini, path));

        IniFile back = new IniFile();
        back.loadFile(path);
        assertEquals(2, back.size());
        assertEquals("de_DE", back.getRawValue("LOGON", "Locale"));
        assertEquals("http://h/?a=b", back.getRawValue("communication", "url"));
        assertNull(back.getRawValue("Logon", "x"));
        List<String> records = StringUtils.split(back.getRawValue("Logon", "SupportsSSL"), ";");
        assertEquals("b:2,true,20260102,true", records.get(1));
        assertEquals("gw1:4001", IniFile.getPeer());
    }

    @Test
    public void setterValueIsInTheFileAfterwards() throws Exception {
        IniFile.setLocale(path, "fr_FR");
        await(() -> "fr_FR".equals(IniFile.getSingleString("Logon", "Locale", null)));

        IniFile.writeSettingsIfEnabled("/some/dir");
        await(() -> "/some/dir".equals(AppSettings.getInstance().getIniSettingsDir()));
        assertTrue(new String(Files.readAllBytes(new File(path).toPath())).contains("SettingsDir=/some/dir"));
    }

    @Test
    public void missingKeyFallsBackToDefault() {
        assertEquals("dark", IniFile.getColorPalletName(path));
        assertEquals("x", IniFile.getSingleString("Logon", "nothing", "x"));
        Properties props = new Properties();
        props.setProperty("logon.colorPalletName", "light");
        IniFile.setProperties(props);
        try {
            assertEquals("light", IniFile.getColorPalletName(path));
            assertEquals("light", IniFile.getSingleCombined("Logon", "colorPalletName", "y"));
        } finally {
            props.setProperty("logon.colorPalletName", "dark");
            IniFile.setProperties(props);
        }
    }

    @Test
    public void removedKeyIsGone() {
        IniFile.setSingleValue("Logon", "LastWarning", "5");
        assertEquals(5L, IniFile.getSingleLong("Logon", "LastWarning", 0L));
        IniFile.removeSingleValue("Logon", "LastWarning");
        assertEquals(0L, IniFile.getSingleLong("Logon", "LastWarning", 0L));
    }

    @Test
    public void secondFactorOfTheLastUserIsRemoved() {
        IniFile.setAuthToken("user1", TokenProtocolVersion.V5_2_A);
        assertEquals(TokenProtocolVersion.V5_2_A, IniFile.getAuthToken("user1"));
        IniFile.removeAuthToken("user1");
        assertNull(IniFile.getAuthToken("user1"));
    }

    @Test
    public void listSettersRoundTrip() throws Exception {
        assertNull(IniFile.getBeeEntries());
        IniFile.setBeeEnabled(true);
        await(IniFile::isBeeEnabled);
        IniFile.setBeeEntries("u1,d1;u2,d2");
        await(() -> "u1,d1;u2,d2".equals(IniFile.getBeeEntries()));

        new SslSupportUpdater(new ConnectionInfo("h1", 1, false)).run();
        new SslSupportUpdater(new ConnectionInfo("h2", 2, true)).run();
        new SslSupportUpdater(new ConnectionInfo("h1", 1, true)).run();
        List<String> records = StringUtils.split(IniFile.getSingleString("Logon", "SupportsSSL", ""), ";");
        assertEquals(2, records.size());
        List<String> first = StringUtils.split(records.get(0), ",");
        assertEquals("h1:1", first.get(0));
        assertEquals("true", first.get(IniFile.SupportsSslToken.SSL_RECORD_LAST_USED.getValue()));
        assertFalse(records.get(1).startsWith("h1"));
    }

    @Test
    public void interruptedLoadLeavesTheFileAlone() throws Exception {
        Files.write(new File(path).toPath(), "[Logon]\nLocale=de_DE\n".getBytes());
        File holder = dir.newFile("Hold.java");
        Files.write(holder.toPath(), ("public class Hold { public static void main(String[] a) throws Exception {"
                + " try (java.nio.channels.FileChannel c = java.nio.channels.FileChannel.open(java.nio.file.Paths.get(a[0]),"
                + " java.nio.file.StandardOpenOption.WRITE); java.nio.channels.FileLock l = c.lock()) {"
                + " System.out.println(\"locked\"); System.in.read(); } } }").getBytes());
        // another program (a second launcher) holds the file while a setting is saved here
        Process other = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", holder.getPath(), path).start();
        try {
            assertEquals("locked", new BufferedReader(new InputStreamReader(other.getInputStream())).readLine());
            Thread saver = new Thread(() -> IniFile.setSingleValue("Logon", "LastWarning", "5"));
            saver.start();
            Thread.sleep(500);
            saver.interrupt();
            other.getOutputStream().close();
            saver.join(10000);
        } finally {
            other.destroy();
        }
        assertEquals("de_DE", IniFile.getSingleString("Logon", "Locale", null));
    }
}

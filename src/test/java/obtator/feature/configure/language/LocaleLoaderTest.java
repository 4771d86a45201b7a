package obtator.feature.configure.language;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.concurrent.FutureTask;
import java.util.function.Predicate;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalLookAndFeel;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import feature.configure.language.SupportedLocale;
import obtator.StandIn;
import obtator.jclient.DemoLoginForm;
import obtator.jclient.LoginWindowTest;
import obtator.jsetting.IniFile;
import obtator.jtscomponents.plaf.JtsLookAndFeel;
import obtator.jtscomponents.plaf.ThemeManager;

public class LocaleLoaderTest {
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    private static final Properties SAVED = (Properties) System.getProperties().clone();
    private static StandIn server;

    /**
     * The locale pack of stubs/locales (en, de verified; fr third-party), downloaded from the jar
     * server stand-in named by the "Locale" setting into installDir/jars, then loaded.
     */
    @BeforeClass
    public static void downloadPack() throws Exception {
        final File dir = folder.getRoot();
        final File served = folder.newFolder("served");
        writeJar(new File(served, "locales.jar"));
        server = new StandIn("stubs/jarserver/JarServer.java", served.getPath());
        final String url = "http://127.0.0.1:" + server.port;
        System.setProperty("installDir", dir.getPath());
        System.setProperty("jtsConfigDir", dir.getPath());
        Files.writeString(Path.of(IniFile.getIniFilePath()),
            "[Logon]\nCheckVersion=true\n[settings]\nLocale=" + url + "\n");
        LocaleLoader.initLocales();
        assertTrue(new File(dir, "jars/locales.jar").isFile());
        SwingUtilities.invokeAndWait(() -> {
            try { // the look and feel Launcher sets up
                MetalLookAndFeel.setCurrentTheme(ThemeManager.createTheme(ThemeManager.getThemeName()));
                UIManager.setLookAndFeel(JtsLookAndFeel.class.getName());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    @AfterClass
    public static void stopServer() {
        server.close();
        System.setProperties(SAVED);
    }

    static void writeJar(File jar) throws Exception {
        jar.getParentFile().mkdirs();
        final Path pack = Path.of("stubs/locales");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(jar));
             Stream<Path> files = Files.walk(pack)) {
            for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                out.putNextEntry(new ZipEntry(pack.relativize(f).toString().replace(File.separatorChar, '/')));
                out.write(Files.readAllBytes(f));
            }
        }
    }

    private static String applied(String iniLocale, String argLocale) {
        final IniFile ini = new IniFile();
        if (iniLocale != null) {
            ini.setString("Logon", "Locale", iniLocale);
        }
        final Properties props = new Properties();
        if (argLocale != null) {
            props.setProperty("locale", argLocale);
        }
        LocaleLoader.applyLocale(true, ini, props);
        return System.getProperty("locale_to_use");
    }

    @Test
    public void localeOrderAtStart() {
        assertEquals(Arrays.asList("en", "de", "fr"),
            Arrays.stream(LocaleLoader.getSupportedLocales()).map(SupportedLocale::getName).toList());
        assertNotNull(LocaleLoader.getFlagIcon("de"));
        assertEquals("de", applied("de", "fr"));
        assertEquals("fr", applied(null, "fr"));
        // an ini locale outside the pack ends the chain with the default, the argument unread
        assertEquals("en", applied("xx", "fr"));
        assertEquals("en", applied(null, "xx"));
    }

    @Test
    public void savedChoiceAppliesAtNextStart() throws Exception {
        LocaleLoader.saveLocale(Locale.GERMANY);
        for (int i = 0; i < 100 && !"de".equals(LocaleLoader.getIniLocale()); i++) {
            Thread.sleep(50);
        }
        LocaleLoader.initAtStart(new String[] {"dir", "locale=fr"});
        assertEquals("de", System.getProperty("locale_to_use"));
    }

    /** The login window's texts come from the pack's bundle of the chosen language; one it lacks stays English. */
    @Test
    public void windowTextsFollowTheLanguage() throws Exception {
        for (String[] lang : new String[][] {{"de", "Anmelden"}, {"fr", "Se connecter"}, {"it", "Log In"}}) {
            applied(null, lang[0]);
            final DemoLoginForm form = LoginWindowTest.onEdt(() -> new DemoLoginForm(null, null));
            assertNotNull(lang[0], find(form, JButton.class, b -> lang[1].equals(b.getText())));
            SwingUtilities.invokeAndWait(form::dispose);
        }
    }

    /** The login window's language row: its "..." opens the dialog, and a choice in either is saved. */
    @Test
    public void languageRowAndDialogSaveTheChoice() throws Exception {
        final FutureTask<DemoLoginForm> form = new FutureTask<>(() -> new DemoLoginForm(null, null));
        SwingUtilities.invokeAndWait(form);
        final JComboBox<?> row = find(form.get(), JComboBox.class, c -> c.getItemAt(0) instanceof SupportedLocale);
        SwingUtilities.invokeAndWait(() -> row.setSelectedIndex(2));
        assertEquals("fr", iniLocaleSoon("fr"));
        SwingUtilities.invokeLater(find(row.getParent(), JButton.class, b -> b.getParent() == row.getParent())::doClick);
        LanguageConfigDialog dialog = null;
        for (int i = 0; i < 200 && dialog == null; i++) {
            Thread.sleep(50);
            for (Window w : Window.getWindows()) {
                if (w instanceof LanguageConfigDialog && w.isShowing()) {
                    dialog = (LanguageConfigDialog) w;
                }
            }
        }
        final List<JRadioButton> radios = new ArrayList<>();
        find(dialog, JRadioButton.class, r -> !radios.add(r));
        // the third-party section (fr) is shown because it has an entry
        assertEquals(3, radios.size());
        SwingUtilities.invokeAndWait(() -> radios.get(1).doClick());
        assertEquals("Deutsch", radios.get(1).getText());
        final JButton enter = dialog.getRootPane().getDefaultButton();
        SwingUtilities.invokeAndWait(enter::doClick);
        assertEquals("de", iniLocaleSoon("de"));
        SwingUtilities.invokeAndWait(() -> assertEquals("de", ((SupportedLocale) row.getSelectedItem()).getName()));
        final FutureTask<DemoLoginForm> next = new FutureTask<>(() -> new DemoLoginForm(null, null));
        SwingUtilities.invokeAndWait(next);
        // the next window's row starts on the saved language
        assertEquals("de", ((SupportedLocale) find(next.get(), JComboBox.class, c -> c.getItemAt(0) instanceof SupportedLocale)
            .getSelectedItem()).getName());
        SwingUtilities.invokeAndWait(form.get()::dispose);
        SwingUtilities.invokeAndWait(next.get()::dispose);
    }

    private static String iniLocaleSoon(String expected) throws InterruptedException {
        for (int i = 0; i < 100 && !expected.equals(LocaleLoader.getIniLocale()); i++) {
            Thread.sleep(50);
        }
        return LocaleLoader.getIniLocale();
    }

    /** The first component of the type in the container's tree that the test accepts. */
    private static <T> T find(Container container, Class<T> type, Predicate<T> test) {
        for (Component child : container.getComponents()) {
            if (type.isInstance(child) && test.test(type.cast(child))) {
                return type.cast(child);
            }
            T found = child instanceof Container ? find((Container) child, type, test) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}

package obtator.jauthentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;

import org.junit.BeforeClass;
import org.junit.Test;

import obtator.jtscomponents.plaf.JtsLookAndFeel;
import obtator.jutils.DialogFactory;
import obtator.trader.common.tag.TagKeys;

/** The second-factor dialogs' result on OK, cancel and a blank entry, clicked from a Swing timer. */
public class DialogResultTest {

    @BeforeClass
    public static void lookAndFeel() throws Exception {
        UIManager.setLookAndFeel(new JtsLookAndFeel()); // as Launcher does
    }

    /** Runs show on the event thread; each dialog that opens gets the next step. */
    @SafeVarargs
    static <T> T drive(java.util.function.Supplier<T> show, Consumer<Window>... steps) throws Exception {
        Deque<Consumer<Window>> left = new ArrayDeque<>(List.of(steps));
        left.add(Window::dispose); // one dialog too many
        List<Window> seen = new ArrayList<>();
        List<Throwable> failure = new ArrayList<>();
        Timer timer = new Timer(100, e -> {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && !seen.contains(w)
                        && (w instanceof DialogFactory || w instanceof AuthenticationDialog)) {
                    seen.add(w);
                    try {
                        left.getFirst().accept(w);
                    } catch (Throwable t) {
                        failure.add(t);
                        w.dispose();
                    }
                    if (left.size() > 1) left.poll();
                }
            }
        });
        List<T> result = new ArrayList<>();
        timer.start();
        try {
            SwingUtilities.invokeAndWait(() -> result.add(show.get()));
        } finally {
            timer.stop();
        }
        if (!failure.isEmpty()) throw new AssertionError(failure.get(0));
        assertEquals("dialogs shown", steps.length, seen.size());
        return result.get(0);
    }

    static <C extends Component> List<C> find(Container root, Class<C> type, List<C> into) {
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) into.add(type.cast(c));
            if (c instanceof Container) find((Container) c, type, into);
        }
        return into;
    }

    static Consumer<Window> type(String text, String button) {
        return w -> {
            List<JTextField> fields = find(w, JTextField.class, new ArrayList<>());
            if (text != null) fields.get(0).setText(text);
            for (AbstractButton b : find(w, AbstractButton.class, new ArrayList<>())) {
                if (button.equals(b.getText())) {
                    b.doClick();
                    return;
                }
            }
            throw new AssertionError("no button " + button);
        };
    }

    static AuthResult challenge(Consumer<Window>... steps) throws Exception {
        return drive(() -> DialogUtil.showDialog(null, "Challenge: 1234", null, new AuthConfig3()), steps);
    }

    @Test
    public void blankEntryShowsTheDialogAgainThenOkGivesTheAnswer() throws Exception {
        String ok = TagKeys.OK_TAG.getTranslated();
        AuthResult result = challenge(w -> {
            assertTrue(find(w, JLabel.class, new ArrayList<>()).stream().anyMatch(l -> "Challenge: 1234".equals(l.getText())));
            type("   ", ok).accept(w);
        }, type(" 42 17", ok));
        assertFalse(result.isCanceled());
        assertEquals(" 42 17", result.getAnswer());
    }

    @Test
    public void cancelGivesACanceledResult() throws Exception {
        AuthResult result = challenge(type("123", TagKeys.CANCEL.getTranslated()));
        assertTrue(result.isCanceled());
        assertFalse(result.isClosedSilently());
        assertNull(result.getAnswer());
    }
    @Test
    public void deviceChoiceStartsOnTheLastUsedDevice() throws Exception {
        AuthConfig3 params = new AuthConfig3().setDefaultCandidate(TokenProtocolVersion.V5_1)
                .setCandidates(List.of(TokenProtocolVersion.V4_2, TokenProtocolVersion.V5_1, TokenProtocolVersion.V3_0));
        List<AccountSelectionDialog> dialog = new ArrayList<>();
        AuthResult result = drive(() -> {
            dialog.add(AccountSelectionDialog.create(null, params));
            return dialog.get(0).createResult();
        }, type(null, TagKeys.OK_TAG.getTranslated()));
        assertFalse(result.isCanceled());
        assertEquals(TokenProtocolVersion.V5_1, dialog.get(0).getSelected());
    }
}

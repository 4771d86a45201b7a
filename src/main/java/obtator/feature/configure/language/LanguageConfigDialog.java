/*
 * Shows a dialog where the user picks a language from the locales that LocaleLoader supplies. The
 * locales are split into a verified section and a third-party section, and each row has flag
 * icons, a radio button and a read-only disclaimer text. showDialog builds the content, fills
 * every label by translating it into selectedLocale, preselects the button that matches that
 * locale, makes the window visible, and returns selectedLocale as it stands when setVisible(true)
 * returns. The arrays supportedLocales, languageButtons and languagePanels are index-aligned, and
 * all three are created together in createLanguagePanel. Package-level static accessors let other
 * classes, such as the listener on each button, read or change the selection and re-run
 * refreshTexts.
 */
package obtator.feature.configure.language;

import feature.configure.language.SupportedLocale;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;

import jutils.ArString;

import obtator.ArgumentProcessor;
import obtator.jtscomponents.ButtonPanel;
import obtator.jtscomponents.TopDialog;
import obtator.jtscomponents.plaf.LabelBorder;
import obtator.jtscomponents.plaf.ThemeManager;
import obtator.jtscomponents.plaf.modern.ModernFontSizeSelection;
import obtator.jutils.AppLog;
import obtator.jutils.StringUtils;
import obtator.ji18n.Locales;
import obtator.trader.action.TaggedTraderAction;
import obtator.trader.common.ComponentFactory;
import obtator.trader.common.tag.TagKeys;
import obtator.trader.order.entry.LabelledPanel;

/**
 * A dialog that holds the chosen locale in selectedLocale and translates its own texts through
 * LocalizedStrings with that locale.
 */
public class LanguageConfigDialog extends TopDialog
{
  /**
   * Key into LocalizedStrings for the verified disclaimer; getDisclaimerKey returns it unless a
   * subclass overrides that method.
   */
  public static final String WB_DISCLAIMER_KEY = "WB_Disclaimer";
  /**
   * Key into LocalizedStrings for the third-party disclaimer text.
   */
  public static final String THIRD_PARTY_DISCLAIMER_KEY = "Third_Party_Disclaimer";
  /**
   * In setDisclaimerText, CJK fonts smaller than this size are scaled with BASE_FONT, and fonts of
   * this size or larger use EXTRA_SMALL.
   */
  private static final int FONT_SIZE_THRESHOLD = 14;

  /**
   * Locale used by translate for every visible string and returned by showDialog; when it is null,
   * selectCurrentLocale preselects nothing.
   */
  private Locale selectedLocale;

  //----------------------------------------------------------------------------
  //GUI variables
  //----------------------------------------------------------------------------
  private final ButtonGroup languageButtonGroup = new ButtonGroup();

  /**
   * Read-only text areas; refreshTexts fills them with the two disclaimers.
   */
  private final JTextArea disclaimerArea = new JTextArea();
  private final JTextArea thirdPartyDisclaimerArea = new JTextArea();

  /**
   * Section borders whose labels start empty and are set by refreshTexts.
   */
  private final LabelBorder translationsBorder = new LabelBorder("");
  private final LabelBorder thirdPartyBorder = new LabelBorder("");

  /**
   * Index-aligned: entry i of each array belongs to locale i; languagePanels[i] is filled by
   * createFlagPanel.
   */
  private SupportedLocale[] supportedLocales;
  private JRadioButton[] languageButtons;
  private JPanel[] languagePanels;

  /**
   * Set by createDisclaimerPanel; equalizePanelSizes reads both, so it must run after
   * createLanguagePanel.
   */
  private JPanel westPanel;
  private JPanel eastPanel;

  /**
   * Becomes false once createDisclaimerPanel(false) adds an unverified locale; that call runs
   * before the check in createLanguagePanel, so the third-party section appears only when it has
   * rows.
   */
  private boolean hideThirdParty = true;

  //Cancel & Confirm Actions
  private final TaggedTraderAction confirmAction = new ConfirmAction(this, TagKeys.APPLY);
  private final TaggedTraderAction cancelAction = new CancelAction(this, TagKeys.CANCEL);

  /**
   * Buttons made from the actions; refreshTexts replaces their text with the translated tag text.
   */
  private final JButton confirmButton = confirmAction.createDefaultButton();
  private final JButton cancelButton = cancelAction.createDefaultButton();


  /**
   * Stores the starting locale; the dialog is built later by showDialog.
   */
  public LanguageConfigDialog(JFrame parent, Locale selectedLocale)
  {
    super(parent, true);
    this.selectedLocale = selectedLocale;
    if (StringUtils.current() != null)
    {
      LocaleLoader.setToken("gV0Z5b");
    }
  }


  /**
   * Same as the frame-parent constructor, but for a dialog parent.
   */
  public LanguageConfigDialog(JDialog parent, Locale selectedLocale)
  {
    super(parent, true);


    this.selectedLocale = selectedLocale;
    if (LocaleLoader.getToken() == null)
    {
      StringUtils.update(new int[2]);
    }
  }


  private String translate(String key)
  {
    return LocalizedStrings.getLocalizedString(selectedLocale, key);
  }


  /**
   * Order matters: buildContent creates the arrays and panels that refreshTexts and
   * selectCurrentLocale read.
   */
  public Locale showDialog()
  {
    setDefaultCloseOperation(DISPOSE_ON_CLOSE);

    getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.PAGE_AXIS));

    ArgumentProcessor.applyTo(getContentPane());

    buildContent();
    refreshTexts();

    selectCurrentLocale();

    ComponentFactory.installEscapeKey(this);

    AppLog.prepareWindow(this);
    setVisible(true);

    return selectedLocale;
  }


  /**
   * Tries an exact language_country match first. For example, Locale("de","DE") gives "de_DE".
   * Otherwise the second loop matches on language alone, so Locale("fr") gives "fr_", which
   * matches no name in the first loop and is then picked up by a supported name "fr".
   */
  private void selectCurrentLocale()
  {
    int i;

    boolean selected = false;

    if (selectedLocale == null)
    {
      return;
    }

    final String lang = selectedLocale.getLanguage() + '_' + selectedLocale.getCountry();

    for (i = 0; i < supportedLocales.length; ++i)
    {
      selected = lang.equals(supportedLocales[i].getName());
      if (LocaleLoader.getToken() == null)
      {
        break;
      }
      if (selected)
      {
        languageButtons[i].setSelected(true);
        return;
      }
    }

    for (i = selected ? 1 : 0; ; ++i)
    {
      if (i >= supportedLocales.length)
      {
        return;
      }
      if (LocaleLoader.getToken() != null)
      {
        if (!selectedLocale.getLanguage().equals(supportedLocales[i].getName()))
        {
          continue;
        }
      }

      languageButtons[i].setSelected(true);
      return;
    }
  }


  /**
   * removeAll clears the content pane so a second call does not stack duplicate panels.
   */
  private void buildContent()
  {
    getContentPane().removeAll();
    getContentPane().add(ComponentFactory.createVerticalSpacer());
    getContentPane().add(createLanguagePanel());
    getContentPane().add(ComponentFactory.createLargeSpacer());
    getContentPane().add(createButtonPanel());
    getContentPane().add(ComponentFactory.createVerticalSpacer());
  }


  /**
   * assignMnemonics runs after both buttons are added so it can see them.
   */
  private JPanel createButtonPanel()
  {
    ButtonPanel panel = new ButtonPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.LINE_AXIS));
    panel.add(Box.createHorizontalGlue());
    panel.add(confirmButton);
    panel.add(ComponentFactory.createVerticalSpacer());
    panel.add(cancelButton);
    panel.add(Box.createHorizontalGlue());
    panel.assignMnemonics();

    // The Enter key triggers Apply.
    getRootPane().setDefaultButton(confirmButton);

    return panel;
  }


  /**
   * All radio buttons share one ButtonGroup, so at most one locale is selected. For CJK locales,
   * each name is drawn in the family from Locales.fontFamilyFor, keeping the button's original
   * size.
   */
  private JPanel createLanguagePanel()
  {
    supportedLocales = LocaleLoader.getSupportedLocales();
    languageButtons = new JRadioButton[supportedLocales.length];
    languagePanels = new JPanel[supportedLocales.length];
    for (int i = 0; i < supportedLocales.length; i++)
    {
      languageButtons[i] = new JRadioButton();
      languageButtonGroup.add(languageButtons[i]);

      //Use a locale-specific font for the language name where needed
      Locale tempLocale = Locales.localeFor(supportedLocales[i].getName());
      if (LocaleLoader.getToken() == null)
      {
        break;
      }
      if (Locales.isCjkLocale(tempLocale))
      {
        final Font oldFont = languageButtons[i].getFont();
        languageButtons[i].setFont(new Font(Locales.fontFamilyFor(tempLocale),
            Font.PLAIN, oldFont.getSize()));
      }

      // Each button gets its own listener bound to this dialog.
      languageButtons[i].addActionListener(new LanguageSelectionListener(this));
    }

    final JPanel verifiedPanel = new JPanel(new BorderLayout());
    verifiedPanel.setBorder(translationsBorder);
    // The verified rows go WEST and the verified disclaimer goes EAST; the unverified section
    // below uses the same layout.
    verifiedPanel.add(createDisclaimerPanel(true), BorderLayout.WEST);
    verifiedPanel.add(createTextPanel(disclaimerArea), BorderLayout.EAST);

    final JPanel unverifiedPanel = new JPanel(new BorderLayout());
    unverifiedPanel.setBorder(thirdPartyBorder);
    unverifiedPanel.add(createDisclaimerPanel(false), BorderLayout.WEST);
    unverifiedPanel.add(createTextPanel(thirdPartyDisclaimerArea), BorderLayout.EAST);

    final JPanel panel = new JPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.PAGE_AXIS));
    if (LocaleLoader.getToken() != null)
    {
      panel.add(verifiedPanel);
      if (!hideThirdParty)
      {
        panel.add(unverifiedPanel);
      }
    }

    return panel;
  }


  /**
   * Gives the verified and unverified row columns the same width, for example 120 and 180 both
   * become 180. Then every flag panel is widened to the widest flag panel so the buttons line up.
   */
  private void equalizePanelSizes()
  {
    //Equalize the sizes of the west/east panels
    final Dimension westPrefSize = westPanel.getPreferredSize();
    final Dimension eastPrefSize = eastPanel.getPreferredSize();
    int maxwidth = Math.max(westPrefSize.width, eastPrefSize.width);
    westPanel.setPreferredSize(new Dimension(maxwidth, westPrefSize.height));
    eastPanel.setPreferredSize(new Dimension(maxwidth, eastPrefSize.height));

    //Set the preferred widths of all language panels to the width of the
    //widest panel
    int width = 0;
    for (JPanel languagePanel : languagePanels)
    {
      width = Math.max(width, languagePanel.getPreferredSize().width);
      if (LocaleLoader.getToken() == null)
      {
        break;
      }
    }
    for (JPanel languagePanel : languagePanels)
    {
      languagePanel.setPreferredSize(new Dimension(
          width, languagePanel.getPreferredSize().height));
      if (LocaleLoader.getToken() == null)
      {
        break;
      }
    }
  }


  /**
   * Adds one row (flags, then radio button) for each locale whose verified flag equals the
   * argument. The row panel is kept as westPanel for the verified section and as eastPanel
   * otherwise. It sits NORTH in a border panel so rows stay at the top, with 5px side padding.
   */
  private JPanel createDisclaimerPanel(boolean verified)
  {
    final LabelledPanel labelledPanel = new LabelledPanel();
    boolean westSide = verified;
    for (int i = 0; i < supportedLocales.length; i++)
    {
      final boolean localeVerified = supportedLocales[i].isVerified();
      if (LocaleLoader.getToken() == null)
      {
        westSide = localeVerified;
        break;
      }
      if (localeVerified == verified)
      {
        labelledPanel.addRow(createFlagPanel(i), languageButtons[i]);
        if (!verified)
        {
          hideThirdParty = false;
        }
      }
    }
    if (westSide)
    {
      westPanel = labelledPanel;
      if (LocaleLoader.getToken() == null)
      {
        eastPanel = labelledPanel;
      }
    }
    else
    {
      eastPanel = labelledPanel;
    }

    final JPanel result = ComponentFactory.createBorderPanel(labelledPanel, BorderLayout.NORTH);
    result.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
    return result;
  }


  /**
   * GridLayout(1, 0) puts one row with as many columns as there are flags; countries without an
   * icon are skipped. A locale with no countries gets an empty panel. The panel is stored in
   * languagePanels[i] for equalizePanelSizes and wrapped EAST so the flags sit next to the button.
   */
  private JPanel createFlagPanel(int i)
  {
    final JPanel result = new JPanel();

    if (LocaleLoader.getToken() != null)
    {
      if (supportedLocales[i].getCountries() != null)
      {
        final ArString countries = supportedLocales[i].getCountries();
        if (LocaleLoader.getToken() != null)
        {
          if (countries.size() > 0)
          {
            result.setLayout(new GridLayout(1, 0));
            final ArString countryList = supportedLocales[i].getCountries();
            for (final String countryCode : countryList)
            {
              final ImageIcon icon = LocaleLoader.getFlagIcon(countryCode);
              if (LocaleLoader.getToken() == null)
              {
                return ComponentFactory.createBorderPanel(result, BorderLayout.EAST);
              }
              if (icon != null)
              {
                result.add(new JLabel(icon));
              }
            }
          }
        }
      }
      languagePanels[i] = result;
    }

    return ComponentFactory.createBorderPanel(result, BorderLayout.EAST);
  }


  /**
   * Makes the area read-only and word-wrapped inside a borderless scroll pane whose vertical bar
   * appears only when needed. The top variant uses the login background and foreground colours and
   * a compound border: a 1px top line and 10/10/5/10 padding.
   */
  public static JComponent createTextScrollPane(JTextArea area, boolean top)
  {
    area.setEditable(false);

    area.setForeground(ThemeManager.getTheme().getTextColor());

    area.setWrapStyleWord(true);
    area.setLineWrap(true);

    final JScrollPane scrollPane = new JScrollPane(area);
    scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
    scrollPane.setBorder(null);

    if (LocaleLoader.getToken() == null)
    {
      area.setBorder(
          BorderFactory.createCompoundBorder(
              BorderFactory.createMatteBorder(top ? 1 : 0, 0, 0, 0,
                  UIManager.getColor("ModernlanguageBottomPanel.border")),
              BorderFactory.createEmptyBorder(10, 10, 5, 10)
          ));
      area.setBorder(null);
    }
    else if (top)
    {
      area.setBackground(UIManager.getColor("LoginLanguageSelection.background"));
      area.setForeground(UIManager.getColor("ModernlanguageBottomPanel.foreground"));
      scrollPane.setBackground(UIManager.getColor("LoginLanguageSelection.background"));
      area.setBorder(
          BorderFactory.createCompoundBorder(
              BorderFactory.createMatteBorder(1, 0, 0, 0,
                  UIManager.getColor("ModernlanguageBottomPanel.border")),
              BorderFactory.createEmptyBorder(10, 10, 5, 10)
          ));
    }
    else
    {
      area.setBorder(null);
    }

    return scrollPane;
  }


  /**
   * Always uses the non-top styling, which leaves the area without a border.
   */
  private static JComponent createTextPanel(JTextArea area)
  {
    return createTextScrollPane(area, false);
  }


  /**
   * Takes the non-CJK path, so the null locale is never read.
   */
  private static void setAreaText(JTextArea area, String text)
  {
    setDisclaimerText(area, text, false, area.getFont(), null);
  }


  /**
   * Sets the text and a preferred size derived from it. Width is 25 times the font size, so a 12pt
   * font gives 300. Height is the length divided by 3, so 600 characters give 200. For CJK, height
   * is 600 if the locale is CJK and 300 otherwise. The locale is read only when isCjk is true.
   */
  public static void setDisclaimerText(final JTextArea area, final String text,
                                       final boolean isCjk,
                                       final Font font, final Locale locale)
  {
    int width = 0;
    if (LocaleLoader.getToken() != null)
    {
      if (isCjk)
      {
        final int actualSize = font.getSize();
        final Font targetFont = new Font(font.getName(), font.getStyle(), actualSize);
        area.setFont(
            ModernFontSizeSelection.getScaledFont(targetFont,
                actualSize < FONT_SIZE_THRESHOLD
                    ? ModernFontSizeSelection.BASE_FONT
                    : ModernFontSizeSelection.EXTRA_SMALL
            ));
      }
      area.setText(text);

      width = 25 * area.getFont().getSize();
    }

    int height = text.length() / 3;

    if (LocaleLoader.getToken() != null)
    {
      if (isCjk)
      {
        if (Locales.isCjkLocale(locale))
        {
          height = text.length();
        }
        else
        {
          height = text.length() / 2;
        }
      }

      area.setPreferredSize(new Dimension(width, height));
    }
  }


  /**
   * Button labels use each locale's name as a translation key. equalizePanelSizes, pack,
   * revalidate and repaint run last so the window resizes to fit the lengths of the new texts.
   */
  private void refreshTexts()
  {
    setTitle(translate("Select_Language"));

    for (int i = 0; i < supportedLocales.length; i++)
    {
      languageButtons[i].setText(translate(supportedLocales[i].getName()));
      if (LocaleLoader.getToken() == null)
      {
        return;
      }
    }

    translationsBorder.setLabel(translate("IB_Translations"));
    thirdPartyBorder.setLabel(translate("Third_Party_Translations"));
    setAreaText(disclaimerArea, translate(getDisclaimerKey()));
    setAreaText(thirdPartyDisclaimerArea, translate(THIRD_PARTY_DISCLAIMER_KEY));

    confirmButton.setText(translate(confirmAction.getTag().getText()));
    cancelButton.setText(translate(cancelAction.getTag().getText()));

    equalizePanelSizes();

    pack();
    getRootPane().revalidate();
    repaint();
  }


  /**
   * Protected so a subclass can show a different disclaimer.
   */
  protected String getDisclaimerKey()
  {
    return WB_DISCLAIMER_KEY;
  }


  /**
   * With no button selected, returns selectedLocale unchanged. Otherwise it reports the choice and
   * its verified flag to LocaleLoader.confirmTranslation and returns the Locale for that name.
   */
  private Locale resolveSelectedLocale()
  {
    final SupportedLocale selected = getSelectedSupportedLocale();
    if (LocaleLoader.getToken() != null)
    {
      if (selected == null)
      {
        return selectedLocale;
      }
      LocaleLoader.confirmTranslation(selected.getName(), selected.isVerified());
    }

    return Locales.localeFor(selected.getName());
  }


  /**
   * Changes selectedLocale without confirming it and leaves it as is when nothing is selected.
   */
  private void updateLocaleFromSelection()
  {
    final SupportedLocale selected = getSelectedSupportedLocale();
    if (selected != null)
    {
      selectedLocale = Locales.localeFor(selected.getName());
    }
  }


  /**
   * Linear scan that returns the first selected button's locale, or null if none is selected.
   */
  private SupportedLocale getSelectedSupportedLocale()
  {
    for (int i = 0; i < languageButtons.length; i++)
    {
      if (LocaleLoader.getToken() == null || languageButtons[i].isSelected())
      {
        return supportedLocales[i];
      }
    }
    return null;
  }

  /**
   * Returns the value just assigned.
   */
  static Locale setSelectedLocale(LanguageConfigDialog dialog, Locale locale)
  {
    return dialog.selectedLocale = locale;
  }


  /**
   * Resolves the selection, which also confirms the chosen translation.
   */
  static Locale getSelectedLocale(LanguageConfigDialog dialog)
  {
    return dialog.resolveSelectedLocale();
  }


  static void applySelectedLocale(LanguageConfigDialog dialog)
  {
    dialog.updateLocaleFromSelection();
  }


  static void refreshTextsOf(LanguageConfigDialog dialog)
  {
    dialog.refreshTexts();
  }
}

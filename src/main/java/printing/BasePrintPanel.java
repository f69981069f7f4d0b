package printing;

import com.klg.jclass.page.JCDocument;
import com.klg.jclass.page.JCFlow;
import com.klg.jclass.page.JCFrame;
import com.klg.jclass.page.JCPageTable;
import com.klg.jclass.page.JCTextStyle;
import com.uvc.data.ContactInfoData;
import com.uvc.data.ModuleItemData;
import com.uvc.module.PluggablePanelInterface;
import com.uvc.ui.WizardPanel;
import com.uvc.utils.LocaleUtils;
import com.uvc.utils.UVCLogger;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Paper;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.Properties;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

/**
 * Base of the report pages of the host's print dialog: holds the page setup (kept in the properties under the
 * panel's name), builds the report's document through prepareDocument for the dialog's preview and prints it.
 */
public abstract class BasePrintPanel extends WizardPanel implements PluggablePanelInterface {
    private static final String BUNDLE = "Resources/MainPackage/LocaleInfo";

    protected boolean bDefaultPanel;
    protected Properties properties;
    protected Window parentDialog;
    protected JCDocument document;
    protected PageSetupPanel pageSetupPanel;
    private String panelName;
    private JCDocument titledDocument;
    private boolean initialized;

    protected abstract void initializeComponents();

    // Makes the report for the page format, in doc (or a new document), and returns what is printed: that JClass
    // document, or another Pageable such as the host's PagePrinter (Swing text sections).
    public abstract Object prepareDocument(Object doc, PageFormat pageFormat, int firstPage);

    public void initialize(Window parent, Component owner) {
        this.parentDialog = parent;
        // A second call only updates the parent; the document and components are built once.
        if (this.initialized) {
            return;
        }
        this.initialized = true;
        // The document must exist before initializeComponents and before the first getPrintPages.
        this.document = new JCDocument();
        initializeComponents();
    }

    public Component getPanel() {
        return this;
    }

    public void componentShown() {
    }

    public void setItemData(ModuleItemData item, ContactInfoData[] data) {
    }

    public boolean isModified(int operation) {
        return false;
    }

    // Makes the page setup of the report panelName from its saved properties, or else the defaults given.
    protected void setupPageDefaults(String panelName, boolean showHeader, String header, String paper, boolean landscape,
                                     double top, double left, double bottom, double right) {
        this.panelName = panelName;
        double[] margins = {top, left, bottom, right};
        // Margins are stored as "top,left,bottom,right" in inches. With "0.5,0.75", top is 0.5 and
        // left is 0.75, while bottom and right keep the defaults. Any entries after the fourth are
        // ignored.
        String saved = this.properties.getProperty(panelName + ".Margins");
        if (saved != null) {
            String[] parts = saved.split(",");
            for (int i = 0; i < 4 && i < parts.length; i++) {
                margins[i] = Double.parseDouble(parts[i]);
            }
        }
        this.pageSetupPanel = new PageSetupPanel(showHeader, this.properties.getProperty(panelName + ".Header", header),
                this.properties.getProperty(panelName + ".Paper", paper),
                Boolean.parseBoolean(this.properties.getProperty(panelName + ".Landscape", String.valueOf(landscape))), margins);
    }

    /**
     * Needs setupPageDefaults to have run first, for panelName and pageSetupPanel.
     */
    protected void saveSettings() {
        PageSetupPanel p = this.pageSetupPanel;
        this.properties.setProperty(this.panelName + ".Header", p.headerField.getText());
        this.properties.setProperty(this.panelName + ".Paper", (String) p.paperBox.getSelectedItem());
        this.properties.setProperty(this.panelName + ".Landscape", String.valueOf(p.landscapeBox.isSelected()));
        StringBuilder margins = new StringBuilder();
        for (JSpinner spinner : p.marginSpinners) {
            // Same order as setupPageDefaults reads back, so saved margins restore to the same
            // spinners.
            margins.append(margins.length() > 0 ? "," : "").append(spinner.getValue());
        }
        this.properties.setProperty(this.panelName + ".Margins", margins.toString());
    }

    // Starts the report in doc (or a new document): pages of pageFormat (or the page setup's), turned to landscape if
    // asked; header and footer lines ({0}: page number; footer by default "Page {0}"), their font and colour.
    protected Object setupDocument(Object doc, boolean landscape, PageFormat settings, String header, String footer,
                                   Font font, Color color, PageFormat pageFormat, int firstPage) {
        this.document = doc instanceof JCDocument ? (JCDocument) doc : new JCDocument();
        // Landscape is set on a copy, so the caller's format and the page setup's format are not
        // changed.
        PageFormat format = (PageFormat) (pageFormat != null ? pageFormat : settings).clone();
        if (landscape) {
            format.setOrientation(PageFormat.LANDSCAPE);
        }
        this.document.setup(format, header, footer != null ? footer : LocaleUtils.getString(BUNDLE, "Page") + " {0}",
                font, color, firstPage);
        return this.document;
    }

    // Gets a table ready to be printed into frame: the report's title (the page setup's header) goes above the
    // document's first table, in the given style.
    protected void setupTable(JCPageTable table, JCFrame frame, JCTextStyle style) {
        String title = this.pageSetupPanel.headerField.getText().trim();
        // The title is printed once per document: titledDocument remembers the document that
        // already has it. A blank header prints no title.
        if (this.titledDocument != this.document && title.length() > 0) {
            frame.print(style, title);
            frame.newLine(style);
            frame.newLine(style);
        }
        this.titledDocument = this.document;
    }

    // Prints text in a frame, line by line.
    protected void printText(JCFrame frame, JCTextStyle style, String text) {
        // The -1 keeps trailing empty lines: "a\n\n" gives "a", "", "", so it prints "a" and two
        // line breaks.
        String[] lines = text.split("\r?\n", -1);
        for (int i = 0; i < lines.length; i++) {
            if (i > 0) {
                frame.newLine(style);
            }
            frame.print(style, lines[i]);
        }
    }

    // Prints text in the flow line by line in its current style, then ends the paragraph if asked.
    protected void printParagraph(JCFlow flow, String text, boolean endParagraph) {
        // Trailing empty lines are dropped here, and every line, including the last, ends with a
        // line break.
        for (String line : text.split("\r?\n")) {
            flow.print(line);
            flow.newLine();
        }
        if (endParagraph) {
            flow.newParagraph();
        }
    }

    // Prints a "label  value" line; leftToRight false mirrors it: the value at the style's first (right) tab and the
    // label at the next.
    protected void printField(JCFrame frame, String label, String value, JCTextStyle labelStyle, JCTextStyle valueStyle,
                              boolean leftToRight) {
        if (leftToRight) {
            frame.print(labelStyle, label);
            frame.tab(valueStyle);
            printValue(frame, valueStyle, value, true);
        } else {
            printValue(frame, valueStyle, value, false);
            frame.tab(valueStyle);
            frame.print(labelStyle, label);
        }
        // The line ends even when value is null.
        frame.newLine(labelStyle);
    }

    // Prints a value's lines at the value tab: left to right the first line goes where the frame is.
    protected void printValue(JCFrame frame, JCTextStyle style, String value, boolean leftToRight) {
        if (value == null) {
            return;
        }
        String[] lines = value.split("\r?\n");
        for (int i = 0; i < lines.length; i++) {
            if (i > 0) {
                frame.newLine(style);
            }
            // Later lines always start at the value tab. When mirrored, the first line does too.
            // Left to right, "x\ny" prints x where the frame is, then a break, a tab and y.
            if (i > 0 || !leftToRight) {
                frame.tab(style);
            }
            frame.print(style, lines[i]);
        }
    }

    // Saves the settings, makes the report and sends it to the printer the user picks.
    protected void print() {
        Pageable pages = getPrintPages();
        if (pages == null) {
            return;
        }
        PrinterJob job = PrinterJob.getPrinterJob();
        job.setJobName(getTitle());
        job.setPageable(pages);
        try {
            // If the user cancels the dialog, nothing is printed.
            if (job.printDialog()) {
                job.print();
            }
        } catch (PrinterException e) {
            UVCLogger.logException(e, "Printing " + getTitle() + ": " + e, true);
        }
    }

    // The report's pages (saving the settings first); the next report starts a new document.
    public Pageable getPrintPages() {
        saveSettings();
        Object result = prepareDocument(this.document, this.pageSetupPanel.getSettings(), 1);
        // The next report starts in a fresh document and so gets its title again.
        this.document = new JCDocument();
        // A result that is not Pageable gives null, and print() then does nothing.
        return result instanceof Pageable ? (Pageable) result : null;
    }

    // The "Page Setup" tab: header text, paper, orientation and margins (inches).
    protected static class PageSetupPanel extends JPanel {
        private static final String[] PAPERS = {"Letter", "Legal", "A4"};
        /**
         * Sizes in points (1/72 inch): Letter 8.5 × 11 in, Legal 8.5 × 14 in, A4 595 × 842.
         */
        private static final double[][] SIZES = {{612, 792}, {612, 1008}, {595, 842}};
        private static final String[] MARGINS = {"Top_Margin", "Left_Margin", "Bottom_Margin", "Right_Margin"};
        final JTextField headerField = new JTextField(25);
        final JComboBox<String> paperBox = new JComboBox<>(PAPERS);
        final JCheckBox landscapeBox = new JCheckBox(LocaleUtils.getString(BUNDLE, "Landscape"));
        final JSpinner[] marginSpinners = new JSpinner[4];

        PageSetupPanel(boolean showHeader, String header, String paper, boolean landscape, double[] margins) {
            JPanel fields = new JPanel(new GridLayout(0, 2, 10, 5));
            // The header text is kept even when its field is hidden; setupTable still prints it as
            // the title.
            this.headerField.setText(header);
            if (showHeader) {
                fields.add(new JLabel(LocaleUtils.getString(BUNDLE, "Header")));
                fields.add(this.headerField);
            }
            // A paper name not in the list leaves the first entry (Letter) selected.
            this.paperBox.setSelectedItem(paper);
            fields.add(new JLabel(LocaleUtils.getString(BUNDLE, "Paper")));
            fields.add(this.paperBox);
            this.landscapeBox.setSelected(landscape);
            // The empty label fills the first column, so the check box lines up with the other
            // fields.
            fields.add(new JLabel());
            fields.add(this.landscapeBox);
            for (int i = 0; i < 4; i++) {
                // Margins range from 0 to 3 inches in steps of 0.05. SpinnerNumberModel throws if
                // a saved margin is outside that range.
                this.marginSpinners[i] = new JSpinner(new SpinnerNumberModel(margins[i], 0.0, 3.0, 0.05));
                fields.add(new JLabel(LocaleUtils.getString(BUNDLE, MARGINS[i])));
                fields.add(this.marginSpinners[i]);
            }
            setLayout(new FlowLayout(FlowLayout.LEADING, 15, 20));
            add(fields);
        }

        public PageFormat getSettings() {
            // With no selection (index -1), Letter is used.
            double[] size = SIZES[Math.max(0, this.paperBox.getSelectedIndex())];
            double[] m = new double[4];
            for (int i = 0; i < 4; i++) {
                // Inches to points: 0.5 in is 36 pt.
                m[i] = ((Number) this.marginSpinners[i].getValue()).doubleValue() * 72;
            }
            Paper paper = new Paper();
            paper.setSize(size[0], size[1]);
            // x is the left margin and y is the top margin. Letter with 1-inch margins gives (72,
            // 72, 468, 648).
            paper.setImageableArea(m[1], m[0], size[0] - m[1] - m[3], size[1] - m[0] - m[2]);
            PageFormat format = new PageFormat();
            format.setPaper(paper);
            format.setOrientation(this.landscapeBox.isSelected() ? PageFormat.LANDSCAPE : PageFormat.PORTRAIT);
            return format;
        }
    }
}

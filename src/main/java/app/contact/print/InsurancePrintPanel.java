/*
 * Builds a printable insurance statement for a client from stored contact form data, using JClass
 * page tables laid out inside a Swing options panel. initializeComponents builds the options form
 * and fills it from saved properties, and saveSettings writes the same four keys back.
 * prepareDocument loads the contacts and the "Insurance Information" form definition, turns every
 * stored form row into a list of CustomField values, and then prints for each contact a logo
 * header, an advisor block, summary sections with running totals, and detail sections, each
 * grouped by insured name. The many small getters read whichever record the shared field
 * insuranceFields holds at that moment, so every loop assigns a record to that field before
 * calling them. initializeComponents must run before printing, because it creates the widgets that
 * prepareDocument and saveSettings read.
 */
package app.contact.print;

import common.ContactSettings;
import shared.ContactUtils;
import shared.CustomField;
import forms.FieldFlag;
import forms.FormLayout;
import forms.FormRecord;
import forms.FormRow;

import forms.query.BlobAttachmentQuery;

import app.contacts.ContactQuery;

import contacts.ContactRecordLoader;

import com.klg.jclass.page.JCDrawStyle;
import com.klg.jclass.page.JCFlow;
import com.klg.jclass.page.JCFrame;
import com.klg.jclass.page.JCPageTable;
import com.klg.jclass.page.JCTextStyle;
import com.klg.jclass.page.JCUnit;
import com.uvc.core.AbstractApplication;
import com.uvc.database.ResultSetInterface;
import com.uvc.ui.DatePicker;
import com.uvc.ui.LimitedDocument;
import com.uvc.ui.SimpleTextField;
import com.uvc.gui.TextAreaField;
import com.uvc.ui.WizardPanel;
import com.uvc.services.GlobalPoolInterface;
import com.uvc.utils.LocaleUtils;
import com.uvc.utils.NumberUtils;
import com.uvc.utils.UVCLogger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PageFormat;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import printing.BasePrintPanel;

import labels.AddressFormat;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class InsurancePrintPanel extends BasePrintPanel implements ActionListener
{
	/**
	 * Application handle, kept for the queries and record loaders created while printing.
	 */
	private final AbstractApplication m_pApp;
	/**
	 * User preferences cast once in the constructor; supplies the form definitions and the logo
	 * record id used in the header.
	 */
	private final ContactSettings	m_pUP;
	/**
	 * Global pool, used only to get the user id code for the logo blob query.
	 */
	private final GlobalPoolInterface m_loginSlot;
	private final int m_ClientId;
	private final int m_UserCode;
	private final int m_BranchId;
	
	/**
	 * Starts as the current time so the date picker opens on today; prepareDocument replaces it
	 * with the picker's calendar before anything is printed.
	 */
	private Calendar	m_StatementDate = Calendar.getInstance();
	/**
	 * Fill colour for the insured-name banners in the summary sections and at the top of each
	 * policy block.
	 */
	private Color		m_HeaderColor = new Color(21, 106, 161);
	
    /**
     * Bundle used only for the title of the first tab.
     */
    private final ResourceBundle m_PB = AddressFormat.getBundle("Resources/Invoice/LocaleInfo");
    	
	/**
	 * Text styles are built in prepareDocument on every print and shared by all the print helpers,
	 * so they are null until the first print.
	 */
	private JCTextStyle		m_NormalFmT = null;
	private JCTextStyle     m_WhiteBoldFmT = null;
	private JCTextStyle		m_BoldFmT = null;
	private JCTextStyle		m_BoldSmallFmT = null;
	private JCTextStyle		m_UnderlineFmT = null;
	private JCTextStyle		m_CenteredFmT = null;
	private JCTextStyle		m_BoldRightFmT = null;
	private JCTextStyle		m_BoldCenteredFmT = null;
	private JCTextStyle		m_RightFmT = null;
	private JCDrawStyle		m_GrayDS = null;
	/**
	 * Column widths in inches (5 + 1.5 + 1.5 = 8) shared by both summary tables and the totals
	 * row, so the totals line up under the summary amounts.
	 */
	private final double[]		m_ColumnWidths = new double[] { 5.0, 1.5, 1.5 };

    /**
     * Formatter for the default locale, used for every amount printed from the totals and the
     * policy values.
     */
    final private NumberFormat m_CurrencyNF = NumberFormat.getCurrencyInstance(); 
	
    /**
     * Starts as the field definitions for the insurance form and is then reassigned to one
     * record's value list after another; findField and every getter read whatever list it holds at
     * that moment.
     */
    ArrayList insuranceFields;
    
	/* Gui Components */
	private JTextArea     m_AdvisorWithAddressTA;
	private DatePicker m_DateCP;
	private JTextField    m_CompanyNameTF;
	private JTextArea 	  m_DisclaimerTA;
	private JTextArea	  m_HeaderRightTA;
	private JLabel	      m_CompanyNameL;
	private JLabel        m_AdvisorWithAddressL;
	private JLabel        m_DateL;
	private JLabel		  m_HeaderRightL;
	private JLabel        m_NotesL;
	private JLabel		  m_DisclaimerL;
	private JTextField    m_NotesTF;

	private JPanel        m_FormPanel;
	private JScrollPane   m_AdvisorWithAddressSP;
	private JScrollPane   m_HeaderRightSP;
	private JScrollPane   m_DisclaimerSP;
	
	/* Holds all the panes */
	private JTabbedPane   m_TP;
	
	/**
	 * Only stores its arguments; no widgets exist until initializeComponents calls buildLayout.
	 * The cast of the preference object fails with ClassCastException if the application returns a
	 * different type.
	 */
	public InsurancePrintPanel(AbstractApplication app, Properties pp, int cId, int userCode, int branchId, boolean isDefPanel)
	{
		m_pApp = app;
		m_loginSlot = app.getGlobalPool();
		m_BranchId = branchId;
		bDefaultPanel = isDefPanel;
		properties = pp;
		m_ClientId = cId;
		m_UserCode = userCode;
		m_pUP = (ContactSettings)app.getUserPreferenceData();
	}
	
	/**
	 * Creates every widget and places it on a GridBag form inside the first tab; the grid rows run
	 * from the date at row 0 to the disclaimer at rows 9 and 10, leaving row 1 empty.
	 */
	private void buildLayout()
	{
		m_TP = new JTabbedPane();
		m_FormPanel = new WizardPanel();
		m_CompanyNameL = new JLabel();
		m_CompanyNameTF = new SimpleTextField();
		m_AdvisorWithAddressL = new JLabel();
		m_AdvisorWithAddressSP = new JScrollPane();
		m_AdvisorWithAddressTA = new TextAreaField();
		m_HeaderRightL = new JLabel();
		m_HeaderRightSP = new JScrollPane();
		m_HeaderRightTA = new TextAreaField();
		m_NotesL = new JLabel();
		m_NotesTF = new SimpleTextField();
		m_DisclaimerL = new JLabel();
		m_DisclaimerSP = new JScrollPane();
		m_DisclaimerTA = new TextAreaField();
		m_DateCP = new DatePicker();
		m_DateL = new JLabel();
		GridBagConstraints gridBagConstraints;
		
		setLayout(new java.awt.BorderLayout());
		
		m_FormPanel.setLayout(new GridBagLayout());
		
		/* Company Name */
		m_CompanyNameL.setText("Company Name:");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
		gridBagConstraints.insets = new Insets(10, 10, 0, 0);
		m_FormPanel.add(m_CompanyNameL, gridBagConstraints);
		
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.gridwidth = 6;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
		gridBagConstraints.insets = new Insets(10, 10, 0, 10);
		m_FormPanel.add(m_CompanyNameTF, gridBagConstraints);
			
		/* Advisor and Address */
		m_AdvisorWithAddressL.setText("Advisor & Address:");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
		gridBagConstraints.insets = new Insets( 10, 10, 0, 0);
		m_FormPanel.add(m_AdvisorWithAddressL, gridBagConstraints);
		
		// The preferred size is kept small; the ipady of 80 given below is what makes this text
		// area tall in the grid.
		m_AdvisorWithAddressSP.setPreferredSize(new java.awt.Dimension( 50, 36));
		m_AdvisorWithAddressTA.setColumns(1);
		m_AdvisorWithAddressTA.setDocument(new LimitedDocument(255, false));
		m_AdvisorWithAddressSP.setViewportView(m_AdvisorWithAddressTA);
		
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		// Takes two grid rows (3 and 4), which is why the next label starts at row 6.
		gridBagConstraints.gridheight = 2;
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints.ipady = 80;
		gridBagConstraints.weightx = 0.5;
		gridBagConstraints.insets = new Insets(10, 10, 0, 10);
		m_FormPanel.add(m_AdvisorWithAddressSP, gridBagConstraints);
		
		/* Header Right Text */
		m_HeaderRightL.setText("Header Right Text:");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 6;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
		gridBagConstraints.insets = new Insets( 10, 10, 0, 0);
		m_FormPanel.add(m_HeaderRightL, gridBagConstraints);
		
		m_HeaderRightSP.setPreferredSize(new java.awt.Dimension( 50, 36));
		m_HeaderRightTA.setColumns(1);
		m_HeaderRightTA.setDocument(new LimitedDocument(255, false));
		m_HeaderRightSP.setViewportView(m_HeaderRightTA);
		
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 6;
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints.gridheight = 2;
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints.ipady = 40;
		gridBagConstraints.weightx = 0.5;
		gridBagConstraints.insets = new Insets(10, 10, 0, 10);
		m_FormPanel.add(m_HeaderRightSP, gridBagConstraints);

		/* Notes */
		m_NotesL.setText("Notes:");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 8;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
		gridBagConstraints.insets = new Insets( 10, 10, 0, 0);
		m_FormPanel.add(m_NotesL, gridBagConstraints);
		
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 8;
		// A gridwidth of 0 equals GridBagConstraints.REMAINDER, so the notes field stretches to
		// the last column like the text areas do.
		gridBagConstraints.gridwidth = 0;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
		gridBagConstraints.insets = new Insets(10, 10, 0, 10);
		m_FormPanel.add(m_NotesTF, gridBagConstraints);

		/* Disclaimer at bottom */
		m_DisclaimerL.setText("Disclaimer:");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 9;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
		gridBagConstraints.insets = new Insets( 10, 10, 0, 0);
		m_FormPanel.add(m_DisclaimerL, gridBagConstraints);
		
		// With horizontal scrolling turned off and line wrap turned on below, long disclaimer text
		// wraps to the panel width instead of scrolling sideways.
		m_DisclaimerSP.setHorizontalScrollBarPolicy(javax.swing.JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		m_DisclaimerSP.setPreferredSize(new java.awt.Dimension( 50, 36));
		m_DisclaimerTA.setColumns(1);
		m_DisclaimerTA.setDocument(new LimitedDocument(4096, false));
		m_DisclaimerTA.setLineWrap(true);
		m_DisclaimerSP.setViewportView(m_DisclaimerTA);
		
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 9;
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints.gridheight = 2;
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints.ipady = 40;
		gridBagConstraints.weightx = 0.5;
		// The only component with weighty set, so the disclaimer area takes all extra vertical
		// space when the dialog is resized.
		gridBagConstraints.weighty = 1;
		gridBagConstraints.insets = new Insets(10, 10, 10, 10);
		m_FormPanel.add(m_DisclaimerSP, gridBagConstraints);
		
		/* Date */
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
		gridBagConstraints.weightx = 0.5;
		gridBagConstraints.insets = new java.awt.Insets(10, 10, 0, 0);
		m_FormPanel.add(m_DateCP, gridBagConstraints);
		
		m_DateL.setText("Date:");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
		gridBagConstraints.insets = new java.awt.Insets(10, 10, 0, 0);
		m_FormPanel.add(m_DateL, gridBagConstraints);
		
		m_TP.addTab(m_PB.getString("General"), m_FormPanel);
		add(m_TP, BorderLayout.CENTER);		
	}

	/**
	 * buildLayout has to run first, because the setText calls below and everything else in the
	 * panel reach the widgets it creates.
	 */
	protected void initializeComponents()
	{
		buildLayout();

		// Page size, orientation and margin defaults for this report are registered under the same
		// property prefix that saveSettings uses.
		setupPageDefaults( getPropertyPrefix(), false, "", "Letter", false, 0.25, 0.5, 0.5, 0.5);
		
        m_CompanyNameTF.setText(properties.getProperty(getPropertyPrefix() + '.' + "CompanyName", ""));
        // The advisor text is stored under the key "Address1", the same key saveSettings writes it
        // to.
        m_AdvisorWithAddressTA.setText(properties.getProperty(getPropertyPrefix() + '.' + "Address1", ""));
        m_DisclaimerTA.setText(properties.getProperty(getPropertyPrefix() + '.' + "Disclaimer", ""));
        m_HeaderRightTA.setText(properties.getProperty(getPropertyPrefix() + '.' + "HeaderRightText", ""));
        // The page setup tab is added after the General tab, so it appears second.
        m_TP.addTab(LocaleUtils.getText("Page_Setup"), pageSetupPanel);
		
		// default the date to today.
		m_DateCP.setDate(m_StatementDate.getTime());
		// Needs parentDialog to be set before this method is called; it copies the dialog's
		// orientation onto the whole panel.
		applyComponentOrientation(this.parentDialog.getComponentOrientation());
		validate();
	}
	
	private int getYearPastIdx()
	{
		return 0;
	}
	
	/**
	 * Builds the whole statement into the base class document and returns it, or returns null when
	 * no "Insurance Information" form is defined. Each contact starts on a new page; the notes and
	 * disclaimer are repeated at the end of every contact.
	 */
	public Object prepareDocument(Object doc, PageFormat pf, int pageCount)
	{		
		setupDocument(doc, false, pageSetupPanel.getSettings(), null, null, null, null, pf, pageCount);
		// Taken from the picker here, before any table is built, because buildAdvisorTable prints
		// this date.
		m_StatementDate = m_DateCP.getCalendar();
						
		JCFlow f = new JCFlow(document);
		// The library style constants are cloned so that changing font, size or colour does not
		// alter the shared defaults.
		m_NormalFmT = (JCTextStyle)JCTextStyle.NORMAL.clone();
		m_BoldFmT = (JCTextStyle)JCTextStyle.BOLD.clone();		
		m_NormalFmT.setFontFamily("Arial");
		m_NormalFmT.setPointSize(8);
		
		// The derived styles are cloned from the 8-point Arial normal style, so they inherit its
		// family and size before their own changes are applied.
		m_BoldSmallFmT = (JCTextStyle)m_NormalFmT.clone();
		m_BoldSmallFmT.setFontStyle(Font.BOLD);
		m_BoldSmallFmT.makeImmutable();
		
		m_UnderlineFmT = (JCTextStyle)m_BoldSmallFmT.clone();
		m_UnderlineFmT.setUnderlining(2);
		m_UnderlineFmT.makeImmutable();
		
		// The 10-point white bold style is meant to sit on the coloured name banners.
		m_WhiteBoldFmT = (JCTextStyle)m_BoldSmallFmT.clone();
		m_WhiteBoldFmT.setPointSize(10);
		m_WhiteBoldFmT.setColor(Color.white);
		m_WhiteBoldFmT.makeImmutable();
		
		m_BoldFmT.setFontFamily("Arial");
		m_BoldFmT.makeImmutable();
		
		m_CenteredFmT = (JCTextStyle)m_NormalFmT.clone();
		m_CenteredFmT.setAlignment(4);
		m_CenteredFmT.makeImmutable();

		m_BoldRightFmT = (JCTextStyle)m_BoldFmT.clone();
		m_BoldRightFmT.setAlignment(3);
		m_BoldRightFmT.makeImmutable();
		
		m_BoldCenteredFmT = (JCTextStyle)m_BoldFmT.clone();
		m_BoldCenteredFmT.setAlignment(4);
		m_BoldCenteredFmT.makeImmutable();
		
		m_RightFmT = (JCTextStyle)m_NormalFmT.clone();
		m_RightFmT.setAlignment(3);
		m_RightFmT.makeImmutable();

		m_GrayDS = (JCDrawStyle) JCDrawStyle.LINE.clone();
		m_GrayDS.setForegroundColor(Color.GRAY);
		
		// The note and disclaimer styles stay local to this call and only differ from the normal
		// style in size (9 and 6 points).
		JCTextStyle noteFmT = (JCTextStyle)m_NormalFmT.clone();
		noteFmT.setPointSize(9);
		JCTextStyle disclaimerFmT = (JCTextStyle)m_NormalFmT.clone();
		disclaimerFmT.setPointSize(6);
	
		f.setCurrentTextStyle(m_BoldFmT);

		int idx = getYearPastIdx();
		
		// The result set may be null; every later use checks for that, and it is closed on each
		// path that opened it.
		ContactQuery q = new ContactQuery(ContactQuery.MODE_LIST, m_UserCode, m_UserCode, Integer.toString(m_ClientId), -1, m_BranchId, false, false, m_pApp);
		ResultSetInterface rs = q.execute();
		FormRecord formInfoRow = null;
		
		// Takes the first non-null form record whose name is exactly "Insurance Information"; null
		// entries in the returned array are skipped.
		FormRecord formRows[] = m_pUP.getFormRecords(50, m_UserCode);
		for (int fIdx=0; fIdx < formRows.length; fIdx++)
		{
			if (formRows[fIdx] != null)
			{
				if ("Insurance Information".equals(formRows[fIdx].name))
				{
					formInfoRow = formRows[fIdx];
					break;
				}
			}
		}
		
		// Without the form definition nothing can be parsed, so the result set is closed and no
		// document is returned.
		if (formInfoRow == null)
		{
			if (rs != null)
			{
				rs.close();
			}
			return null;
		}
		
		String[] formCodes = new String[1];
		formCodes[0] = formInfoRow.code;
		// The custom fields of the form come first and the default layout fields are appended
		// after them, so findField reaches a custom field before a default one with a matching
		// name.
		insuranceFields = ContactUtils.getCustomFields(formCodes, false);
		insuranceFields.addAll(Arrays.asList(FormLayout.defaultFields()));
		
		int count = 0;
		if (rs != null)
		{
			while(rs.moveNext())
			{
				ContactRecordLoader cInfo = new ContactRecordLoader(m_pApp);
				// A contact that fails to load is skipped without starting a page, and the page
				// counter is not advanced.
				if (!cInfo.populate(rs, 0))
				{
					continue;
				}

				// The contact's stored custom values must parse and contain a "UVCFields1.0"
				// element; otherwise the contact is skipped.
				Element rootElem = ContactUtils.findElement(ContactUtils.parseXml(cInfo.contact.customFieldValues), "UVCFields1.0");
				if (rootElem == null)
				{
					// bad XML data
					continue;
				}

				NodeList formList = rootElem.getElementsByTagName("UVCFormSet");
				
				if (formList.getLength() == 0)
				{
					continue;
				}
				
				// Only the first UVCFormSet is used, even if the XML holds more than one.
				Element formSet = (Element)formList.item(0);

				ArrayList allRecords = new ArrayList();

				// Each FormRow holds its own XML fragment; a fragment that fails to parse is
				// logged and left out, so the other rows of that contact still print.
				ArrayList array = (ArrayList) FormLayout.parseRows(formInfoRow, formSet);
				for (FormRow fRow : (ArrayList<FormRow>)array)
				{
					Element elem = ContactUtils.findElement(ContactUtils.parseXml(fRow.xml), "UVCFields1.0");
					if (elem == null)
					{
						UVCLogger.log(UVCLogger.WARNING, "Failed to parse insurance row!");
						continue;
					}
					
					ArrayList fieldValues = new ArrayList(insuranceFields.size());
					
					// A fresh value list is built for each row from the definitions that
					// insuranceFields holds at this moment, copying name, hidden state and flags,
					// so applying the row's values below fills only the copies.
					for (CustomField fld : (ArrayList<CustomField>)insuranceFields)
					{
						CustomField value = new CustomField(fld.name, fld.hidden);
						value.flagList.addAll(fld.flagList);
						fieldValues.add(value);
					}
					
					ContactUtils.applyCustomFieldValues(fieldValues, elem);
					allRecords.add(fieldValues);
				}
										
				// A page break is inserted only before the second and later printed contacts, so
				// the first one starts on the page that is already open.
				if (count > 0)
				{
					f.newPage();
				}
				count++;
				
				// print company information at top
				printLogoHeader( f, idx, cInfo);
				
				JCPageTable advisorTable = buildAdvisorTable(f, idx, cInfo);
				if (advisorTable != null)
				{
					f.print(advisorTable);
				}

				f.newParagraph();

				// alreadyPrinted holds the insured names handled within the current section type,
				// and totals accumulates the summary amounts for that section.
				ArrayList alreadyPrinted = new ArrayList();
				DecimalTotals totals = new DecimalTotals();
				// summary types 0 and 1 first, then detail types 10 to 13
				int summaryType = 0;
				while (true)
				{
					String insuredName = null;
					ArrayList printableRecords = new ArrayList();
					// Each pass picks the first insured name not yet handled among the records
					// that fit the current type and gathers every record with that name. For
					// example, with life records for A, B, A the first pass collects both A
					// records, the second collects B, and the third finds nothing, which ends the
					// type.
					for (Iterator iterator = allRecords.iterator(); iterator.hasNext();)
					{
						// The current record is assigned to insuranceFields here because
						// getPlanCategory, getPlanType and getInsuredName all read that field.
						insuranceFields = (ArrayList) iterator.next();
						
						// filter by type first
						if( summaryType == 0 || summaryType == 10)
						{
							if( !"Life Insurance".equals(getPlanCategory()))
							{
								continue;
							}
						}
						else if( summaryType == 1 || summaryType >= 11)
						{
							if( !"Living Benefits".equals(getPlanCategory()))
							{
								continue;
							}
						}
						
						if( summaryType == 11)
						{
							if( !"Critical Illness".equals(getPlanType()))
							{
								continue;
							}
						}				
						if( summaryType == 12)
						{
							if( !"Long Term Disability".equals(getPlanType()))
							{
								continue;
							}
						}
						
						// Type 13 takes the living benefit records that are neither critical
						// illness nor long term disability, so each living benefit record appears
						// in exactly one of the detail types 11 to 13.
						if( summaryType == 13)
						{
							if( "Critical Illness".equals(getPlanType()) || "Long Term Disability".equals(getPlanType()))
							{
								continue;
							}
						}
						
						String name = getInsuredName();
						// The first new name found becomes this pass's insured name and is marked
						// as handled at once, so later passes skip it; names already handled are
						// skipped before one is chosen.
						if( insuredName == null)
						{
							if( alreadyPrinted.contains(name))
							{
								continue;
							}
							insuredName = name;
							alreadyPrinted.add(insuredName);
						}
						else if( !insuredName.equals(name))
						{
							continue;
						}
						
						printableRecords.add(insuranceFields);
					}
					
					// No new name was found, so the current type is finished: the totals row is
					// printed for summary types, and the state is reset before moving on.
					if( insuredName == null) // done
					{								
						if( summaryType < 10)
						{
							// The totals row is printed only when at least one of the two sums is
							// non-zero; for example, a section with no cash values but one death
							// benefit still gets a row.
							if( !totals.amount.equals(BigDecimal.ZERO) || !totals.total.equals(BigDecimal.ZERO))
							{
								double[] cellWidths = { m_ColumnWidths[0], m_ColumnWidths[1], m_ColumnWidths[2] };

								JCPageTable totalTable = new JCPageTable(document, JCUnit.doublesToMeasures(JCUnit.INCHES, cellWidths));

								totalTable.setAllBorders(JCDrawStyle.BLANK);
								totalTable.setBottomBorder(JCDrawStyle.LINE_1POINT);
								setupTable(totalTable, f.getCurrentFrame(), f.getCurrentTextStyle());
								
								try
								{
									JCFrame cFrame = totalTable.getCellFrame(0, 0);
									// Type 0 gets the life label and type 1 the living benefits
									// label, since this branch only runs for types below 10.
									cFrame.print(m_BoldFmT, summaryType == 0 ? "Total Life Insurance" : "Total Living Benefits");
									
									cFrame = totalTable.getCellFrame(0, 1);
									cFrame.print(m_BoldRightFmT, m_CurrencyNF.format(totals.amount));
									cFrame = totalTable.getCellFrame(0, 2);
									cFrame.print(m_BoldRightFmT, m_CurrencyNF.format(totals.total));

									f.print(totalTable);
								}
								catch (Throwable t)
								{
									UVCLogger.logException(t, null, true);
								}
							}
						}
						// Totals and handled names are reset for each type, so the same insured
						// person can appear once in every section.
						totals = new DecimalTotals();
						alreadyPrinted.clear();
					
						summaryType++;
						
						f.newParagraph();
													
						// After type 1 the counter would be 2; it jumps to 10 so the detail
						// sections follow the summaries directly.
						if( summaryType == 2)
						{
							// hop to detail level now
							summaryType = 10;
							continue;
						}
						if( summaryType > 13)
						{
							break;
						}
						
						continue;
					}

					{								
						// A one-column wrapper table per insured person: its header rows carry the
						// section heading (only for the first person in a type) and the name
						// banner, and its body cell receives the summary or the policy tables.
						JCPageTable innerTable = new JCPageTable(document, 1);
						innerTable.setAllBorders(JCDrawStyle.BLANK);
						JCPageTable innerHdrTable = innerTable.createHeaders();
						setupTable(innerTable, f.getCurrentFrame(), f.getCurrentTextStyle());
						JCFrame nameFrame = null;
						int policyCell = 0;
						
						try
						{
							JCFrame cFrame;
							// heading
							if( alreadyPrinted.size() == 1) // first record
							{
								// policyCell counts header rows here: the heading takes row 0 when
								// present and the name banner takes the next row.
								cFrame = innerHdrTable.getCellFrame(policyCell++, 0);
								switch( summaryType)
								{
								default:
									cFrame.print(m_BoldFmT, "Living Benefits");
									break;
								case 0:
									cFrame.print(m_BoldFmT, "Life Insurance");
									break;
								case 10:
									f.newParagraph();
									cFrame.print(m_BoldFmT, "Life Insurance Details");
									break;
								case 12:
									f.newParagraph();
									cFrame.print(m_BoldFmT, "Disability Insurance Details");
									break;
								case 11:
									f.newParagraph();
									cFrame.print(m_BoldFmT, "Critical Illness Insurance Details");
									break;
								case 13:
									cFrame.print(m_BoldFmT, "Living Benefits Insurance Details");
									break;
								}
							}
							
							nameFrame = innerHdrTable.getCellFrame(policyCell++, 0);
							// Summary banners get a coloured fill with margins and white bold
							// text; detail banners are plain small bold text.
							if( summaryType < 10)
							{
								nameFrame.setMargins(new JCUnit.Margins(JCUnit.POINTS, 2, 2, 2, 2));
								nameFrame.setColor(m_HeaderColor);
							}
							nameFrame.print(summaryType < 10 ? m_WhiteBoldFmT : m_BoldSmallFmT, insuredName);
							
							cFrame = innerTable.getCellFrame(0, 0);
							
							// Type 0 prints the life summary, type 1 the disability summary, type
							// 10 the life policy details, and types 11 to 13 all use the
							// disability policy layout.
							switch (summaryType)
							{
							case 0:
								printLifeSummary(cFrame, idx, cInfo, printableRecords, totals);
								break;
							case 1:
								printDisabilitySummary(cFrame, idx, cInfo, printableRecords, totals);
								break;
							case 10:
								printLifePolicies(innerTable, 0, idx, cInfo, printableRecords);
								break;
							default:
								printDisabilityPolicies(innerTable, 0, idx, cInfo, printableRecords);
								break;
							}

							f.print(innerTable);
						}
						catch (Throwable t2)
						{
							UVCLogger.logException(t2, null, true);
						}
					}
				}

				// The notes line and the disclaimer are printed after each contact's sections, and
				// only when their text is not empty.
				if(m_NotesTF.getText().length() > 0)
				{
					f.setCurrentTextStyle(noteFmT);
					f.newLine();
					f.print("Notes: " + m_NotesTF.getText());
					f.newLine();
				}
				if( m_DisclaimerTA.getText().length() > 0)
				{
					f.newParagraph();
					f.setCurrentTextStyle(disclaimerFmT);
					printParagraph(f, m_DisclaimerTA.getText(), false);
				}
			}
			// Reached only when the result set was non-null, after all contacts have been printed.
			rs.close();
		}
		
		return document;
	}
	
	/**
	 * Linear search of the record currently held in insuranceFields; a field matches when the code
	 * ends with its name, and the first match in list order wins, so custom fields are found
	 * before the default fields appended after them.
	 */
	private CustomField findField(String fieldCode)
	{
		for (Iterator iterator = insuranceFields.iterator(); iterator.hasNext();)
		{
			CustomField fld = (CustomField) iterator.next();
			if( fieldCode.endsWith(fld.name))
			{
				return fld;
			}
		}
		
		return null;
	}
	
	/**
	 * With blankNull true both a missing field and a null display value become "", which lets
	 * callers concatenate and measure length without null checks; with false the caller gets null
	 * and can choose its own placeholder.
	 */
	private String getFieldValue(String fieldCode, boolean blankNull)
	{
		CustomField field = findField(fieldCode);
		if (field == null)
		{
			return blankNull ? "" : null;
		}
		
		String v = field.displayValue();
		return blankNull && v == null ? "" : v;
	}
	
	/**
	 * The field value is read as an int bit set (0 is given as the fallback argument) and tested
	 * against the mask of the flag whose label matches, ignoring case. For example, a value of 5
	 * gives "Yes" for a flag with mask 4 (5 & 4 = 4) and "No" for mask 2; a missing field or an
	 * unknown label gives "No".
	 */
	private String getFlagValue(String fieldCode, String flagLabel)
	{
		CustomField field = findField(fieldCode);
		if (field == null)
		{
			// field may not exist
			return "No";
		}

		int value = NumberUtils.parseInt(field.getValue(), 0);
		for (Iterator iterator2 = field.flagList.iterator(); iterator2.hasNext();)
		{
			FieldFlag flag = (FieldFlag) iterator2.next();
			if (flag.label.equalsIgnoreCase(flagLabel))
			{
				return ((value & flag.mask) > 0) ? "Yes" : "No";
			}
		}
		return "No";
	}

	private String getBlankLine()
	{
		return ""; 
	}
		
	/**
	 * Returns an empty string, so the print after the advisor text adds nothing to that cell.
	 */
	private String getAdvisorExtraLine()
	{
		return "";

	}
		
	private String getPlanCategory()
	{
		return getFieldValue("C3-55-132", true);
	}
	
	private String getInsuredName()
	{
		return getFieldValue("C1-55-7", true);
	}

	private String getInsuredFirstName()
	{
		return getFieldValue("C3-55-126", true);
	}

	private String getInsuredLastName()
	{
		return getFieldValue("C3-55-127", true);
	}

	private String getPlanType()
	{
		return getFieldValue("C3-55-130", true);
	}
	
	/**
	 * The missing case becomes "N/A", which printLifeSummary tests for to fall back to the cash
	 * value date; an empty display value is not null and is returned unchanged.
	 */
	private String getFundValueDate()
	{
		String ret = getFieldValue("C1-55-35", false);
		if (ret == null)
		{
			ret = "N/A";
		}
		return ret;
	}	
	/**
	 * The amount getters return zero when the field is missing or blank; any other text goes to
	 * the BigDecimal constructor, which throws NumberFormatException for non-numeric text, and the
	 * printing methods catch and log it.
	 */
	private BigDecimal getFundValue()
	{
		CustomField rec = findField("C1-55-34");
		if (rec == null || rec.getValue() == null || rec.getValue().trim().length() == 0)
		{
			return BigDecimal.ZERO;
		}
		return new BigDecimal(rec.getValue());
	}
	private BigDecimal getDeathBenefit()
	{
		CustomField rec = findField("C1-55-27");
		if (rec == null || rec.getValue() == null || rec.getValue().trim().length() == 0)
		{
			return BigDecimal.ZERO;
		}
		return new BigDecimal(rec.getValue());
	}
	private String getCashValueDate()
	{
		String ret = getFieldValue("C1-55-37", false);
		if (ret == null)
		{
			ret = "N/A";
		}
		
		return ret;
	}	
	private BigDecimal getCashValue()
	{
		CustomField rec = findField("C1-55-36");
		if (rec == null || rec.getValue() == null || rec.getValue().trim().length() == 0)
		{
			return BigDecimal.ZERO;
		}
		return new BigDecimal(rec.getValue());
	}
	private BigDecimal getLoanAmount()
	{
		CustomField rec = findField("C1-55-41");
		if (rec == null || rec.getValue() == null || rec.getValue().trim().length() == 0)
		{
			return BigDecimal.ZERO;
		}
		return new BigDecimal(rec.getValue());
	}
	
	/**
	 * Returns the benefit amount only when the stored benefit type parses to the requested number.
	 * For example, a record whose type is "1" contributes to the lump sum column (type 1) and adds
	 * zero to the monthly column (type 0).
	 */
	private BigDecimal getBenefitForType(int type)
	{
		CustomField rec = findField("C2-55-59");
		if (rec == null)
		{
			return BigDecimal.ZERO;
		}
		if( NumberUtils.parseInt(rec.getValue(), 0) != type)
		{
			return BigDecimal.ZERO;
		}
		
		CustomField rec2 = findField("C1-55-27");
		if (rec2 == null || rec2.getValue() == null || rec2.getValue().trim().length() == 0)
		{
			return BigDecimal.ZERO;
		}
		return new BigDecimal(rec2.getValue());
	}
	
	private String getBeneficiary(boolean second)
	{
		return getFieldValue(second ? "C1-55-9" : "C1-55-8", true);
	}
	
	private String getPurposeCode()
	{
		return getFieldValue("C3-55-129", true);
	}
	
	private String getProductName()
	{
		return getFieldValue("C1-55-23", true);
	}
	
	private String getPurpose()
	{
		return getFieldValue("C3-55-117", true);
	}
	
	private String getDeathBenefitOption()
	{
		return getFieldValue("C1-55-25", true);
	}
	
	private String getCoverageType()
	{
		return getFieldValue("C3-55-118", true);
	}
	
	private String getCoi()
	{
		return getFieldValue("C1-55-14", true);
	}
	
	private String getIssueDate()
	{
		return getFieldValue("C1-55-12", true);
	}
	
	private String getFinalConversionDate()
	{
		return getFieldValue("C1-55-21", true);
	}

	private String getPremium()
	{
		return getFieldValue("C1-55-17", true);
	}
	
	private String getPremiumFrequency()
	{
		return getFieldValue("C1-55-18", true);
	}
	
	private String getConvertibleFlag()
	{
		return getFlagValue("C3-55-100", "Convertible");
	}
	
	private String getRenewableFlag()
	{
		return getFlagValue("C3-55-100", "Renewable");
	}
	
	private String getAssignedFlag()
	{
		return getFlagValue("C3-55-100", "Assigned");
	}
	
	private String getWaiverOfPremiumFlag()
	{
		return getFlagValue("C3-55-100", "Waiver of Premium");
	}

	private String getParFlag()
	{
		return getFlagValue("C3-55-100", "PAR");
	}
	
	private String getExpiryDate()
	{
		return getFieldValue("C3-55-92", true);
	}
	
	private String getRated()
	{
		return getFieldValue("C3-55-98", true);
	}
	
	private String getComment()
	{
		return getFieldValue("C1-55-29", true);
	}
	
	/**
	 * idx selects one of five rider slots, 0 to 4; any other index throws
	 * ArrayIndexOutOfBoundsException. Life policies and other policies read rider names from
	 * different code sets, while amounts and expiry dates share one set.
	 */
	private String getRiderName(int idx, boolean lifePolicy)
	{
		String fldCode1[] = { "C3-55-93", "C3-55-94", "C3-55-95", "C3-55-96", "C3-55-97" };
		String fldCode2[] = { "C2-55-78", "C2-55-81", "C2-55-84", "C2-55-87", "C2-55-90" };
		return getFieldValue(lifePolicy ? fldCode1[idx] : fldCode2[idx], true);
	}

	private String getRiderAmount(int idx)
	{
		String fldCode[] = { "C2-55-79", "C2-55-82", "C2-55-85", "C2-55-88", "C2-55-91" };
		return getFieldValue(fldCode[idx], true);
	}

	private String getRiderExpiry(int idx)
	{
		String fldCode[] = { "C2-55-80", "C2-55-83", "C2-55-86", "C2-55-89", "C2-55-92" };
		return getFieldValue(fldCode[idx], true);		
	}
	
	private String getDefinitionOfDisability() 
	{
		return getFieldValue("C2-55-76", true);
	}
	
	private String getCancellable()
	{
		return getFieldValue("C4-55-93", true);
	}
	
	private String getClassification()
	{
		return getFieldValue("C2-55-77", true);
	}
	
	private String getIndexingRate()
	{
		return getFieldValue("C2-55-75", true);
	}
	
	private String getAccidentElimination()
	{
		return getFieldValue("C2-55-64", true);
	}
	
	private String getSicknessElimination()
	{
		return getFieldValue("C4-55-91", true);
	}
	
	private String getAccidentBenefitPeriod()
	{
		return getFieldValue("C2-55-65", true);
	}
	
	private String getSicknessBenefitPeriod()
	{
		return getFieldValue("C4-55-92", true);
	}
	
	private String getGpoAmount()
	{
		return getFieldValue("C2-55-71", true);
	}
	
	private String getGpoFrequency()
	{
		return getFieldValue("C2-55-72", true);
	}

	private String getBenefitType()
	{
		return getFieldValue("C2-55-59", true);
	}

	/**
	 * Prints a two-column band: the logo scaled to 64 points high on the left and the "Header
	 * Right Text" from the form on the right. Any failure while building the table is logged and
	 * the band is left out.
	 */
	private void printLogoHeader(JCFlow f, int idx, ContactRecordLoader cInfo)
	{		
		// The widths are passed in inches, so the band is 10 inches wide across its two columns.
		double[] colPercents = new double[] { 8, 2 };

		JCPageTable innerTable = new JCPageTable(document, JCUnit.doublesToMeasures(JCUnit.INCHES, colPercents));
		innerTable.setDefaultTopMargin(new JCUnit.Measure(JCUnit.POINTS, 0));
		innerTable.setAllBorders(JCDrawStyle.BLANK);
		setupTable(innerTable, f.getCurrentFrame(), f.getCurrentTextStyle());

		ImageIcon logoImage = null;		
		
		// The logo is looked up by the record id stored in the user preferences; the image bytes
		// come from column 3 of the first row, and if reading them fails the error is logged and
		// the header prints without a logo.
		BlobAttachmentQuery bdQ = new BlobAttachmentQuery( 0, 1, 45, Integer.toString(m_pUP.nLogoRecordId), m_loginSlot.getUserIDCode(), m_pApp);
		ResultSetInterface irs = bdQ.execute();
		if( irs != null)
		{
	        if (irs.moveNext())
	        {
	            try
	            {
	            	irs.getShort(2);
					byte[] blobData = irs.getBlob(3);
					logoImage = new ImageIcon(blobData);
				}
	    		catch( Throwable t)
	    		{
	    			UVCLogger.logException(t, "PROCTYPE_SelectBlobAttachment: " + t, false);
	    		}
	        }
	        // Closed whether or not a row was found.
	        irs.close();
		}
		
		try
		{
			int cell = 0;		
			JCFrame cFrame;
			
			cFrame = innerTable.getCellFrame(0, cell++);
			{
				JCTextStyle ts = (JCTextStyle)m_BoldFmT.clone();
				ts.setPointSize(20);
				ts.setColor(new Color( 0, 64, 128));
				if( logoImage != null)
				{
					// The width keeps the image's aspect ratio at a fixed 64-point height, using
					// integer division. For example, a 200 by 100 image becomes 128 by 64 points.
					int width = (64 * logoImage.getIconWidth()) / logoImage.getIconHeight();
					cFrame.embedIcon(m_NormalFmT, logoImage, new JCUnit.Dimension(JCUnit.POINTS, width, 64));
				}				
			}
			JCTextStyle ts = (JCTextStyle)m_BoldFmT.clone();
			ts.setColor(Color.darkGray);
			ts.setFontStyle(Font.PLAIN);
			ts.setPointSize(24);
			ts.setAlignment(3);
			
			cFrame = innerTable.getCellFrame(0, cell++);
			cFrame.newLine(m_RightFmT);
			printText( cFrame, m_RightFmT, m_HeaderRightTA.getText());

			f.print(innerTable);
			f.newParagraph();
		}
		catch (Throwable t1)
		{
			UVCLogger.logException(t1, null, true);
		}
	}
	
	/**
	 * Returns a two-column table: "Your Advisor:" on top right, the contact's name and its other
	 * address on the left, the advisor text from the form on the right, and the statement date
	 * below. Returns null on any failure, and the caller then prints nothing for this block.
	 */
	private JCPageTable buildAdvisorTable(JCFlow f, int idx, ContactRecordLoader cInfo)
	{
		try
		{
			JCPageTable pageTable = new JCPageTable(document, 2);
	
			pageTable.setDefaultTopMargin(new JCUnit.Measure(JCUnit.POINTS, 0));
			pageTable.setAllBorders(JCDrawStyle.BLANK);
			setupTable(pageTable, f.getCurrentFrame(), f.getCurrentTextStyle());
			
			JCFrame cFrame = pageTable.getCellFrame(0, 1);
			cFrame.print(m_BoldSmallFmT, "Your Advisor:");
			
			cFrame = pageTable.getCellFrame(1, 0);
			cFrame.print(m_NormalFmT, cInfo.contact.firstName + ' ' + cInfo.contact.lastName);
			cFrame.newLine(m_NormalFmT);
			cFrame.print(m_NormalFmT, cInfo.otherAddress.street);
			cFrame.newLine(m_NormalFmT);
			// Printed as "city, province postal code" on one line.
			cFrame.print(m_NormalFmT, cInfo.otherAddress.city + ", " + cInfo.otherAddress.getProvince() + " " + cInfo.otherAddress.postalCode);
			cFrame.newLine(m_NormalFmT);
			
			cFrame = pageTable.getCellFrame(1, 1);
			printText( cFrame, m_NormalFmT, m_AdvisorWithAddressTA.getText());
			cFrame.print(m_NormalFmT, getAdvisorExtraLine());

			cFrame = pageTable.getCellFrame(2, 0);
			cFrame.newLine(m_NormalFmT);
			// Uses the date read from the picker at the start of prepareDocument, in the medium
			// date format of LocaleUtils.
			cFrame.print(m_NormalFmT, "Date: " + LocaleUtils.getDateFormat(DateFormat.MEDIUM).format(m_StatementDate.getTime()));
			
			return pageTable;

		}
		catch (Throwable t1)
		{
			UVCLogger.logException(t1, null, true);
		}
		return null;
	}
	
	/**
	 * Prints one row per life record of a single insured person, with the death benefit and cash
	 * value, and then a total row for that person; both sums are also added to the section totals
	 * the caller passes in.
	 */
	private void printLifeSummary(JCFrame frame, int yearPastIdx, ContactRecordLoader cInfo, ArrayList myRecords, DecimalTotals totals)
	{
		JCPageTable innerTable = new JCPageTable(document, JCUnit.doublesToMeasures(JCUnit.INCHES, m_ColumnWidths));

		innerTable.setAllBorders(JCDrawStyle.BLANK);
		innerTable.setHeaderBorder(m_GrayDS);
		innerTable.setDefaultLeftMargin(new JCUnit.Measure( JCUnit.POINTS, 0));
		innerTable.setDefaultRightMargin(new JCUnit.Measure( JCUnit.POINTS, 0));	

		JCPageTable innerHdrTable = innerTable.createHeaders();			
		setupTable(innerTable, frame, m_NormalFmT);
		JCFrame cFrame;
		
		try
		{
			int cell = 0;		
			
			cFrame = innerHdrTable.getCellFrame(0, cell++);
			cFrame.print(m_BoldFmT, "Owner");
			
			cFrame = innerHdrTable.getCellFrame(0, cell++);
			cFrame.print(m_BoldRightFmT, "Net Death Benefit");
			
			cFrame = innerHdrTable.getCellFrame(0, cell++);
			cFrame.print(m_BoldRightFmT, "Net Cash Value");
			
			int innerRow = 0;
			BigDecimal amount = BigDecimal.ZERO;
			BigDecimal total = BigDecimal.ZERO;
			
			for (Iterator iterator = myRecords.iterator(); iterator.hasNext();)
			{
				// The current record is assigned to insuranceFields before each row because the
				// getters below read it.
				insuranceFields = (ArrayList) iterator.next();
				
				cell = 0;
				cFrame = innerTable.getCellFrame(innerRow, cell++);
				cFrame.print(m_BoldSmallFmT, getInsuredFirstName() + ' ' + getInsuredLastName());
				cFrame.newLine(m_NormalFmT);
				cFrame.print(m_NormalFmT, getPlanType());
				cFrame.newLine(m_NormalFmT);
				cFrame.print(m_NormalFmT, cInfo.contact.firstName + ' ' + cInfo.contact.lastName);
				cFrame.newLine(m_NormalFmT);
				String dtStr = getFundValueDate();
				// When the fund value date is missing, the cash value date is shown instead; if
				// both are missing the text reads "Values as of N/A".
				if( "N/A".equals(dtStr)) // try cash value
				{
					dtStr = getCashValueDate();
				}
				cFrame.print(m_NormalFmT, "Values as of " + dtStr);
					
				BigDecimal dValue = getDeathBenefit();
				amount = amount.add(dValue); 
				cFrame = innerTable.getCellFrame(innerRow, cell++);
				cFrame.print(m_RightFmT, NumberFormat.getCurrencyInstance().format(dValue));
				
				BigDecimal cValue = getCashValue();
				// A cash value that is zero leaves the third cell empty and adds nothing to the
				// person's total.
				if( !cValue.equals(BigDecimal.ZERO))
				{
					total = total.add(cValue);
					cFrame = innerTable.getCellFrame(innerRow, cell++);
					cFrame.print(m_RightFmT, m_CurrencyNF.format(cValue));
				}
				innerRow++;
			}
			
			cFrame = innerTable.getCellFrame(innerRow, 0);
			// After the loop insuranceFields still holds the last record, whose insured name is
			// the same for every record in this group.
			cFrame.print(m_BoldFmT, "Total " + getInsuredName());
			
			cFrame = innerTable.getCellFrame(innerRow, 1);
			cFrame.print(m_BoldRightFmT, m_CurrencyNF.format(amount));
			
			// The cash total cell is printed only for a positive sum, so a person with no cash
			// values shows only the death benefit total.
			if( total.compareTo(BigDecimal.ZERO) > 0)
			{
				cFrame = innerTable.getCellFrame(innerRow, 2);
				cFrame.print(m_BoldRightFmT, m_CurrencyNF.format(total));
			}
			frame.print(innerTable);
			// The section totals are updated only after the table has printed; if anything before
			// this throws, the person's amounts are left out of the section totals.
			totals.amount = totals.amount.add(amount);
			totals.total = totals.total.add(total);
		}
		catch (Exception e)
		{
			UVCLogger.logException(e, null, true);
		}
	}

	/**
	 * Same layout as the life summary, but the two amount columns show the benefit amount split by
	 * benefit type: type 0 goes to the monthly column and type 1 to the lump sum column.
	 */
	private void printDisabilitySummary(JCFrame frame, int yearPastIdx, ContactRecordLoader cInfo, ArrayList myRecords, DecimalTotals totals)
	{
		JCPageTable innerTable = new JCPageTable(document, JCUnit.doublesToMeasures(JCUnit.INCHES, m_ColumnWidths));

		innerTable.setAllBorders(JCDrawStyle.BLANK);
		innerTable.setHeaderBorder(m_GrayDS);
		innerTable.setDefaultLeftMargin(new JCUnit.Measure( JCUnit.POINTS, 0));
		innerTable.setDefaultRightMargin(new JCUnit.Measure( JCUnit.POINTS, 0));	

		JCPageTable innerHdrTable = innerTable.createHeaders();			
		setupTable(innerTable, frame, m_NormalFmT);
		JCFrame cFrame;
		
		try
		{
			int cell = 0;		
			
			cFrame = innerHdrTable.getCellFrame(0, cell++);
			cFrame.print(m_BoldFmT, "Owner");
			
			cFrame = innerHdrTable.getCellFrame(0, cell++);
			cFrame.print(m_BoldRightFmT, "Monthly Benefit");
			
			cFrame = innerHdrTable.getCellFrame(0, cell++);
			cFrame.print(m_BoldRightFmT, "Lump Sum Benefit");
			
			int innerRow = 0;
			BigDecimal amount = BigDecimal.ZERO;
			BigDecimal total = BigDecimal.ZERO;
			
			for (Iterator iterator = myRecords.iterator(); iterator.hasNext();)
			{
				insuranceFields = (ArrayList) iterator.next();
				
				cell = 0;
				cFrame = innerTable.getCellFrame(innerRow, cell++);
				cFrame.print(m_BoldSmallFmT, getInsuredFirstName() + ' ' + getInsuredLastName());
				cFrame.newLine(m_NormalFmT);
				cFrame.print(m_NormalFmT, getPlanType());
				cFrame.newLine(m_NormalFmT);
				cFrame.print(m_NormalFmT, cInfo.contact.firstName + ' ' + cInfo.contact.lastName);
					
				BigDecimal dValue = getBenefitForType(0);
				amount = amount.add(dValue); 
				cFrame = innerTable.getCellFrame(innerRow, cell++);
				cFrame.print(m_RightFmT, NumberFormat.getCurrencyInstance().format(dValue));
				
				BigDecimal cValue = getBenefitForType(1);
				if( !cValue.equals(BigDecimal.ZERO))
				{
					total = total.add(cValue);
					cFrame = innerTable.getCellFrame(innerRow, cell++);
					cFrame.print(m_RightFmT, m_CurrencyNF.format(cValue));
				}
				innerRow++;
			}
			
			cFrame = innerTable.getCellFrame(innerRow, 0);
			cFrame.print(m_BoldFmT, "Total " + getInsuredName());
			
			cFrame = innerTable.getCellFrame(innerRow, 1);
			cFrame.print(m_BoldRightFmT, m_CurrencyNF.format(amount));
			
			if( total.compareTo(BigDecimal.ZERO) > 0)
			{
				cFrame = innerTable.getCellFrame(innerRow, 2);
				cFrame.print(m_BoldRightFmT, m_CurrencyNF.format(total));
			}

			frame.print(innerTable);
			totals.amount = totals.amount.add(amount);
			totals.total = totals.total.add(total);
		}
		catch (Exception e)
		{
			UVCLogger.logException(e, null, true);
		}
	}
	
	/**
	 * For each record, prints five consecutive rows into the wrapper table: the three-column
	 * policy block, the eight flag and term cells, the comment, the benefit and cash value block,
	 * and the rider table.
	 */
	private void printLifePolicies(JCPageTable innerTable, int innerRow, int yearPastIdx, ContactRecordLoader cInfo, ArrayList myRecords)
	{
		JCPageTable innerTable2, innerTable3, innerTable4, innerTable5;
		JCFrame cFrame;

		try
		{
			for (Iterator iterator = myRecords.iterator(); iterator.hasNext();)
			{
				insuranceFields = (ArrayList) iterator.next();
				
				// This frame only serves as the parent for setting up the policy block table; the
				// same row is filled with the finished table further down.
				cFrame = innerTable.getCellFrame(innerRow, 0);
				{
					innerTable2 = new JCPageTable(document, 3);
					innerTable2.setAllBorders(JCDrawStyle.BLANK);
					innerTable2.setDefaultLeftMargin(new JCUnit.Measure(JCUnit.POINTS, 0));
					innerTable2.setDefaultRightMargin(new JCUnit.Measure(JCUnit.POINTS, 0));
					
					JCPageTable innerHdrTable2 = innerTable2.createHeaders();			
					setupTable(innerTable2, cFrame, m_NormalFmT);
					
					// The name banner spans all three columns of the policy block.
					innerHdrTable2.spanCells(0, 0, 1, 3);
					cFrame = innerHdrTable2.getCellFrame(0, 0);
					cFrame.setColor(m_HeaderColor);
					cFrame.setMargins(new JCUnit.Margins(JCUnit.POINTS, 2, 2, 2, 2));
					cFrame.print(m_WhiteBoldFmT, getInsuredFirstName() + ' ' + getInsuredLastName());
				}

				int policyRow = 0;
				int policyCell = 0;
				
				cFrame = innerTable2.getCellFrame(policyRow, policyCell++);
				cFrame.print(m_BoldSmallFmT, "Insured");
				cFrame.newLine(m_NormalFmT);
				cFrame.print(m_NormalFmT, getInsuredName());
				
				cFrame = innerTable2.getCellFrame(policyRow, policyCell++);
				cFrame.print(m_BoldSmallFmT, "Owner(s)");
				cFrame.newLine(m_NormalFmT);
				cFrame.print(m_NormalFmT, cInfo.contact.firstName + ' ' + cInfo.contact.lastName);

				cFrame = innerTable2.getCellFrame(policyRow, policyCell++);
				cFrame.print(m_BoldSmallFmT, "Beneficiary");
				cFrame.newLine(m_NormalFmT);
				cFrame.print(m_NormalFmT, getBeneficiary(false));
				String bename2 = getBeneficiary(true);
				// The second beneficiary is printed on its own line only when it is not empty.
				if( bename2.length() > 0)
				{
					cFrame.newLine(m_NormalFmT);
					cFrame.print(m_NormalFmT, bename2);
				}
				
				policyRow++;
				policyCell = 0;
				
				cFrame = innerTable2.getCellFrame(policyRow, policyCell++);
				cFrame.print(m_BoldSmallFmT, "Plan Type");
				cFrame.newLine(m_NormalFmT);
				cFrame.print(m_NormalFmT, getPlanType());
				
				cFrame = innerTable2.getCellFrame(policyRow, policyCell++);
				cFrame.print(m_BoldSmallFmT, "Product Name");
				cFrame.newLine(m_NormalFmT);
				cFrame.print(m_NormalFmT, getPurposeCode());
				
				cFrame = innerTable2.getCellFrame(policyRow, policyCell++);
				cFrame.print(m_BoldSmallFmT, "Purpose");
				cFrame.newLine(m_NormalFmT);
				cFrame.print(m_NormalFmT, getProductName());
				
				policyRow++;
				policyCell = 0;
				
				cFrame = innerTable2.getCellFrame(policyRow, policyCell++);
				cFrame.print(m_BoldSmallFmT, "Death Benefit Option");
				cFrame.newLine(m_NormalFmT);
				cFrame.print(m_NormalFmT, getPurpose());
								
				cFrame = innerTable2.getCellFrame(policyRow, policyCell++);
				cFrame.print(m_BoldSmallFmT, "Coverage Type");
				cFrame.newLine(m_NormalFmT);
				cFrame.print(m_NormalFmT, getDeathBenefitOption());
				
				cFrame = innerTable2.getCellFrame(policyRow, policyCell++);
				cFrame.print(m_BoldSmallFmT, "COI");
				cFrame.newLine(m_NormalFmT);
				cFrame.print(m_NormalFmT, getCoverageType());
				
				policyRow++;
				policyCell = 0;
				
				cFrame = innerTable2.getCellFrame(policyRow, policyCell++);
				cFrame.print(m_BoldSmallFmT, "Issue Date/Final Conversion Date");
				cFrame.newLine(m_NormalFmT);
				cFrame.print(m_NormalFmT, getCoi() + " / " + getIssueDate());

				cFrame = innerTable2.getCellFrame(policyRow, policyCell++);
				cFrame.print(m_BoldSmallFmT, "Premium");
				cFrame.newLine(m_NormalFmT);
				cFrame.print(m_NormalFmT, getFinalConversionDate());

				cFrame = innerTable2.getCellFrame(policyRow, policyCell++);
				cFrame.print(m_BoldSmallFmT, "Frequency");
				cFrame.newLine(m_NormalFmT);
				cFrame.print(m_NormalFmT, getPremium());												
				
				// The outer row index moves on after each nested table, so the next table goes
				// into the next row.
				cFrame = innerTable.getCellFrame(innerRow++, 0);
				cFrame.print(innerTable2);
				{
					innerTable3 = new JCPageTable(document, 8);
					innerTable3.setAllBorders(JCDrawStyle.BLANK);
					innerTable3.setDefaultLeftMargin(new JCUnit.Measure(JCUnit.POINTS, 0));
					innerTable3.setDefaultRightMargin(new JCUnit.Measure(JCUnit.POINTS, 0));
					
					JCPageTable innerHdrTable3 = innerTable3.createHeaders();			
					setupTable(innerTable3, cFrame, m_NormalFmT);
					
					JCFrame hFrame;
									
					hFrame = innerHdrTable3.getCellFrame(0, 0);
					hFrame.print(m_BoldSmallFmT, "Convertible");
					
					hFrame = innerHdrTable3.getCellFrame(0, 1);
					hFrame.print(m_BoldSmallFmT, "Renewable");
					
					hFrame = innerHdrTable3.getCellFrame(0, 2);
					hFrame.print(m_BoldSmallFmT, "Expiry Date");
					
					hFrame = innerHdrTable3.getCellFrame(0, 3);
					hFrame.print(m_BoldSmallFmT, "Assigned");
					
					hFrame = innerHdrTable3.getCellFrame(0, 4);
					hFrame.print(m_BoldSmallFmT, "Rated");
					
					hFrame = innerHdrTable3.getCellFrame(0, 5);
					hFrame.print(m_BoldSmallFmT, "Exclusion");
					
					hFrame = innerHdrTable3.getCellFrame(0, 6);
					hFrame.print(m_BoldSmallFmT, "Waiver of Premium");
					
					hFrame = innerHdrTable3.getCellFrame(0, 7);
					hFrame.print(m_BoldSmallFmT, "PAR");
					
					hFrame = innerTable3.getCellFrame(0, 0);
					hFrame.print(m_NormalFmT, getConvertibleFlag());
					
					hFrame = innerTable3.getCellFrame(0, 1);
					hFrame.print(m_NormalFmT, getRenewableFlag());
					
					hFrame = innerTable3.getCellFrame(0, 2);
					hFrame.print(m_NormalFmT, getPremiumFrequency());
					
					hFrame = innerTable3.getCellFrame(0, 3);
					hFrame.print(m_NormalFmT, getAssignedFlag());
					
					hFrame = innerTable3.getCellFrame(0, 4);
					hFrame.print(m_NormalFmT, getExpiryDate());
					
					hFrame = innerTable3.getCellFrame(0, 5);
					hFrame.print(m_NormalFmT, getRated());
					
					hFrame = innerTable3.getCellFrame(0, 6);
					hFrame.print(m_NormalFmT, getWaiverOfPremiumFlag());
					
					hFrame = innerTable3.getCellFrame(0, 7);
					hFrame.print(m_NormalFmT, getParFlag());
					
					cFrame = innerTable.getCellFrame(innerRow++, 0);
					cFrame.print(innerTable3);
				}
				
				cFrame = innerTable.getCellFrame(innerRow++, 0);
				cFrame.print(m_BoldSmallFmT, "Comment");
				cFrame.newLine(m_NormalFmT);
				cFrame.print(m_NormalFmT, getComment());
				{
					// Column widths in inches; the third column stays empty and acts as a gap
					// between the benefit side (columns 0 and 1) and the value side (columns 3 and
					// 4). Row 1 is never filled and acts as a spacer.
					final double[] colWidths = new double[] { 2, 1, 2, 3, 2 };
					
					innerTable5 = new JCPageTable(document, JCUnit.doublesToMeasures(JCUnit.INCHES, colWidths));
					innerTable5.setAllBorders(JCDrawStyle.BLANK);
					innerTable5.setBottomBorder(JCDrawStyle.LINE);
					
					setupTable(innerTable5, cFrame, m_NormalFmT);
										
					JCFrame hFrame;
					
					hFrame = innerTable5.getCellFrame(0, 3);
					hFrame.print(m_BoldSmallFmT, "Fund Value (as of " + getFundValueDate() + ")");
					
					hFrame = innerTable5.getCellFrame(0, 4);
					hFrame.print(m_RightFmT, m_CurrencyNF.format(getFundValue()));

					final BigDecimal dBen = getDeathBenefit();
					final BigDecimal cValue = getCashValue();
					final BigDecimal lValue = getLoanAmount();
					
					hFrame = innerTable5.getCellFrame(2, 0);
					hFrame.print(m_BoldSmallFmT, "Death Benefit");
					
					hFrame = innerTable5.getCellFrame(2, 1);
					hFrame.print(m_RightFmT, m_CurrencyNF.format(dBen));

					hFrame = innerTable5.getCellFrame(2, 3);
					hFrame.print(m_BoldSmallFmT, "Cash Value (as of " + getCashValueDate() + ")");
					
					hFrame = innerTable5.getCellFrame(2, 4);
					hFrame.print(m_RightFmT, m_CurrencyNF.format(cValue));

					hFrame = innerTable5.getCellFrame(3, 0);
					hFrame.print(m_BoldSmallFmT, "(Loan)");
					
					hFrame = innerTable5.getCellFrame(3, 1);
					hFrame.print(m_RightFmT, m_CurrencyNF.format(lValue));

					hFrame = innerTable5.getCellFrame(3, 3);
					hFrame.print(m_BoldSmallFmT, "(Loan)");
					
					hFrame = innerTable5.getCellFrame(3, 4);
					hFrame.print(m_RightFmT, m_CurrencyNF.format(lValue));

					// total (death benefit - loan) (cash value - loan)
					
					hFrame = innerTable5.getCellFrame(4, 0);
					// Net figures subtract the loan from each side. For example, a 250,000 death
					// benefit with a 10,000 loan gives 240,000, and a 30,000 cash value gives
					// 20,000.
					hFrame.print(m_BoldSmallFmT, "Net Benefit");
					
					hFrame = innerTable5.getCellFrame(4, 1);
					hFrame.print(m_RightFmT, m_CurrencyNF.format(dBen.subtract(lValue)));

					hFrame = innerTable5.getCellFrame(4, 3);
					hFrame.print(m_BoldSmallFmT, "Net Cash Value");
					
					hFrame = innerTable5.getCellFrame(4, 4);
					hFrame.print(m_RightFmT, m_CurrencyNF.format(cValue.subtract(lValue)));
				

					cFrame = innerTable.getCellFrame(innerRow++, 0);
					cFrame.print(innerTable5);
				}
				// rider table
				{
					innerTable4 = new JCPageTable(document, 4);
					innerTable4.setDefaultTopMargin(new JCUnit.Measure(JCUnit.POINTS, 15));
					innerTable4.setAllBorders(JCDrawStyle.BLANK);
					innerTable4.setBottomBorder(JCDrawStyle.LINE_1POINT);
					
					JCPageTable innerHdrTable4 = innerTable4.createHeaders();			
					setupTable(innerTable4, cFrame, m_NormalFmT);
					
					JCFrame pFrame;
					
					// Header cells and the five rider rows are filled only when the first rider
					// slot has a name; the table itself is still placed, so a policy without
					// riders gets an empty rider table.
					String riderName = getRiderName(0,  true);
					if( riderName.length() > 0)
					{					
						pFrame = innerHdrTable4.getCellFrame(0, 0);
						pFrame.print(m_BoldFmT, "Rider");
						
						pFrame = innerHdrTable4.getCellFrame(0, 1);
						pFrame.print(m_BoldRightFmT, "Amount");
								
						pFrame = innerHdrTable4.getCellFrame(0, 2);
						pFrame.print(m_BoldRightFmT, "Expiry Date");
						
						int i = 0;
						// All five slots are printed once the first has a name, including empty
						// ones.
						while (i < 5) 
						{
							pFrame = innerTable4.getCellFrame(i, 0);
							riderName = getRiderName(i, true);
							pFrame.print(m_NormalFmT, riderName);
							
							pFrame = innerTable4.getCellFrame(i, 1);						
							pFrame.print(m_RightFmT, getRiderAmount(i));
							
							pFrame = innerTable4.getCellFrame(i, 2);
							pFrame.print(m_RightFmT, getRiderExpiry(i));
	
							++i;
						}
	
					}
					cFrame = innerTable.getCellFrame(innerRow++, 0);
					cFrame.print(innerTable4);
				}
			}		
		}
		catch (Exception e)
		{
			UVCLogger.logException(e, null, true);
		}
	}

	/**
	 * For each record, prints three consecutive rows into the wrapper table: the disability policy
	 * block, the comment, and the rider table.
	 */
	private void printDisabilityPolicies(JCPageTable innerTable, int innerRow, int yearPastIdx, ContactRecordLoader cInfo, ArrayList myRecords)
	{
		JCPageTable innerTable2, innerTable3;
		JCFrame cFrame;

		try
		{
			for (Iterator iterator = myRecords.iterator(); iterator.hasNext();)
			{
				insuranceFields = (ArrayList) iterator.next();
				
				cFrame = innerTable.getCellFrame(innerRow, 0);
				{
					innerTable2 = new JCPageTable(document, 3);
					innerTable2.setAllBorders(JCDrawStyle.BLANK);
					innerTable2.setDefaultLeftMargin(new JCUnit.Measure(JCUnit.POINTS, 0));
					innerTable2.setDefaultRightMargin(new JCUnit.Measure(JCUnit.POINTS, 0));
					
					JCPageTable innerHdrTable2 = innerTable2.createHeaders();			
					setupTable(innerTable2, cFrame, m_NormalFmT);
					
					innerHdrTable2.spanCells(0, 0, 1, 3);
					cFrame = innerHdrTable2.getCellFrame(0, 0);
					cFrame.setColor(m_HeaderColor);
					cFrame.setMargins(new JCUnit.Margins(JCUnit.POINTS, 2, 2, 2, 2));
					cFrame.print(m_WhiteBoldFmT, getInsuredFirstName() + ' ' + getInsuredLastName());
				}

				int policyRow = 0;
				int policyCell = 0;
				
				cFrame = innerTable2.getCellFrame(policyRow, policyCell++);
				cFrame.print(m_BoldSmallFmT, "Insured");
				cFrame.newLine(m_NormalFmT);
				cFrame.print(m_NormalFmT, getInsuredName());
				
				cFrame = innerTable2.getCellFrame(policyRow, policyCell++);
				cFrame.print(m_BoldSmallFmT, "Owner(s)");
				cFrame.newLine(m_NormalFmT);
				cFrame.print(m_NormalFmT, cInfo.contact.firstName + ' ' + cInfo.contact.lastName);

				cFrame = innerTable2.getCellFrame(policyRow, policyCell++);
				cFrame.print(m_BoldSmallFmT, "Beneficiary");
				cFrame.newLine(m_NormalFmT);
				cFrame.print(m_NormalFmT, getBeneficiary(false));
				String bename2 = getBeneficiary(true);
				if( bename2.length() > 0)
				{
					cFrame.newLine(m_NormalFmT);
					cFrame.print(m_NormalFmT, bename2);
				}
				
				policyRow++;
				policyCell = 0;
				
				cFrame = innerTable2.getCellFrame(policyRow, policyCell++);
				cFrame.print(m_BoldSmallFmT, "Plan Type");
				cFrame.newLine(m_NormalFmT);
				cFrame.print(m_NormalFmT, getPlanType());
				
				cFrame = innerTable2.getCellFrame(policyRow, policyCell++);
				cFrame.print(m_BoldSmallFmT, "Product Name");
				cFrame.newLine(m_NormalFmT);
				cFrame.print(m_NormalFmT, getPurposeCode());
				
				cFrame = innerTable2.getCellFrame(policyRow, policyCell++);
				cFrame.print(m_BoldSmallFmT, "Purpose");
				cFrame.newLine(m_NormalFmT);
				cFrame.print(m_NormalFmT, getProductName());

				policyRow++;
				policyCell = 0;
				
				cFrame = innerTable2.getCellFrame(policyRow, policyCell++);
				cFrame.print(m_BoldSmallFmT, "Definition of Disability");
				cFrame.newLine(m_NormalFmT);
				cFrame.print(m_NormalFmT, getDefinitionOfDisability());
				
				cFrame = innerTable2.getCellFrame(policyRow, policyCell++);
				cFrame.print(m_BoldSmallFmT, "Cancellable");
				cFrame.newLine(m_NormalFmT);
				cFrame.print(m_NormalFmT, getCancellable());
				
				cFrame = innerTable2.getCellFrame(policyRow, policyCell++);
				cFrame.print(m_BoldSmallFmT, "Classification");
				cFrame.newLine(m_NormalFmT);
				cFrame.print(m_NormalFmT, getClassification());
									
				policyRow++;
				policyCell = 0;
				
				cFrame = innerTable2.getCellFrame(policyRow, policyCell++);
				cFrame.print(m_BoldSmallFmT, "Benefit Amount");
				cFrame.newLine(m_NormalFmT);
				// The benefit amount shown here is read through getDeathBenefit, so it is the same
				// stored amount that getBenefitForType splits into the monthly and lump sum
				// columns.
				cFrame.print(m_NormalFmT, m_CurrencyNF.format(getDeathBenefit()));
				
				cFrame = innerTable2.getCellFrame(policyRow, policyCell++);
				cFrame.print(m_BoldSmallFmT, "Benefit Type");
				cFrame.newLine(m_NormalFmT);
				cFrame.print(m_NormalFmT, getBenefitType());
				
				cFrame = innerTable2.getCellFrame(policyRow, policyCell++);
				cFrame.print(m_BoldSmallFmT, "Rate of Indexing");
				cFrame.newLine(m_NormalFmT);
				cFrame.print(m_NormalFmT, getIndexingRate());

				policyRow++;
				
				// The accident and sickness sub-header leaves the first column empty so that the
				// labels printed in column 0 below line up under it.
				cFrame = innerTable2.getCellFrame(policyRow, 1);
				// Accident/Sickness stuff
				cFrame.setColor(Color.lightGray);
				cFrame.print(m_UnderlineFmT, "Accident");
				
				cFrame = innerTable2.getCellFrame(policyRow, 2);
				cFrame.setColor(Color.lightGray);
				cFrame.print(m_UnderlineFmT, "Sickness");
				policyRow++;
				
				cFrame = innerTable2.getCellFrame(policyRow, 0);
				cFrame.print(m_BoldSmallFmT, "Elimination Period");
				cFrame = innerTable2.getCellFrame(policyRow, 1);
				cFrame.print(m_NormalFmT, getAccidentElimination());
				cFrame = innerTable2.getCellFrame(policyRow, 2);
				cFrame.print(m_NormalFmT, getSicknessElimination());
				policyRow++;
				
				cFrame = innerTable2.getCellFrame(policyRow, 0);
				cFrame.print(m_BoldSmallFmT, "Benefit Period");
				cFrame = innerTable2.getCellFrame(policyRow, 1);
				cFrame.print(m_NormalFmT, getAccidentBenefitPeriod());
				cFrame = innerTable2.getCellFrame(policyRow, 2);
				cFrame.print(m_NormalFmT, getSicknessBenefitPeriod());
				policyRow++;
				// Advances twice, leaving one empty row before the issue date and premium row.
				policyRow++;
					

				cFrame = innerTable2.getCellFrame(policyRow, 0);
				cFrame.print(m_BoldSmallFmT, "Issue Date");
				cFrame.newLine(m_NormalFmT);
				cFrame.print(m_NormalFmT, getCoi());

				cFrame = innerTable2.getCellFrame(policyRow, 1);
				cFrame.print(m_BoldSmallFmT, "Premium");
				cFrame.newLine(m_NormalFmT);
				cFrame.print(m_NormalFmT, getFinalConversionDate());

				cFrame = innerTable2.getCellFrame(policyRow, 2);
				cFrame.print(m_BoldSmallFmT, "Frequency");
				cFrame.newLine(m_NormalFmT);
				cFrame.print(m_NormalFmT, getPremium());												
				
				policyRow++;

				cFrame = innerTable2.getCellFrame(policyRow, 0);
				cFrame.print(m_BoldSmallFmT, "GPO Amount");
				cFrame.newLine(m_NormalFmT);
				cFrame.print(m_NormalFmT, getGpoAmount());

				cFrame = innerTable2.getCellFrame(policyRow, 1);
				cFrame.print(m_BoldSmallFmT, "GPO Frequency");
				cFrame.newLine(m_NormalFmT);
				cFrame.print(m_NormalFmT, getGpoFrequency());
				policyRow++;

				cFrame = innerTable2.getCellFrame(policyRow, 0);
				cFrame.print(m_BoldSmallFmT, "Rated");
				cFrame.newLine(m_NormalFmT);
				cFrame.print(m_NormalFmT, getExpiryDate());
				
				cFrame = innerTable2.getCellFrame(policyRow, 1);
				cFrame.print(m_BoldSmallFmT, "Exclusion");
				cFrame.newLine(m_NormalFmT);
				cFrame.print(m_NormalFmT, getRated());
				
				cFrame = innerTable.getCellFrame(innerRow++, 0);
				cFrame.print(innerTable2);
				
				cFrame = innerTable.getCellFrame(innerRow++, 0);
				cFrame.print(m_BoldSmallFmT, "Comment");
				cFrame.newLine(m_NormalFmT);
				cFrame.print(m_NormalFmT, getComment());

				// rider table
				{
					innerTable3 = new JCPageTable(document, 4);
					innerTable3.setDefaultTopMargin(new JCUnit.Measure(JCUnit.POINTS, 15));
					innerTable3.setAllBorders(JCDrawStyle.BLANK);
					innerTable3.setBottomBorder(JCDrawStyle.LINE_1POINT);
					
					JCPageTable innerHdrTable3 = innerTable3.createHeaders();			
					setupTable(innerTable3, cFrame, m_NormalFmT);
					
					JCFrame pFrame;
					
					// The rider names come from the code set for policies that are not life
					// policies, while the amounts and expiry dates use the shared code set.
					String riderName = getRiderName(0, false);
					if( riderName.length() > 0)
					{					
						pFrame = innerHdrTable3.getCellFrame(0, 0);
						pFrame.print(m_BoldFmT, "Rider");
						
						pFrame = innerHdrTable3.getCellFrame(0, 1);
						pFrame.print(m_BoldRightFmT, "Amount");
								
						pFrame = innerHdrTable3.getCellFrame(0, 2);
						pFrame.print(m_BoldRightFmT, "Expiry Date");
						
						int i = 0;
						while (i < 5) 
						{
							pFrame = innerTable3.getCellFrame(i, 0);
							riderName = getRiderName(i, false);
							pFrame.print(m_NormalFmT, riderName);
							
							pFrame = innerTable3.getCellFrame(i, 1);						
							pFrame.print(m_RightFmT, getRiderAmount(i));
							
							pFrame = innerTable3.getCellFrame(i, 2);
							pFrame.print(m_RightFmT, getRiderExpiry(i));
	
							++i;
						}
	
					}
					cFrame = innerTable.getCellFrame(innerRow++, 0);
					cFrame.print(innerTable3);
				}
			}		
		}
		catch (Exception e)
		{
			UVCLogger.logException(e, null, true);
		}
	}
	
	/**
	 * Printing happens only when the dialog is confirmed; either way the method returns true.
	 */
	public boolean doOk(boolean isOk)
	{
		if( !isOk)
		{
			return true;
		}
		print();
		return true;
	}

	@Override
	protected void saveSettings()
	{
		// The base settings are saved first, then the four text fields are stored under the same
		// keys that initializeComponents reads; the notes field and the date are not saved.
		super.saveSettings();
		properties.setProperty(getPropertyPrefix() + '.' + "CompanyName", m_CompanyNameTF.getText());
		properties.setProperty(getPropertyPrefix() + '.' + "Address1", m_AdvisorWithAddressTA.getText());
		properties.setProperty(getPropertyPrefix() + '.' + "Disclaimer", m_DisclaimerTA.getText());
		properties.setProperty(getPropertyPrefix() + '.' + "HeaderRightText", m_HeaderRightTA.getText());
	}
	
	/**
	 * Static so the keys can be built without an instance; every saved and loaded key starts with
	 * this prefix and a dot.
	 */
	public static String getPropertyPrefix()
	{
		return "InsurancePrintPanel";
	}

	public String getTitle()
	{
		return "Client Statements\\Insurance Report";
	}
	
	@Override
	public void actionPerformed(ActionEvent e)
	{
		String cmd = e.getActionCommand();
	}
}

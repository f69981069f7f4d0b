// Stand-in for the host framework's com.uvc.ui.DatePicker (the host is not available).
package com.uvc.ui;

import com.uvc.utils.LocaleUtils;
import java.awt.Component;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import javax.swing.JFormattedTextField;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;

public class DatePicker extends JFormattedTextField {
    private boolean clearable;

    public DatePicker() {
        super(DateFormat.getDateInstance(DateFormat.SHORT));
        setColumns(10);
    }

    public void setClearable(boolean clearable) {
        this.clearable = clearable;
    }

    public void setDate(Date date) {
        setValue(date);
    }

    public Calendar getCalendar() {
        Date date = parse();
        if (date == null)
            return null;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    private Date parse() {
        try {
            return getText().trim().isEmpty() ? null : (Date) getFormatter().stringToValue(getText().trim());
        } catch (ParseException e) {
            return null;
        }
    }

    public boolean validate(boolean showMessage, boolean focus, boolean selectTab, String fieldName,
            JTabbedPane tabs, Component page) {
        if (getText().trim().isEmpty() ? clearable : parse() != null)
            return true;
        if (selectTab && tabs != null && tabs.indexOfComponent(page) >= 0)
            tabs.setSelectedComponent(page);
        if (showMessage)
            JOptionPane.showMessageDialog(this, fieldName + ": " + getText(),
                    LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Error"), JOptionPane.ERROR_MESSAGE);
        if (focus)
            requestFocusInWindow();
        return false;
    }
}

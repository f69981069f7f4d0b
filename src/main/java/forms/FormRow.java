package forms;

/**
 * One filled-in row of a form kept in a contact's custom fields: the row's
 * own UVCFields1.0 XML.
 */
public class FormRow {
    public final String xml;

    FormRow(String xml) {
        this.xml = xml;
    }
}

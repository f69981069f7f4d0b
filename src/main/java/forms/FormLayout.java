package forms;

import shared.CustomField;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The layout of the insurance forms kept in a contact's custom fields:
 * &lt;UVCFormSet&gt; holds one &lt;UVCFormRow form="form name"&gt; element per
 * filled-in row, whose text is the row's UVCFields1.0 XML.
 */
public class FormLayout {

    // the fields every insurance row carries, whatever the form's own template
    private static final String DEFAULT_FIELDS = "C1-55-7 C1-55-8 C1-55-9 C1-55-12 C1-55-14 C1-55-17 C1-55-18 "
            + "C1-55-21 C1-55-23 C1-55-25 C1-55-27 C1-55-29 C1-55-34 C1-55-35 C1-55-36 C1-55-37 C1-55-41 "
            + "C2-55-59 C2-55-64 C2-55-65 C2-55-71 C2-55-72 C2-55-75 C2-55-76 C2-55-77 C2-55-78 C2-55-79 "
            + "C2-55-80 C2-55-81 C2-55-82 C2-55-83 C2-55-84 C2-55-85 C2-55-86 C2-55-87 C2-55-88 C2-55-89 "
            + "C2-55-90 C2-55-91 C2-55-92 C3-55-92 C3-55-93 C3-55-94 C3-55-95 C3-55-96 C3-55-97 C3-55-98 "
            + "C3-55-100 C3-55-117 C3-55-118 C3-55-126 C3-55-127 C3-55-129 C3-55-130 C3-55-132 "
            + "C4-55-91 C4-55-92 C4-55-93";

    public static Object[] defaultFields() {
        String[] names = DEFAULT_FIELDS.split(" ");
        Object[] fields = new Object[names.length];
        for (int i = 0; i < names.length; i++)
            fields[i] = new CustomField(names[i], false);
        return fields;
    }

    /** The rows of the form set that belong to the form. */
    public static List parseRows(FormRecord form, Element formSet) {
        ArrayList<FormRow> rows = new ArrayList<FormRow>();
        for (Node n = formSet.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && "UVCFormRow".equals(n.getNodeName())
                    && form.name.equals(((Element) n).getAttribute("form")))
                rows.add(new FormRow(n.getTextContent()));
        }
        return rows;
    }
}

package shared;

import forms.FieldFlag;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Custom fields of the contacts. A field template (one of the account's
 * module templates, or a form's) is XML with one element per field:
 * &lt;Field name="Policy_Number" hidden="false"&gt; with optional
 * &lt;Flag label="Smoker" mask="1"/&gt; children. A contact's values are kept
 * as &lt;UVCFields1.0&gt;&lt;Policy_Number&gt;value&lt;/Policy_Number&gt;...
 */
public class ContactUtils {

    /** The fields of the templates; hidden fields only if includeHidden. */
    public static ArrayList<CustomField> getCustomFields(String[] templates, boolean includeHidden) {
        ArrayList<CustomField> fields = new ArrayList<CustomField>();
        if (templates == null)
            return fields;
        for (String template : templates) {
            Document doc = parseXml(template);
            if (doc == null)
                continue;
            NodeList list = doc.getElementsByTagName("Field");
            for (int i = 0; i < list.getLength(); i++) {
                Element e = (Element) list.item(i);
                CustomField field = new CustomField(e.getAttribute("name"), Boolean.parseBoolean(e.getAttribute("hidden")));
                if (field.hidden && !includeHidden)
                    continue;
                NodeList flags = e.getElementsByTagName("Flag");
                for (int j = 0; j < flags.getLength(); j++) {
                    Element flag = (Element) flags.item(j);
                    field.flagList.add(new FieldFlag(flag.getAttribute("label"), Integer.parseInt(flag.getAttribute("mask"))));
                }
                fields.add(field);
            }
        }
        return fields;
    }

    /** The document, or null when there is no XML or it does not parse. */
    public static Document parseXml(String xml) {
        if (xml == null || xml.trim().length() == 0)
            return null;
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
        } catch (Exception e) {
            return null;
        }
    }

    /** The document's element of that name (the root or the first below it). */
    public static Element findElement(Document doc, String name) {
        if (doc == null)
            return null;
        if (name.equals(doc.getDocumentElement().getNodeName()))
            return doc.getDocumentElement();
        NodeList list = doc.getElementsByTagName(name);
        return list.getLength() > 0 ? (Element) list.item(0) : null;
    }

    /** Sets each field's value from the element's children; null where it has none. */
    public static void applyCustomFieldValues(List fields, Element values) {
        Map<String, String> found = new HashMap<String, String>();
        for (Node n = values.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element)
                found.put(n.getNodeName(), n.getTextContent());
        }
        for (Object field : fields)
            ((CustomField) field).setValue(found.get(((CustomField) field).name));
    }

    public static String getFieldLabel(String name) {
        return name.replace('_', ' ');
    }
}

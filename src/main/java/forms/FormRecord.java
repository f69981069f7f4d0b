package forms;

/**
 * A form of an account: its name and its field template (the format read by
 * shared.ContactUtils.getCustomFields).
 */
public class FormRecord {
    public String name;
    public String code;
}

package common.mail;

/**
 * A file attached to a mail: its name, where it is, and how it is sent
 * (0 as a copy of the file).
 */
public class MailAttachment {
    public final String name;
    public final String path;
    public final int mode;

    public MailAttachment(String name, String path, int mode) {
        this.name = name;
        this.path = path;
        this.mode = mode;
    }

    @Override
    public String toString() {
        return name + " (" + path + ")";
    }
}

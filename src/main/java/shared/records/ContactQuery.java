package shared.records;

import java.util.HashSet;
import java.util.Set;

/**
 * The photo of a contact as kept in BlobAttachments (ObjectData), with the
 * fields changed since it was read; saved by BlobAttachmentQuery.execute.
 */
public class ContactQuery {
    public int contactId;
    public int userCode;
    public int photoSize;
    public byte[] photoData;
    private final Set<String> dirtyFields = new HashSet<String>();

    public void setFieldDirty(String field, boolean dirty) {
        if (dirty)
            dirtyFields.add(field);
        else
            dirtyFields.remove(field);
    }

    public boolean isFieldDirty(String field) {
        return dirtyFields.contains(field);
    }
}

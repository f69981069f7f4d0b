/*
 * Loads a single contact's details with a MODE_DETAILS query for the given contact and user,
 * populating this record from the first row only. A null result set or an empty result leaves the
 * record unchanged.
 */
package contacts;

import com.uvc.core.AbstractApplication;
import com.uvc.database.ResultSetInterface;

import app.contacts.ContactQuery;
import shared.address.ContactRecordBase;

public class ContactRecordLoader extends ContactRecordBase {
    public ContactRecordLoader(final AbstractApplication application) {
        super(application);
    }

    void loadAddress(final int contactId, final int userIDCODE) {
        final ContactQuery query = new ContactQuery(ContactQuery.MODE_DETAILS, contactId, userIDCODE, 1, this.application);
        final ResultSetInterface r = query.execute();
        if (r != null) {
            if (r.moveNext()) {
                this.populate(r, 1);
            }
            r.close();
        }
    }
}

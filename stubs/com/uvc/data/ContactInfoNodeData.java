// Stand-in for the host framework's com.uvc.data.ContactInfoNodeData, the base of a contact's detail nodes (the host is not available).
package com.uvc.data;

public class ContactInfoNodeData {

    // Phones come first (up to HPHONE2), then e-mail and web addresses (up to URL), then the other details.
    public enum ContactInfoNodeType {
        PHONE, MPHONE, HPHONE, BPHONE, DIRECTPHONE, MPAGER, HFAX, BFAX, BPHONE2, HPHONE2,
        EMAIL, BURL, URL,
        CONTACTNAME, HADDRESS, BADDRESS, OADDRESS, HCOUNTRY, BCOUNTRY, OCOUNTRY, HPROVINCE, BPROVINCE, OPROVINCE,
        DATEOFBIRTH, REVIEWDATE, FOLLOWUPDATE, FOLLOWUPMESSAGE, NOTES, CATEGORYLINKS, CONTACTLINKS,
        CUSTOMFIELDVALUES, SERVICEPROFILE, SERVICEPROFILENAME, CREATEDBYNAME, LINKFILENODE
    }
}

// Stand-in for the host's browser, mail composer and phone handler (other host modules): prints each request.
package com.uvc;

import com.uvc.data.EmailInfoData;

import java.awt.Component;
import java.awt.Frame;
import java.net.URL;
import java.util.ArrayList;

public class BrowserHandler {

    public void showDocument(URL url, Component parent) {
        System.out.println("[browser] open " + url);
    }

    public void sendMail(Frame parent, EmailInfoData recipient, String subject, String body, boolean compose, boolean send) {
        System.out.println("[mail] to " + recipient.getContactName() + " <" + recipient.getEmail() + ">, subject: " + subject);
    }

    public void sendMail(Frame parent, ArrayList recipients, String subject, String body, ArrayList attachments,
                         boolean compose, boolean send) {
        System.out.println("[mail] to " + recipients + ", subject: " + subject
                + (attachments == null ? "" : ", attachments: " + attachments));
    }

    public void callTo(String number) {
        System.out.println("[phone] call " + number);
    }
}

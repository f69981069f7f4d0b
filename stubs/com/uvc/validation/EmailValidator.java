// Stand-in for the host framework's com.uvc.validation.EmailValidator (the host is not available).
package com.uvc.validation;

import java.util.regex.Pattern;

public class EmailValidator {

    private static final EmailValidator INSTANCE = new EmailValidator();
    private static final Pattern ADDRESS = Pattern.compile("[^@\\s]+@[^@\\s.]+(\\.[^@\\s.]+)+");

    public static EmailValidator getInstance() {
        return INSTANCE;
    }

    // Whether the text has the form name@domain.tld.
    public boolean isValid(String address) {
        return address != null && ADDRESS.matcher(address).matches();
    }
}

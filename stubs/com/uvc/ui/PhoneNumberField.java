// Stand-in for the host framework's com.uvc.ui.PhoneNumberField (the host is not available).
package com.uvc.ui;

public class PhoneNumberField extends PhoneField {
}

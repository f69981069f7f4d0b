package contacts;

/**
 * Phone number helpers.
 */
class PhoneNumbers {

  // The digits of a phone number, without spaces, dashes or brackets.
  static String normalize(String number) {
    StringBuilder digits = new StringBuilder();
    for (int i = 0; i < number.length(); i++)
      if (Character.isDigit(number.charAt(i)))
        digits.append(number.charAt(i));
    return digits.toString();
  }
}

/*
 * Holds a running amount and total as BigDecimal values, both starting at zero.
 */
package app.contact.print;

import java.math.BigDecimal;

class DecimalTotals {
  BigDecimal amount = BigDecimal.ZERO;
  BigDecimal total = BigDecimal.ZERO;
}

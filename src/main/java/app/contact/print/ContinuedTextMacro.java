/*
 * Supplies macro text to the page layout. The first evaluation with both a flow and a page yields
 * empty text and every later one yields "continued". An evaluation missing either argument yields
 * null text, which getText reports as empty.
 */
package app.contact.print;

import com.klg.jclass.page.JCFlow;
import com.klg.jclass.page.JCPage;
import com.klg.jclass.page.TextMacro;

public class ContinuedTextMacro implements TextMacro {
  protected String text;
  protected int status;
  private boolean firstCall;
  final InsurancePrintPanel owner;

  public ContinuedTextMacro(InsurancePrintPanel owner) {
    super();
    this.owner = owner;
    this.text = "";
    this.status = 1;
    this.firstCall = true;
  }

  @Override
  public String getText() {
    return this.text == null ? "" : this.text;
  }

  @Override
  public int getStatus() {
    return this.status;
  }

  @Override
  public int evaluate(JCFlow flow, JCPage page) {
    if (flow != null && page != null) {
      if (this.firstCall) {
        this.text = "";
        this.firstCall = false;
        this.status = 4;
      } else {
        this.text = "continued";
        this.status = 4;
      }
    } else {
      this.text = null;
      this.status = 2;
    }

    return this.status;
  }
}

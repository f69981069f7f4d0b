// Stand-in for JClass PageLayout's com.klg.jclass.page.TextMacro, text worked out at layout time (JClass is not available).
package com.klg.jclass.page;

public interface TextMacro {

    String getText();

    int getStatus();

    int evaluate(JCFlow flow, JCPage page);
}

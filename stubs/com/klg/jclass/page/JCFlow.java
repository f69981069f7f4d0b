// Stand-in for JClass PageLayout's com.klg.jclass.page.JCFlow, which pours text and tables into a document's body,
// page after page (JClass is not available).
package com.klg.jclass.page;

public class JCFlow {

    private final JCDocument document;
    private JCTextStyle textStyle = JCTextStyle.NORMAL;

    public JCFlow(JCDocument document) {
        this.document = document;
    }

    public JCFrame getCurrentFrame() {
        return document.body;
    }

    public JCTextStyle getCurrentTextStyle() {
        return textStyle;
    }

    public void setCurrentTextStyle(JCTextStyle textStyle) {
        this.textStyle = textStyle;
    }

    public void print(String text) {
        document.body.print(textStyle, text);
    }

    public void print(JCPageTable table) {
        document.body.print(table);
    }

    public void newLine() {
        document.body.newLine(textStyle);
    }

    public void newParagraph() {
        document.body.newParagraph(textStyle);
    }

    public void newPage() {
        document.body.newPage();
    }
}

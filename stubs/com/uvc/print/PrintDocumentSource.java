// Stand-in for the host framework's com.uvc.print.PrintDocumentSource, the sections of a document that a PagePrinter
// prints one after the other (the host is not available).
package com.uvc.print;

import java.awt.print.Printable;

public interface PrintDocumentSource {

    // Section index, or null past the last one.
    Printable getPrintable(int index);

    // A heading printed above section index, or null; firstOnPage: it starts a page.
    DocumentPane getPageHeader(int index, boolean firstOnPage);

    // Whether section index may start on the current page with remaining points of room left.
    boolean hasPage(int index, int remaining);
}

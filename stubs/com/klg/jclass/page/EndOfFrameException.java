// Stand-in for JClass PageLayout's com.klg.jclass.page.EndOfFrameException (JClass is not available): unchecked here.
package com.klg.jclass.page;

public class EndOfFrameException extends RuntimeException {
}

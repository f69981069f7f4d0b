package printing;

/**
 * Base of the report pages whose prepareDocument gives the host's PagePrinter (Swing text sections) instead of a
 * JClass document; page setup, preview and printing are BasePrintPanel's.
 */
public abstract class BasePrintPanel2 extends BasePrintPanel {
}

/*
 * Holds a value either strongly or through a SoftReference. The collector may clear a soft value
 * under memory pressure, after which get returns null.
 */
package contacts;

import java.lang.ref.SoftReference;

class SoftValueRef {
    Object value;
    SoftReference softRef;

    public SoftValueRef(final Object value, final boolean hard) {
        if (hard) {
            this.value = value;
        }
        else {
            this.softRef = new SoftReference<>(value);
        }
    }

    public Object get() {
        if (this.softRef == null) {
            return this.value;
        }
        return this.softRef.get();
    }
}

package org.jalrenor.primitives;

import lombok.EqualsAndHashCode;

/**
 * Identifier of a registered JPD: its database key, shown as "JPD-&lt;key&gt;".
 */
@EqualsAndHashCode
public final class JpdId {
    private final long key;

    private JpdId(long key) {
        this.key = key;
    }

    public static JpdId of(long key) {
        return new JpdId(key);
    }

    public Long getKey() {
        return key;
    }

    public String getValue() {
        return "JPD-" + key;
    }

    @Override
    public String toString() {
        return getValue();
    }
}

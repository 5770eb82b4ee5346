package org.jalrenor.primitives;

import lombok.NonNull;
import lombok.Value;

/**
 * Identifier of a node (an MC node or a JPD service node).
 */
@Value(staticConstructor = "of")
public class NodeId implements Comparable<NodeId> {
    @NonNull
    String impl;

    @Override
    public int compareTo(NodeId other) {
        return impl.compareTo(other.impl);
    }
}

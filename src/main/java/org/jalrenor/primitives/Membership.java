package org.jalrenor.primitives;

import java.util.Collection;
import java.util.Collections;
import java.util.SortedSet;
import java.util.TreeSet;

import lombok.Value;

/**
 * The MC nodes that share the monitoring work, ordered by node id.
 */
@Value
public class Membership {
    SortedSet<NodeId> nodeIds;

    public static Membership of(Collection<NodeId> nodeIds) {
        return new Membership(Collections.unmodifiableSortedSet(new TreeSet<>(nodeIds)));
    }
}

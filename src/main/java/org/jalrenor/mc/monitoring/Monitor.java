/*
 * Base type for the work a LocalMonitor drives: it receives JPDs to add and remove, is called
 * repeatedly through loop with this node's id, and reports debug state. NOOP accepts every call
 * and does nothing.
 */
package org.jalrenor.mc.monitoring;

import java.util.Map;

import org.jalrenor.mc.monitoring.model.Jpd;
import org.jalrenor.primitives.NodeId;

public abstract class Monitor {

    public static final Monitor NOOP = new Monitor() {

        @Override
        public void addJpds(Jpd... jpds) {

        }

        @Override
        public void removeJpds(Jpd... jpds) {

        }

        @Override
        public void loop(NodeId selfId) {
            // do nothing
        }

        @Override
        public Map<String, Object> toDebugStatus() {
            return Map.of();
        }
    };

    abstract void addJpds(Jpd... jpds);

    abstract void removeJpds(Jpd... jpds);

    abstract void loop(NodeId selfId);

    /**
     * @return A map of key-value pairs describing the state of the Monitor, for debugging.
     */
    public abstract Map<String, Object> toDebugStatus();
}

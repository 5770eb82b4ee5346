/*
 * Concrete subclass adding nothing, so the inherited map method can be instantiated.
 */
package org.jalrenor.mc.monitoring;

public class JpdTopologyIssueMapperImpl extends JpdTopologyIssueMapper {
}

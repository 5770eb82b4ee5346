/*
 * Stores a JPD's raw topology JSON after trimming each service entry down to a few allowed
 * members. replaceRaw runs one transaction that deletes the JPD's stored topology and, when bytes
 * are present, inserts the cleaned JSON, with failures handled by IGNORE_SAFELY. cleanupTopology
 * parses the bytes with the shared ObjectMapper, rebuilds only the services array and serializes
 * the whole document again. The package-private constructor allows a different DatabaseJobRunner
 * to be injected.
 */
package org.jalrenor.mc.jdbc.repositories;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.util.List;

import javax.sql.DataSource;

import lombok.AccessLevel;
import lombok.RequiredArgsConstructor;

import org.intellij.lang.annotations.Language;
import org.jalrenor.mc.common.util.ObjectMappers;
import org.jalrenor.mc.monitoring.repository.JpdRawTopologyRepository;
import org.jalrenor.primitives.JpdId;

@RequiredArgsConstructor(access = AccessLevel.PACKAGE)
public class MonitoringRawTopologyRepository implements JpdRawTopologyRepository {

    /**
     * The only member names kept in each service object. retain removes every other member.
     */
    private static final List<String> ALLOWED_JSON_MEMBERS = List.of("state", "service_id", "node_id");

    @Language("SQL")
    private static final String DELETE = "DELETE FROM mc_topology WHERE jpd_id_ref = ?";

    @Language("SQL")
    private static final String INSERT = "INSERT INTO mc_topology (jpd_id_ref, topology) VALUES (?, ?)";

    private final DataSource dataSource;
    private final DatabaseJobRunner databaseJobRunner;

    public MonitoringRawTopologyRepository(DataSource dataSource) {
        this(dataSource, new DatabaseJobRunner());
    }

    @Override
    public void replaceRaw(JpdId jpdId, byte[] bytes) {
        databaseJobRunner.runJobInTransaction(
                dataSource,
                DatabaseWriteJob.builder()
                        .name(String.format("Replace raw topology of %s", jpdId))
                        .main(connection -> {
                            JdbcOperations jdbcOperations = new JdbcOperations(connection);
                            jdbcOperations.deleteMany(DELETE, SqlParameters.of(jpdId.getKey()));

                            // Null or empty input still runs the delete, so the JPD ends up with
                            // no topology row instead of keeping the old one.
                            if (bytes != null && bytes.length > 0) {
                                // Cleanup runs inside the job body, so a parse failure surfaces
                                // from within the transaction after the delete has been issued.
                                jdbcOperations.insertOne(
                                        INSERT,
                                        SqlParameters.of(jpdId.getKey(), cleanupTopology(bytes)));
                            }
                        })
                        .failureHandler(DatabaseWriteJob.FailureHandler.IGNORE_SAFELY)
                        .build());
    }

    // Keeps only the allowed members of each service entry in the topology JSON
    private byte[] cleanupTopology(byte[] bytes) {
        try {
            ObjectMapper objectMapper = ObjectMappers.objectMapper();
            // The root must be a JSON object. Any other root fails this cast with
            // ClassCastException, which the IOException catch below does not handle.
            ObjectNode topologyNode = (ObjectNode) objectMapper.readTree(bytes);
            // Without a services member, the document is written back as parsed, only
            // re-serialized. A services value that is not an array fails the cast.
            ArrayNode services = (ArrayNode) topologyNode.get("services");
            if (services != null) {
                ArrayNode servicesRes = objectMapper.createArrayNode();
                for (JsonNode service : services) {
                    // Each entry must be a JSON object. For example,
                    // {"state":"x","service_id":"a","url":"u"} is kept as
                    // {"state":"x","service_id":"a"}.
                    servicesRes.add(((ObjectNode) service).retain(ALLOWED_JSON_MEMBERS));
                }
                topologyNode.set("services", servicesRes);
            }

            return objectMapper.writeValueAsBytes(topologyNode);
        }
        catch (IOException e) {
            // Read and write errors are wrapped in UnrecoverableRepositoryException instead of
            // being passed on as checked IOException.
            throw new UnrecoverableRepositoryException(e);
        }
    }
}

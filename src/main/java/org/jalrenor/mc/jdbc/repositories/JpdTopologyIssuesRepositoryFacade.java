/*
 * Maintains the topology issue rows of a JPD. Replacing deletes every row of the five topology
 * issue types for that JPD, then inserts the new issue inside the same write job. Clearing does
 * only the delete. Both run through runJobInTransaction with the RETHROW_DEADLOCK failure handler.
 * A static mapper converts the model issue into a row.
 */
package org.jalrenor.mc.jdbc.repositories;

import javax.sql.DataSource;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.jalrenor.mc.monitoring.model.Jpd;
import org.jalrenor.mc.monitoring.model.JpdTopologyIssue;
import org.jalrenor.mc.monitoring.repository.JpdTopologyIssuesRepository;
import org.jalrenor.primitives.JpdId;
import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.factory.Mappers;

@AllArgsConstructor(access = AccessLevel.PACKAGE)
@Slf4j
public class JpdTopologyIssuesRepositoryFacade implements JpdTopologyIssuesRepository {
    /**
     * Mappers.getMapper returns the implementation of the nested JpdIssueMapper interface. It
     * keeps no state, so one shared instance serves every call.
     */
    private static final JpdIssueMapper JPD_ISSUE_MAPPER = Mappers.getMapper(JpdIssueMapper.class);

    private final DataSource dataSource;
    private final DatabaseJobRunner databaseJobRunner;
    private final RepositoryFactory<JpdIssueRepository> jpdIssueRepositoryFactory;

    public JpdTopologyIssuesRepositoryFacade(DataSource dataSource) {
        this(dataSource, new DatabaseJobRunner(), JpdIssueRepository::new);
    }

    @Override
    public void clearTopologyIssue(Jpd jpd) {
        // The numeric key is read before the job, so the lambda captures a plain Long.
        Long jpdId = jpd.getJpdId().getKey();

        databaseJobRunner.runJobInTransaction(
                dataSource,
                DatabaseWriteJob.builder()
                        .name(String.format("Replace topology issues of %s", jpd.getJpdId()))
                        .main(connection -> {
                            JpdIssueRepository jpdIssueRepository = jpdIssueRepositoryFactory.create(connection);

                            // Only the five topology types are removed. Rows of any other
                            // JpdIssueType for this JPD stay in place.
                            deleteJpdTopologyIssues(jpdId, jpdIssueRepository);
                        })
                        .failureHandler(DatabaseWriteJob.FailureHandler.RETHROW_DEADLOCK)
                        .build());
    }

    @Override
    public void replaceTopologyIssue(JpdTopologyIssue issue) {
        Long jpdId = issue.getJpdId().getKey();

        databaseJobRunner.runJobInTransaction(
                dataSource,
                DatabaseWriteJob.builder()
                        .name(String.format("Replace topology issues of %s", jpdId))
                        .main(connection -> {
                            JpdIssueRepository jpdIssueRepository = jpdIssueRepositoryFactory.create(connection);

                            // The delete runs before the create, so the new row is never removed
                            // by it. An earlier row of the same topology type is gone before the
                            // replacement is written.
                            deleteJpdTopologyIssues(jpdId, jpdIssueRepository);
                            JpdIssue topologyIssue = JPD_ISSUE_MAPPER.map(issue);
                            jpdIssueRepository.create(topologyIssue);
                        })
                        .failureHandler(DatabaseWriteJob.FailureHandler.RETHROW_DEADLOCK)
                        .build());
    }

    /**
     * There is one delete per topology type. Each can throw TransactionDeadlockException, which
     * leaves the job for the RETHROW_DEADLOCK handler. A new topology type needs its own delete
     * here, or its old rows would survive a replace.
     */
    private void deleteJpdTopologyIssues(Long jpdId, JpdIssueRepository jpdIssueRepository) throws TransactionDeadlockException {
        jpdIssueRepository.deleteByJpdIdAndType(jpdId, JpdIssueType.UNAUTHORIZED_JPD);
        jpdIssueRepository.deleteByJpdIdAndType(jpdId, JpdIssueType.UNREACHABLE_JPD);
        jpdIssueRepository.deleteByJpdIdAndType(jpdId, JpdIssueType.NOT_A_JPD);
        jpdIssueRepository.deleteByJpdIdAndType(jpdId, JpdIssueType.SERVICE_ID_DUPLICATE);
        jpdIssueRepository.deleteByJpdIdAndType(jpdId, JpdIssueType.INTERNAL_JPD_ERROR);
    }

    @Mapper
    interface JpdIssueMapper {
        /**
         * The id stays unset on the mapped row.
         */
        @Mapping(target = "id", ignore = true)
        JpdIssue map(JpdTopologyIssue issue);

        /**
         * This is picked up for the jpdId target to turn a JpdId into its Long key. It has no null
         * check.
         */
        default Long map(JpdId jpdId) {
            return jpdId.getKey();
        }
    }
}

/*
 * Keeps the single stored proxy in step with the proxy reported by the client and says whether
 * anything was written. Inside one job passed to runJobInTransaction, it reads the current proxy
 * and picks a branch. It adds when only the new proxy exists, deletes when only the stored one
 * exists, replaces when both exist, and does nothing when neither does. Because the lambda cannot
 * return a value, the result is carried out of it through an AtomicBoolean.
 */
package org.jalrenor.mc.jdbc.repositories;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nullable;
import javax.sql.DataSource;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@AllArgsConstructor(access = AccessLevel.PACKAGE)
public class ProxyMonitoringRepositoryFacade implements org.jalrenor.mc.monitoring.repository.ProxyRepository {

    private final DataSource dataSource;
    private final DatabaseJobRunner databaseJobRunner;
    /**
     * Creates a ProxyRepository on the job's connection. The package-level constructor allows
     * another factory.
     */
    private final RepositoryFactory<ProxyRepository> proxyRepositoryRepositoryFactory;

    public ProxyMonitoringRepositoryFacade(DataSource dataSource) {
        this(dataSource, new DatabaseJobRunner(), ProxyRepository::new);
    }

    @Override
    public boolean replaceProxy(@Nullable org.jalrenor.mc.clients.proxy.Proxy proxy) {
        // Starts as true, and only the branch with no stored and no new proxy sets it to false. A
        // replace with identical data still reports a change.
        AtomicBoolean hasChanged = new AtomicBoolean(true);

        databaseJobRunner.runJobInTransaction(
                dataSource,
                DatabaseWriteJob.builder()
                        .name(String.format("Replace proxy: %s", proxy))
                        .main((connection) -> {

                            ProxyRepository proxyRepository = proxyRepositoryRepositoryFactory.create(connection);

                            // find takes no key, and a null result means no proxy is stored.
                            Proxy existingProxy = proxyRepository.find();

                            // Example: stored null with new non-null adds; stored non-null with
                            // new null deletes; both non-null replaces; both null leaves the flag
                            // false.
                            if (existingProxy == null && proxy != null) {
                                addProxy(proxy, proxyRepository);
                            } else if (existingProxy != null && proxy == null) {
                                deleteProxy(proxyRepository);
                            } else if (existingProxy != null){
                                updateProxy(proxy, proxyRepository);
                            } else {
                                hasChanged.set(false);
                            }
                        })
                        .failureHandler(DatabaseWriteJob.FailureHandler.RETHROW_DEADLOCK)
                        .build()
        );

        return hasChanged.get();
    }

    private void deleteProxy(ProxyRepository proxyRepository) throws TransactionDeadlockException {
        proxyRepository.delete();
        log.debug("Deleting proxies");
    }

    private void addProxy(org.jalrenor.mc.clients.proxy.Proxy proxy,
                          ProxyRepository proxyRepository) throws DuplicateKeyException, TransactionDeadlockException {
        proxyRepository.create(ProxyMonitoringMapper.PROXY_MONITORING_MAPPER.map(proxy));
        log.debug("Proxy created: {}", proxy);
    }

    private void updateProxy(org.jalrenor.mc.clients.proxy.Proxy proxy, ProxyRepository proxyRepository) throws DuplicateKeyException, TransactionDeadlockException {
        log.debug("Updating proxy: {}", proxy);
        // Deletes before creating, so the stored proxy is replaced rather than added alongside the
        // new one. Both steps share the job's transaction.
        proxyRepository.delete();
        proxyRepository.create(ProxyMonitoringMapper.PROXY_MONITORING_MAPPER.map(proxy));
        log.debug("Proxy updated");
    }
}

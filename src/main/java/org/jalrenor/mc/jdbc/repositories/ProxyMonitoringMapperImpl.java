/*
 * Implements ProxyMonitoringMapper by copying each client field onto a Proxy builder. domain goes
 * to ntDomain and id is not set; a null input returns null.
 */
package org.jalrenor.mc.jdbc.repositories;

public class ProxyMonitoringMapperImpl implements ProxyMonitoringMapper {

    @Override
    public Proxy map(org.jalrenor.mc.clients.proxy.Proxy clientProxy) {
        // A null client proxy gives a null row, which ProxyRepository.create would then receive.
        if (clientProxy == null) {
            return null;
        }

        org.jalrenor.mc.jdbc.repositories.Proxy.ProxyBuilder proxy = Proxy.builder();

        // This is the domain-to-ntDomain rename declared on the interface. Every other field keeps
        // its name.
        proxy.ntDomain(clientProxy.getDomain());
        proxy.key(clientProxy.getKey());
        proxy.host(clientProxy.getHost());
        proxy.port(clientProxy.getPort());
        proxy.username(clientProxy.getUsername());
        proxy.password(clientProxy.getPassword());
        proxy.ntHost(clientProxy.getNtHost());

        return proxy.build();
    }
}

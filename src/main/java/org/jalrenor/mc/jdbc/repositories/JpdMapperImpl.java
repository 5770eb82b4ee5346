/*
 * Implements JpdMapper by copying the id and registration time into the Jpd builder, then calling
 * setBaseUrl before build so the model gets its base URL.
 */
package org.jalrenor.mc.jdbc.repositories;

import org.jalrenor.mc.clients.InvalidJpdBaseUrlException;

public class JpdMapperImpl implements JpdMapper {

    @Override
    public org.jalrenor.mc.monitoring.model.Jpd map(Jpd jpdEntity) throws InvalidJpdBaseUrlException {
        if ( jpdEntity == null ) {
            return null;
        }

        org.jalrenor.mc.monitoring.model.Jpd.JpdBuilder jpd = org.jalrenor.mc.monitoring.model.Jpd.builder();

        // A null key leaves jpdId unset instead of wrapping null.
        if ( jpdEntity.getJpdId() != null ) {
            jpd.jpdId( map( jpdEntity.getJpdId() ) );
        }
        jpd.registrationTime( jpdEntity.getRegistrationTime() );

        setBaseUrl(jpdEntity, jpd);

        return jpd.build();
    }
}

/*
 * Checks that AuthorizationService accepts each assertion only for the exact role it names, using
 * in-memory Spring Security tokens.
 */
package org.jalrenor.mc.serversecurity.service;

import jakarta.ws.rs.ForbiddenException;

import org.junit.jupiter.api.Test;
import org.springframework.security.authentication.TestingAuthenticationToken;

import static org.assertj.core.api.Assertions.assertThatCode;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

class AuthorizationServiceTest {

    private final AuthorizationService authorizationService = new AuthorizationService();

    @Test
    void eachCheckNeedsItsOwnRole() {
        // The third constructor argument becomes the token's only granted authority.
        TestingAuthenticationToken serviceAdmin = new TestingAuthenticationToken("user", "password", "ROLE_SERVICE_ADMIN");
        assertThatCode(() -> authorizationService.assertServiceAdmin(serviceAdmin)).doesNotThrowAnyException();
        // The service-admin role must not pass the plain admin check, and a refusal surfaces as
        // ForbiddenException.
        assertThatThrownBy(() -> authorizationService.assertAdmin(serviceAdmin)).isInstanceOf(ForbiddenException.class);
        TestingAuthenticationToken admin = new TestingAuthenticationToken("user", "password", "ROLE_ADMIN");
        assertThatThrownBy(() -> authorizationService.assertServiceAdmin(admin)).isInstanceOf(ForbiddenException.class);
    }
}

/*
 * Throws ForbiddenException unless the Authentication carries the exact authority text of the
 * required role.
 */
package org.jalrenor.mc.serversecurity.service;

import jakarta.ws.rs.ForbiddenException;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;

/**
 * Checks the roles of the signed-in user; a missing role answers 403.
 */
public class AuthorizationService {

    public void assertAdmin(Authentication authentication) {
        assertRole(authentication, "ROLE_ADMIN");
    }

    public void assertServiceAdmin(Authentication authentication) {
        assertRole(authentication, "ROLE_SERVICE_ADMIN");
    }

    private void assertRole(Authentication authentication, String role) {
        // A missing authentication is refused, and so is one whose authorities lack an exact,
        // case-sensitive match of the role string.
        if (authentication == null || authentication.getAuthorities().stream().map(GrantedAuthority::getAuthority).noneMatch(role::equals)) {
            throw new ForbiddenException();
        }
    }
}

// Stand-in for the host SDK (Media Manager): its sign-in service, which is not rebuilt here.
// It hands out a new random ticket for the resource; the stand-in host server takes any ticket.
package com.artesia.security.session.services;

import com.artesia.security.SecuritySession;
import com.artesia.security.session.OtdsSession;

import java.util.UUID;

public class AuthenticationServices {
	private static final AuthenticationServices INSTANCE = new AuthenticationServices();

	public static AuthenticationServices getInstance() {
		return INSTANCE;
	}

	public OtdsSession requestTicketForOtdsResource(String resourceId, SecuritySession session) {
		return new OtdsSession(resourceId + "-" + session.getId() + "-" + UUID.randomUUID());
	}
}

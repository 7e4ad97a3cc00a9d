/*
 * Turns an InvalidSessionIDException raised in a JAX-RS resource into a 404 plain-text response
 * naming the session id that was not found.
 */
package org.n52.security.service.sso;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

@Provider
public class InvalidSessionIDExceptionMapper implements ExceptionMapper<InvalidSessionIDException> {

	@Override
	public Response toResponse(InvalidSessionIDException exception) {
		return Response.status(Response.Status.NOT_FOUND)
				.type("text/plain")
				.entity("SSO session '" + exception.getSessionID() + "' not found!")
				.build();
	}

}

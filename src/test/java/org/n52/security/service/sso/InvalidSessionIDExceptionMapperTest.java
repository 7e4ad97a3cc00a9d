/*
 * Checks that InvalidSessionIDExceptionMapper turns an InvalidSessionIDException thrown from a
 * JAX-RS resource into a plain-text 404. A small resource looks ids up in an empty in-memory
 * service, so every id fails. The request runs in-process through Jersey's ApplicationHandler,
 * with no HTTP server.
 */
package org.n52.security.service.sso;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.URI;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.MediaType;

import org.glassfish.jersey.internal.MapPropertiesDelegate;
import org.glassfish.jersey.server.ApplicationHandler;
import org.glassfish.jersey.server.ContainerRequest;
import org.glassfish.jersey.server.ContainerResponse;
import org.glassfish.jersey.server.ResourceConfig;
import org.junit.jupiter.api.Test;

class InvalidSessionIDExceptionMapperTest {

    @Path("sessions/{id}")
    public static class SessionResource {
        private final SSOSessionService m_sessions;

        /**
         * The resource is registered as an instance, so Jersey uses this object with the given
         * service.
         */
        public SessionResource(SSOSessionService sessions) {
            this.m_sessions = sessions;
        }

        @GET
        public String subject(@PathParam("id") String sessionId) throws InvalidSessionIDException {
            // An unknown id makes getSession throw. The exception leaves the method, and Jersey
            // passes it to the registered mapper.
            return m_sessions.getSession(sessionId).getSubjectIdentifier();
        }
    }

    @Test
    void unknownSessionIdIsAnsweredWith404() throws Exception {
        ResourceConfig application = new ResourceConfig().register(new SessionResource(new InMemorySSOSessionService()))
                .register(InvalidSessionIDExceptionMapper.class);
        URI base = URI.create("http://localhost/");

        // The security context is null. apply returns a future, and get blocks until the response
        // is complete.
        ContainerResponse response = new ApplicationHandler(application)
                .apply(new ContainerRequest(base, base.resolve("sessions/unknown"), "GET", null,
                                            new MapPropertiesDelegate()))
                .get();

        assertEquals(404, response.getStatus());
        assertEquals(MediaType.TEXT_PLAIN_TYPE, response.getMediaType());
        // The id from the path appears quoted in the body.
        assertEquals("SSO session 'unknown' not found!", response.getEntity());
    }
}

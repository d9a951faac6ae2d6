// Stand-in for the host's validation error (not fetchable here): answered 400 with the key and
// its message.
package org.sonatype.nexus.rest;

import java.util.List;
import java.util.Map;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response.Status;

public class ValidationErrorsException
    extends WebApplicationMessageException
{
  public ValidationErrorsException(final String key, final String message) {
    super(Status.BAD_REQUEST, List.of(Map.of("id", key, "message", message)), MediaType.APPLICATION_JSON);
  }
}

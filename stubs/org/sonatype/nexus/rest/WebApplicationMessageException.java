// Stand-in for the host's REST error (not fetchable here): a response with the status, the media
// type and the message as its body.
package org.sonatype.nexus.rest;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;

public class WebApplicationMessageException
    extends WebApplicationException
{
  public WebApplicationMessageException(final Status status, final Object message, final String mediaType) {
    this(status.getStatusCode(), message, mediaType);
  }

  public WebApplicationMessageException(final int status, final Object message, final String mediaType) {
    super(String.valueOf(message), Response.status(status).entity(message).type(mediaType).build());
  }
}

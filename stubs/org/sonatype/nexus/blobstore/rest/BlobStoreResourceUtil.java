// Stand-in for the host's blob store REST helpers (not fetchable here): the not-found answer.
package org.sonatype.nexus.blobstore.rest;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response.Status;

import org.sonatype.nexus.rest.WebApplicationMessageException;

public final class BlobStoreResourceUtil
{
  private BlobStoreResourceUtil() {
  }

  public static WebApplicationMessageException createBlobStoreNotFoundException(final String type, final String name) {
    return new WebApplicationMessageException(Status.NOT_FOUND,
        String.format("Unable to find blob store '%s' of type '%s'", name, type), MediaType.APPLICATION_JSON);
  }
}

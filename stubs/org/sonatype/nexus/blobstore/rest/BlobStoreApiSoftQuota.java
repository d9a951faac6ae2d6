// Stand-in for the host's REST soft quota model (not fetchable here): its type and limit.
package org.sonatype.nexus.blobstore.rest;

public class BlobStoreApiSoftQuota
{
  private String type;

  private Long limit;

  public String getType() {
    return type;
  }

  public void setType(final String type) {
    this.type = type;
  }

  public Long getLimit() {
    return limit;
  }

  public void setLimit(final Long limit) {
    this.limit = limit;
  }
}

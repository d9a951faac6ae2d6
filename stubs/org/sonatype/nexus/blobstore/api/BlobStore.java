// Stand-in for the host's blob store API (not fetchable here): a blob store as far as this
// plug-in sees it, its configuration.
package org.sonatype.nexus.blobstore.api;

public interface BlobStore
{
  BlobStoreConfiguration getBlobStoreConfiguration();
}

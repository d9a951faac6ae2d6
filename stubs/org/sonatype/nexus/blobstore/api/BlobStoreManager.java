// Stand-in for the host's blob store manager (not fetchable here): it keeps the configurations
// in memory by name and creates no storage.
package org.sonatype.nexus.blobstore.api;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BlobStoreManager
{
  private final Map<String, BlobStore> blobStores = new ConcurrentHashMap<>();

  public BlobStoreConfiguration newConfiguration() {
    return new BlobStoreConfiguration();
  }

  public BlobStore create(final BlobStoreConfiguration configuration) {
    return update(configuration);
  }

  public BlobStore update(final BlobStoreConfiguration configuration) {
    BlobStore blobStore = () -> configuration;
    blobStores.put(configuration.getName(), blobStore);
    return blobStore;
  }

  public BlobStore get(final String name) {
    return blobStores.get(name);
  }

  public boolean exists(final String name) {
    return blobStores.containsKey(name);
  }
}

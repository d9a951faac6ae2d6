// Stand-in for the host's blob store configuration builder (not fetchable here): it names and
// types the supplied configuration and writes its soft quota.
package org.sonatype.nexus.blobstore;

import java.util.function.Supplier;

import org.sonatype.nexus.blobstore.api.BlobStoreConfiguration;
import org.sonatype.nexus.common.collect.NestedAttributesMap;

public class BlobStoreConfigurationBuilder
{
  private final String name;

  private final Supplier<BlobStoreConfiguration> configurationSupplier;

  private String type;

  private String quotaType;

  private Long quotaLimit;

  public BlobStoreConfigurationBuilder(final String name, final Supplier<BlobStoreConfiguration> configurationSupplier) {
    this.name = name;
    this.configurationSupplier = configurationSupplier;
  }

  public BlobStoreConfigurationBuilder type(final String type) {
    this.type = type;
    return this;
  }

  public BlobStoreConfigurationBuilder quotaConfig(final String quotaType, final Long quotaLimit) {
    this.quotaType = quotaType;
    this.quotaLimit = quotaLimit;
    return this;
  }

  public BlobStoreConfiguration build() {
    BlobStoreConfiguration configuration = configurationSupplier.get();
    configuration.setName(name);
    configuration.setType(type);
    if (quotaLimit != null) {
      NestedAttributesMap quota = configuration.attributes("blobStoreQuotaConfig");
      quota.set("quotaType", quotaType);
      quota.set("quotaLimitBytes", quotaLimit);
    }
    return configuration;
  }
}

/*
 * Carries the optional advanced connection settings of a Google Cloud blob store as an immutable
 * JSON value: Jackson builds it through the annotated constructor, and the getters read it back.
 */
package com.telralix.nexus.blobstore.gcloud.internal.rest.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

public class GoogleCloudBlobStoreApiAdvancedBucketConnection {

  @ApiModelProperty(value = "A custom endpoint URL for third party object stores using the GC Storage API.")
  private final String endpoint;

  @ApiModelProperty(value = "Setting this value will override the default connection pool size of Nexus of the GC " +
      "Storage client for this blobstore.")
  private final Integer maxConnectionPoolSize;

  @JsonCreator
  public GoogleCloudBlobStoreApiAdvancedBucketConnection(@JsonProperty("endpoint") final String endpoint,
                                                         @JsonProperty("maxConnectionPoolSize")
                                                         final Integer maxConnectionPoolSize) {
    // Plain assignments with no range or null checks, so both fields keep whatever Jackson passed
    // in.
    this.endpoint = endpoint;
    this.maxConnectionPoolSize = maxConnectionPoolSize;
  }

  public String getEndpoint() {
    return endpoint;
  }

  public Integer getMaxConnectionPoolSize() {
    return maxConnectionPoolSize;
  }
}

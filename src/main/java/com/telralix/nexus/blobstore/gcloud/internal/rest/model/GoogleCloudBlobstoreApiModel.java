/*
 * Top-level request and response body for a Google Cloud blob store. Jackson builds it from the
 * name, the soft quota and the nested bucket configuration, and @Valid carries validation into
 * that configuration and on into its bucket. It has no NON_NULL inclusion, unlike the nested
 * models, so its null fields are written out.
 */
package com.telralix.nexus.blobstore.gcloud.internal.rest.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

import org.sonatype.nexus.blobstore.rest.BlobStoreApiSoftQuota;

public class GoogleCloudBlobstoreApiModel {

  @NotNull
  @ApiModelProperty(value = "The name of the GC Storage blob store.", example = "gc_storage", required = true)
  private final String name;

  @ApiModelProperty(value = "Settings to control the soft quota.")
  private final BlobStoreApiSoftQuota softQuota;

  @Valid
  @NotNull
  @ApiModelProperty(value = "The GC Storage specific configuration details for the GC Storage object that'll contain " +
      "the blob store.")
  private final GoogleCloudBlobStoreApiBucketConfiguration bucketConfiguration;

  @JsonCreator
  public GoogleCloudBlobstoreApiModel(@JsonProperty("name") final String name,
                                      @JsonProperty("softQuota") final BlobStoreApiSoftQuota softQuota,
                                      @JsonProperty("bucketConfiguration") final GoogleCloudBlobStoreApiBucketConfiguration bucketConfiguration) {
    // Stores the values as given; name and bucketConfiguration may still be null here, since
    // @NotNull is enforced only when validation runs.
    this.name = name;
    this.softQuota = softQuota;
    this.bucketConfiguration = bucketConfiguration;
  }

  public String getName() {
    return name;
  }

  public BlobStoreApiSoftQuota getSoftQuota() {
    return softQuota;
  }

  public GoogleCloudBlobStoreApiBucketConfiguration getBucketConfiguration() {
    return bucketConfiguration;
  }

  @ApiModelProperty(value = "The blob store type.", readOnly = true, example = "Google Cloud Storage")
  public String getType() {
    return "Google Cloud Storage";
  }
}

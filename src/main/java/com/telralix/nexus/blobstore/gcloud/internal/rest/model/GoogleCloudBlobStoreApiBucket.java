/*
 * Describes the Google Cloud Storage bucket that backs a blob store, as an immutable JSON value
 * that Jackson builds through the property-annotated constructor. Because of NON_NULL inclusion,
 * any field left null is dropped from serialized output rather than written as null.
 */
package com.telralix.nexus.blobstore.gcloud.internal.rest.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

import static com.fasterxml.jackson.annotation.JsonInclude.Include.NON_NULL;
import static io.swagger.annotations.ApiModelProperty.AccessMode.READ_WRITE;

@JsonInclude(NON_NULL)
public class GoogleCloudBlobStoreApiBucket {

  @Valid
  @NotNull
  @ApiModelProperty(value = "The name of the GC Storage bucket", required = true, accessMode = READ_WRITE)
  @JsonProperty("name")
  private final String name;

  @ApiModelProperty(value = "GCP Project ID", example = "project_123")
  @JsonProperty("projectId")
  private final String projectId;

  @Valid
  @ApiModelProperty(value = "The GCP region to create a new GC Storage bucket in or an existing GC Storage bucket's " +
      "region. Should be the same as Nexus deployment region.", example = "us-central1", accessMode = READ_WRITE)
  @JsonProperty("region")
  private final String region;

  @ApiModelProperty(value = "The GC Storage blob store (i.e GC Storage object) key prefix")
  private final String prefix;

  /**
   * Plain assignments with no checks or trimming, so blank strings and nulls pass through
   * unchanged.
   */
  public GoogleCloudBlobStoreApiBucket(@JsonProperty("name") final String name,
                                       @JsonProperty("projectId") final String projectId,
                                       @JsonProperty("region") final String region,
                                       @JsonProperty("prefix") final String prefix) {
    this.name = name;
    this.projectId = projectId;
    this.region = region;
    this.prefix = prefix;
  }

  public String getName() {
    return name;
  }

  public String getProjectId() {
    return projectId;
  }

  public String getRegion() {
    return region;
  }

  public String getPrefix() {
    return prefix;
  }
}

/*
 * Groups the bucket, authentication, encryption and advanced connection parts of a Google Cloud
 * blob store into one immutable JSON value. Jackson fills it through the constructor, binding each
 * part from its named JSON property. Only bucket is marked @NotNull, and @Valid makes validation
 * descend into it. Null parts are omitted from output.
 */
package com.telralix.nexus.blobstore.gcloud.internal.rest.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

import static com.fasterxml.jackson.annotation.JsonInclude.Include.NON_NULL;

@JsonInclude(NON_NULL)
public class GoogleCloudBlobStoreApiBucketConfiguration {

  @Valid
  @NotNull
  @ApiModelProperty(value = "Details of the GC Storage bucket such as name and region", required = true)
  private final GoogleCloudBlobStoreApiBucket bucket;

  @ApiModelProperty(value = "Security details for granting access the GC Storage API")
  @JsonProperty(access = JsonProperty.Access.READ_ONLY)
  private final GoogleCloudBlobStoreApiBucketAuthentication bucketSecurity;

  @ApiModelProperty(value = "The type of encryption to use")
  @JsonProperty("encryption")
  private final GoogleCloudBlobStoreApiEncryption encryption;

  @ApiModelProperty(value = "A custom endpoint URL, pool size", hidden = true)
  @JsonProperty("advancedConnection")
  private final GoogleCloudBlobStoreApiAdvancedBucketConnection advancedBucketConnection;

  // Every parameter carries @JsonProperty, so Jackson can use this constructor.
  public GoogleCloudBlobStoreApiBucketConfiguration(@JsonProperty("bucket") final GoogleCloudBlobStoreApiBucket bucket,
                                                    @JsonProperty("security") final GoogleCloudBlobStoreApiBucketAuthentication bucketSecurity,
                                                    @JsonProperty("encryption") final GoogleCloudBlobStoreApiEncryption encryption,
                                                    @JsonProperty("advancedConnection") final GoogleCloudBlobStoreApiAdvancedBucketConnection advancedBucketConnection) {
    // No null checks: any part, including bucket, may be null until validation runs, so code that
    // reads nested values must guard against null.
    this.bucket = bucket;
    this.bucketSecurity = bucketSecurity;
    this.encryption = encryption;
    this.advancedBucketConnection = advancedBucketConnection;
  }

  /**
   * Returns the stored nested instance, not a copy; the nested models expose no setters, so
   * sharing it does not let callers change it.
   */
  public GoogleCloudBlobStoreApiBucket getBucket() {
    return bucket;
  }

  public GoogleCloudBlobStoreApiBucketAuthentication getBucketSecurity() {
    return bucketSecurity;
  }

  public GoogleCloudBlobStoreApiEncryption getEncryption() {
    return encryption;
  }

  public GoogleCloudBlobStoreApiAdvancedBucketConnection getAdvancedBucketConnection() {
    return advancedBucketConnection;
  }
}

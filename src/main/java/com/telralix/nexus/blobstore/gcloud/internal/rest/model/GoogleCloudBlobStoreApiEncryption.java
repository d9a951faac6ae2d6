/*
 * Holds the server-side encryption choice and optional KMS key of a Google Cloud blob store as an
 * immutable JSON value, omitting null fields when serialized.
 */
package com.telralix.nexus.blobstore.gcloud.internal.rest.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import static com.fasterxml.jackson.annotation.JsonInclude.Include.NON_NULL;

@JsonInclude(NON_NULL)
public class GoogleCloudBlobStoreApiEncryption {

  @ApiModelProperty(value = "The type of GCP server side encryption to use.", allowableValues = "default, " +
      "kmsManagedEncryption")
  private final String encryptionType;

  @ApiModelProperty(value = "CryptoKey ID for KMS encryption.")
  private final String encryptionKey;

  @JsonCreator
  public GoogleCloudBlobStoreApiEncryption(@JsonProperty("encryptionType") final String encryptionType,
                                           @JsonProperty("encryptionKey") final String encryptionKey) {
    // Neither value is checked here: the allowed type names appear only in the documentation, so
    // any string, or null, is stored as given.
    this.encryptionType = encryptionType;
    this.encryptionKey = encryptionKey;
  }

  public String getEncryptionType() {
    return encryptionType;
  }

  public String getEncryptionKey() {
    return encryptionKey;
  }
}

/*
 * Holds how a Google Cloud blob store authenticates, namely a method name and an optional account
 * key, as a JSON value whose null fields are left out when serialized.
 */
package com.telralix.nexus.blobstore.gcloud.internal.rest.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import javax.validation.constraints.NotNull;

import static com.fasterxml.jackson.annotation.JsonInclude.Include.NON_NULL;

@JsonInclude(NON_NULL)
public class GoogleCloudBlobStoreApiBucketAuthentication {

  @NotNull
  @ApiModelProperty(value = "The type of Google Cloud authentication to use.",
      allowableValues = "applicationDefault,accountKey", required = true)
  private String authenticationMethod;

  @ApiModelProperty(value = "The credentials JSON file.")
  private String accountKey;

  public GoogleCloudBlobStoreApiBucketAuthentication() {
  }

  @JsonCreator
  public GoogleCloudBlobStoreApiBucketAuthentication(@JsonProperty("method") final String authenticationMethod, @JsonProperty("accountKey") final String accountKey) {
    this.authenticationMethod = authenticationMethod;
    this.accountKey = accountKey;
  }

  public String getAuthenticationMethod() {
    return authenticationMethod;
  }

  public String getAccountKey() {
    return accountKey;
  }
}

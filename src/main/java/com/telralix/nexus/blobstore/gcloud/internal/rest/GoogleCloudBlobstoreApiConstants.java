/*
 * Holds the user-facing error texts for the Google Cloud Storage blob store REST endpoint. Two of
 * them are String.format patterns with one %s each, and the resource fills the type-mismatch
 * pattern with the configuration's name.
 */
package com.telralix.nexus.blobstore.gcloud.internal.rest;

public class GoogleCloudBlobstoreApiConstants
{
  public static final String BLOB_STORE_TYPE_MISMATCH_ERROR_FORMAT =
      "Blob store '%s' is not a Google Cloud Storage blob store";

  public static final String BLOB_STORE_NAME_ALREADY_EXISTS_ERROR_MESSAGE =
      "A blob store with that name already exists";

  public static final String NON_EXISTENT_BLOB_STORE_ERROR_MESSAGE_FORMAT =
      "No Google Cloud Storage blob store called '%s'";

  public static final String BLOB_STORE_NAME_UPDATE_ERROR_MESSAGE =
      "Renaming a Google Cloud Storage blob store name is not supported";

  public static final String PRO_LICENSE_REQUIRED_ERROR_MESSAGE =
      "Pro license required for creating or updating Google Cloud Storage blob stores.";

  /**
   * Private so the class stays a holder of constants and cannot be instantiated.
   */
  private GoogleCloudBlobstoreApiConstants() {
    // no-op
  }
}

/*
 * Validates create and update requests for Google Cloud blob stores against the blob store
 * manager. Some failures throw at once; the rest are gathered into a list that is joined with
 * commas into a single ValidationErrorsException keyed on "name". Create rejects a name already in
 * use before any other check runs. Update requires the named store to exist, the body name to
 * match the path name, and the existing store to have the Google Cloud Storage type. Both checks
 * verify the KMS key format.
 */
package com.telralix.nexus.blobstore.gcloud.internal.rest.config;

import com.google.common.base.Preconditions;
import com.telralix.nexus.blobstore.gcloud.internal.rest.model.GoogleCloudBlobStoreApiEncryption;
import com.telralix.nexus.blobstore.gcloud.internal.rest.model.GoogleCloudBlobstoreApiModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;
import javax.ws.rs.core.Response;

import org.apache.commons.lang.StringUtils;
import org.sonatype.nexus.blobstore.api.BlobStore;
import org.sonatype.nexus.blobstore.api.BlobStoreConfiguration;
import org.sonatype.nexus.blobstore.api.BlobStoreManager;
import org.sonatype.nexus.blobstore.rest.BlobStoreResourceUtil;
import org.sonatype.nexus.rest.ValidationErrorsException;
import org.sonatype.nexus.rest.WebApplicationMessageException;

import static com.telralix.nexus.blobstore.gcloud.internal.rest.GoogleCloudBlobstoreApiConstants.BLOB_STORE_NAME_ALREADY_EXISTS_ERROR_MESSAGE;
import static com.telralix.nexus.blobstore.gcloud.internal.rest.GoogleCloudBlobstoreApiConstants.BLOB_STORE_NAME_UPDATE_ERROR_MESSAGE;
import static com.telralix.nexus.blobstore.gcloud.internal.rest.GoogleCloudBlobstoreApiConstants.BLOB_STORE_TYPE_MISMATCH_ERROR_FORMAT;
import static javax.ws.rs.core.MediaType.APPLICATION_JSON;

/**
 * REST API validation for blob store related requests for Google Cloud
 */
@Named
@Singleton
public class GoogleCloudBlobstoreApiValidation
{
  private static final String BLOB_STORE_NAME = "name";

  private static final String COMMA = ",";

  private final BlobStoreManager blobStoreManager;

  @Inject
  public GoogleCloudBlobstoreApiValidation(final BlobStoreManager blobStoreManager) {
    this.blobStoreManager = Preconditions.checkNotNull(blobStoreManager);
  }

  public void validateCreateRequest(final GoogleCloudBlobstoreApiModel apiModel) {
    // A name already in use ends validation with 400 Bad Request, so the blank-name and key checks
    // run only for new names.
    if (blobStoreManager.exists(apiModel.getName())) {
      throw new WebApplicationMessageException(
          Response.Status.BAD_REQUEST,
          BLOB_STORE_NAME_ALREADY_EXISTS_ERROR_MESSAGE,
          APPLICATION_JSON);
    }

    List<String> errors = new ArrayList<>();
    checkBlobStoreNameNotEmpty(apiModel.getName(), errors);
    checkCustomEncryptionKeyMatchRegex(apiModel.getBucketConfiguration().getEncryption(), errors);

    if (!errors.isEmpty()) {
      // Messages are joined without spaces, e.g. two errors "A" and "B" become "A,B".
      throw new ValidationErrorsException(BLOB_STORE_NAME, String.join(COMMA, errors));
    }
  }

  public void validateUpdateRequest(final GoogleCloudBlobstoreApiModel apiModel, final String blobStoreName) {
    List<String> errors = new ArrayList<>();
    // A missing store throws a not-found error straight away, so the collected checks below run
    // only for stores that exist.
    checkBlobStoreExists(blobStoreName);
    checkBlobStoreNamesMatch(apiModel, blobStoreName, errors);
    checkBlobStoreTypeIsGoogleCloud(blobStoreName, errors);
    checkCustomEncryptionKeyMatchRegex(apiModel.getBucketConfiguration().getEncryption(), errors);

    if (!errors.isEmpty()) {
      throw new ValidationErrorsException(BLOB_STORE_NAME, String.join(COMMA, errors));
    }
  }

  private boolean checkBlobStoreExists(final String blobStoreName) {
    if (!blobStoreManager.exists(blobStoreName)) {
      throw BlobStoreResourceUtil.createBlobStoreNotFoundException("Google Cloud Storage", blobStoreName);
    }
    return true;
  }

  private void checkBlobStoreNamesMatch(final GoogleCloudBlobstoreApiModel apiModel,
                                        final String blobStoreName,
                                        final List<String> errors)
  {
    // The comparison ignores case, so a body name "Store1" for path name "store1" passes.
    if (!StringUtils.equalsIgnoreCase(apiModel.getName(), blobStoreName)) {
      errors.add(BLOB_STORE_NAME_UPDATE_ERROR_MESSAGE);
    }
  }

  private void checkBlobStoreTypeIsGoogleCloud(final String blobStoreName, final List<String> errors) {
    if (existingBlobStoreIsNotGoogleCloud(blobStoreName)) {
      errors.add(String.format(BLOB_STORE_TYPE_MISMATCH_ERROR_FORMAT, blobStoreName));
    }
  }

  private boolean existingBlobStoreIsNotGoogleCloud(final String blobStoreName) {
    // A null store from the manager, a null configuration or a null type all count as not Google
    // Cloud. The type is matched ignoring case, so "google cloud storage" also passes.
    return !Optional.ofNullable(blobStoreManager.get(blobStoreName))
        .map(BlobStore::getBlobStoreConfiguration)
        .map(BlobStoreConfiguration::getType)
        .filter(type -> StringUtils.equalsIgnoreCase("Google Cloud Storage", type))
        .isPresent();
  }

  private void checkBlobStoreNameNotEmpty(final String blobStoreName, final List<String> errors) {
    if (StringUtils.isBlank(blobStoreName)) {
      errors.add("Blob store name cannot be empty");
    }
  }

  private void checkCustomEncryptionKeyMatchRegex(
      final GoogleCloudBlobStoreApiEncryption encryption,
      final List<String> errors)
  {
    // Each of the four variable segments must be one or more letters, digits or hyphens, and the
    // whole key must match from start to end. For example,
    // projects/p1/locations/us-east1/keyRings/ring/cryptoKeys/key1 matches, while a segment with
    // an underscore or a trailing slash fails.
    final String regex = "^projects/[a-zA-Z0-9-]+/locations/[a-zA-Z0-9-]+/keyRings/[a-zA-Z0-9-]+/cryptoKeys/[a-zA-Z0-9-]+$";
    // Only the kmsManagedEncryption type is checked; for any other type, or when there is no
    // encryption section, any key is accepted.
    if (encryption != null && "kmsManagedEncryption".equals(encryption.getEncryptionType())) {
      // The blank test comes first and short-circuits, so a null key is reported as an error
      // instead of calling matches on null.
      if (StringUtils.isBlank(encryption.getEncryptionKey()) || !encryption.getEncryptionKey().matches(regex)) {
        errors.add("KMS managed encryption key must match the pattern: projects/PROJECT_ID/locations/LOCATION/keyRings/KEY_RING_NAME/cryptoKeys/KEY_NAME");
      }
    }
  }
}

/*
 * Converts a stored blob store configuration into the REST API model by reading two attribute
 * groups: the quota group for the soft quota, and the Google Cloud group for the bucket,
 * authentication, encryption and connection sections. All static methods read values through
 * getValue, so every attribute reaches the model as a string or null. Each optional section
 * builder returns null when its deciding attributes are absent, so the API model carries null
 * instead of an empty section object.
 */
package com.telralix.nexus.blobstore.gcloud.internal.rest.config;

import com.telralix.nexus.blobstore.gcloud.internal.rest.model.GoogleCloudBlobStoreApiAdvancedBucketConnection;
import com.telralix.nexus.blobstore.gcloud.internal.rest.model.GoogleCloudBlobStoreApiBucket;
import com.telralix.nexus.blobstore.gcloud.internal.rest.model.GoogleCloudBlobStoreApiBucketAuthentication;
import com.telralix.nexus.blobstore.gcloud.internal.rest.model.GoogleCloudBlobStoreApiBucketConfiguration;
import com.telralix.nexus.blobstore.gcloud.internal.rest.model.GoogleCloudBlobStoreApiEncryption;
import com.telralix.nexus.blobstore.gcloud.internal.rest.model.GoogleCloudBlobstoreApiModel;

import java.util.Objects;
import java.util.Optional;

import org.apache.commons.lang3.ObjectUtils;
import org.sonatype.nexus.blobstore.api.BlobStoreConfiguration;
import org.sonatype.nexus.blobstore.rest.BlobStoreApiSoftQuota;
import org.sonatype.nexus.common.collect.NestedAttributesMap;

/**
 * Maps a {@link BlobStoreConfiguration} to a {@link GoogleCloudBlobstoreApiModel}
 */
public class GoogleBlobStoreApiConfigurationMapper
{
  public static GoogleCloudBlobstoreApiModel map(final BlobStoreConfiguration configuration) {
    return new GoogleCloudBlobstoreApiModel(
        configuration.getName(),
        createSoftQuota(configuration),
        createGoogleCloudBlobStoreBucketConfiguration(configuration));
  }

  /**
   * Returns null when the quota group is empty or when either the type or the limit is missing, so
   * a half-filled quota never appears in the model. The limit is stored as text and parsed here,
   * e.g. "1048576" becomes 1048576L; a non-numeric limit throws NumberFormatException.
   */
  private static BlobStoreApiSoftQuota createSoftQuota(BlobStoreConfiguration configuration) {
    NestedAttributesMap softQuotaAttributes = configuration.attributes("blobStoreQuotaConfig");
    if (!softQuotaAttributes.isEmpty()) {
      String quotaType = getValue(softQuotaAttributes, "quotaType");
      String quotaLimit = getValue(softQuotaAttributes, "quotaLimitBytes");
      if (Objects.nonNull(quotaType) && Objects.nonNull(quotaLimit)) {
        BlobStoreApiSoftQuota blobStoreApiSoftQuota = new BlobStoreApiSoftQuota();
        blobStoreApiSoftQuota.setType(quotaType);
        blobStoreApiSoftQuota.setLimit(Long.parseLong(quotaLimit));
        return blobStoreApiSoftQuota;
      }
    }
    return null;
  }

  private static String getValue(final NestedAttributesMap attributes, final String key) {
    // Any stored value is turned into text, e.g. an Integer 42 becomes "42". A missing key yields
    // null rather than the string "null", which the null checks in the section builders rely on.
    return Objects.toString(attributes.get(key), null);
  }

  private static GoogleCloudBlobStoreApiBucketConfiguration createGoogleCloudBlobStoreBucketConfiguration(
      final BlobStoreConfiguration configuration)
  {
    final NestedAttributesMap gcBucketAttributes = configuration.attributes(GoogleCloudConfigurationConstants.CONFIG_KEY);
    return new GoogleCloudBlobStoreApiBucketConfiguration(
        buildGoogleCloudBlobStoreBucket(gcBucketAttributes),
        buildGoogleCloudBlobStoreBucketSecurity(gcBucketAttributes),
        buildGoogleCloudBlobStoreEncryption(gcBucketAttributes),
        buildGoogleCloudBlobStoreAdvancedBucketConnection(gcBucketAttributes));
  }

  private static GoogleCloudBlobStoreApiBucket buildGoogleCloudBlobStoreBucket(
      final NestedAttributesMap attributes)
  {
    return new GoogleCloudBlobStoreApiBucket(
        getValue(attributes, "bucketName"),
        getValue(attributes, "project"),
        getValue(attributes, "region"),
        getValue(attributes, "prefix"));
  }

  private static GoogleCloudBlobStoreApiBucketAuthentication buildGoogleCloudBlobStoreBucketSecurity(
      final NestedAttributesMap attributes)
  {
    String authMethod = getValue(attributes, "auth_method");
    String accountKey = getValue(attributes, "auth_account_key");

    // The authentication section exists only when a method is stored; the account key may still be
    // null inside it.
    if (authMethod != null) {
      return new GoogleCloudBlobStoreApiBucketAuthentication(
          authMethod, accountKey);
    }
    return null;
  }

  private static GoogleCloudBlobStoreApiEncryption buildGoogleCloudBlobStoreEncryption(
      NestedAttributesMap gcBucketAttributes)
  {
    String encryptionType = getValue(gcBucketAttributes, "encryption_type");
    String encryptionKey = getValue(gcBucketAttributes, "encryption_key");

    // Either value alone is enough to build the section, so a stored key with no type gives an
    // encryption object whose type is null.
    if (ObjectUtils.anyNotNull(encryptionKey, encryptionType)) {
      return new GoogleCloudBlobStoreApiEncryption(encryptionType, encryptionKey);
    }

    return null;
  }

  private static GoogleCloudBlobStoreApiAdvancedBucketConnection buildGoogleCloudBlobStoreAdvancedBucketConnection(
      final NestedAttributesMap attributes)
  {
    String endpoint = getValue(attributes, "endpoint");
    // An empty string is treated the same as a missing value, so "" never reaches Integer.valueOf,
    // which would throw on it; e.g. "10" becomes 10, while "" and null both become null.
    // Non-numeric text such as "ten" still throws NumberFormatException.
    Integer maxConnectionPoolSize = Optional.ofNullable(getValue(attributes, "max_connection_pool_size"))
        .filter(val -> !"".equals(val))
        .map(Integer::valueOf)
        .orElse(null);

    if (ObjectUtils.anyNotNull(endpoint, maxConnectionPoolSize)) {
      return new GoogleCloudBlobStoreApiAdvancedBucketConnection(endpoint, maxConnectionPoolSize);
    }

    return null;
  }
}

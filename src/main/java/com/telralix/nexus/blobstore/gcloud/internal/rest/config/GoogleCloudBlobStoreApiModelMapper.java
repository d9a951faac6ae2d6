/*
 * Turns a Google Cloud REST request into a BlobStoreConfiguration by taking an existing
 * configuration as the template and layering the request's fields on top through
 * GoogleCloudBlobStoreConfigurationBuilder. The bucket section is required, while the
 * authentication, encryption, advanced connection and soft quota sections are applied only when
 * present. The account key passes through the credentials provider first, so the stored value is
 * whatever getEncryptedAccountKey returns rather than the key sent in the request.
 */
package com.telralix.nexus.blobstore.gcloud.internal.rest.config;

import com.google.common.base.Preconditions;
import com.telralix.nexus.blobstore.gcloud.internal.GoogleCloudCredentialsProvider;
import com.telralix.nexus.blobstore.gcloud.internal.rest.model.GoogleCloudBlobStoreApiAdvancedBucketConnection;
import com.telralix.nexus.blobstore.gcloud.internal.rest.model.GoogleCloudBlobStoreApiBucket;
import com.telralix.nexus.blobstore.gcloud.internal.rest.model.GoogleCloudBlobStoreApiBucketAuthentication;
import com.telralix.nexus.blobstore.gcloud.internal.rest.model.GoogleCloudBlobStoreApiBucketConfiguration;
import com.telralix.nexus.blobstore.gcloud.internal.rest.model.GoogleCloudBlobStoreApiEncryption;
import com.telralix.nexus.blobstore.gcloud.internal.rest.model.GoogleCloudBlobstoreApiModel;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.sonatype.nexus.blobstore.api.BlobStoreConfiguration;
import org.sonatype.nexus.blobstore.rest.BlobStoreApiSoftQuota;

/**
 * Maps the blob store api model data fields to their respective blob store configuration ones.
 */
@Named
@Singleton
public class GoogleCloudBlobStoreApiModelMapper
{
  private final GoogleCloudCredentialsProvider googleCloudCredentialsProvider;

  @Inject
  public GoogleCloudBlobStoreApiModelMapper(final GoogleCloudCredentialsProvider googleCloudCredentialsProvider) {
    this.googleCloudCredentialsProvider = Preconditions.checkNotNull(googleCloudCredentialsProvider);
  }

  public BlobStoreConfiguration map(
      final BlobStoreConfiguration blobStoreConfiguration,
      final GoogleCloudBlobstoreApiModel request)
  {
    Preconditions.checkNotNull(blobStoreConfiguration);
    Preconditions.checkNotNull(request);

    // A request without a bucket configuration, or one without a bucket inside it, fails here with
    // NullPointerException before any builder call runs.
    GoogleCloudBlobStoreApiBucketConfiguration bucketConfiguration = Preconditions.checkNotNull(request.getBucketConfiguration());
    GoogleCloudBlobStoreApiBucket bucket = Preconditions.checkNotNull(bucketConfiguration.getBucket(), "Missing bucket configuration");

    // The builder's bucket method rejects a null bucket name at once, so a bucket without a name
    // fails during this chain rather than at build time.
    GoogleCloudBlobStoreConfigurationBuilder builder = GoogleCloudBlobStoreConfigurationBuilder.builder(blobStoreConfiguration, request.getName())
        .bucket(bucket.getName())
        .region(bucket.getRegion())
        .projectId(bucket.getProjectId())
        .prefix(bucket.getPrefix());

    GoogleCloudBlobStoreApiBucketAuthentication bucketSecurity = bucketConfiguration.getBucketSecurity();
    if (bucketSecurity != null) {
      builder.authMethod(bucketSecurity.getAuthenticationMethod());
      // The method is set even when no key is given; the provider is called only for a non-null
      // key.
      if (bucketSecurity.getAccountKey() != null) {
        builder.accountKey(googleCloudCredentialsProvider.getEncryptedAccountKey(bucketSecurity.getAccountKey()));
      }
    }

    GoogleCloudBlobStoreApiEncryption encryption = bucketConfiguration.getEncryption();
    if (encryption != null) {
      // The builder keeps each of these only when it is non-null, so a null key or type leaves
      // that attribute absent in the built configuration.
      builder.encryptionKey(encryption.getEncryptionKey());
      builder.encryptionType(encryption.getEncryptionType());
    }

    GoogleCloudBlobStoreApiAdvancedBucketConnection advanced = bucketConfiguration.getAdvancedBucketConnection();
    if (advanced != null) {
      builder.endpoint(advanced.getEndpoint());
      builder.maxConnectionPool(advanced.getMaxConnectionPoolSize());
    }

    BlobStoreApiSoftQuota softQuota = request.getSoftQuota();
    if (softQuota != null) {
      // A quota with a type but no limit fails with "Missing quota limit"; the type itself is
      // passed through without a check.
      builder.quotaConfig(softQuota.getType(), Preconditions.checkNotNull(softQuota.getLimit(), "Missing quota limit"));
    }

    return builder.build();
  }
}

package com.telralix.nexus.blobstore.gcloud.internal;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.auth.http.HttpCredentialsAdapter;
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.Locale;
import java.util.Optional;

import javax.annotation.Nullable;
import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.sonatype.goodies.common.ComponentSupport;
import org.sonatype.nexus.blobstore.api.BlobStore;
import org.sonatype.nexus.blobstore.api.BlobStoreConfiguration;
import org.sonatype.nexus.blobstore.api.BlobStoreManager;

import static com.telralix.nexus.blobstore.gcloud.internal.rest.config.GoogleCloudConfigurationConstants.CONFIG_KEY;

/**
 * Looks up the region of a blob store's bucket: its location in the Cloud Storage JSON API, whose
 * base URL is the system property {@value #STORAGE_URL_PROPERTY}.
 */
@Named
@Singleton
public class GoogleCloudRegionLookup
    extends ComponentSupport
{
  static final String STORAGE_URL_PROPERTY = "googlecloud.storage.url";

  static final String GET_BUCKET_URL =
      System.getProperty(STORAGE_URL_PROPERTY, "https://storage.googleapis.com") + "/storage/v1/b/%s";

  private final BlobStoreManager blobStoreManager;

  private final GoogleCloudCredentialsProvider credentialsProvider;

  @Inject
  public GoogleCloudRegionLookup(
      final BlobStoreManager blobStoreManager,
      final GoogleCloudCredentialsProvider credentialsProvider)
  {
    this.blobStoreManager = Preconditions.checkNotNull(blobStoreManager);
    this.credentialsProvider = Preconditions.checkNotNull(credentialsProvider);
  }

  /**
   * The bucket's location lower-cased, for example "us-central1", or null when the bucket does not
   * exist or can't be read. The credentials are those of the configuration stored under the same
   * name, whose account key is never masked, or of the given one while none is stored.
   */
  @Nullable
  public String getRegion(final BlobStoreConfiguration configuration) {
    String bucketName = configuration.attributes(CONFIG_KEY).get("bucketName", String.class);
    BlobStoreConfiguration credentialsSource = Optional.ofNullable(blobStoreManager.get(configuration.getName()))
        .map(BlobStore::getBlobStoreConfiguration)
        .orElse(configuration);
    try {
      HttpCredentialsAdapter credentials = new HttpCredentialsAdapter(credentialsProvider.getCredentials(credentialsSource));
      String bucket = new NetHttpTransport().createRequestFactory(credentials)
          .buildGetRequest(new GenericUrl(String.format(GET_BUCKET_URL, bucketName)))
          .execute()
          .parseAsString();
      String location = new ObjectMapper().readTree(bucket).path("location").asText(null);
      return location == null ? null : location.toLowerCase(Locale.ROOT);
    }
    catch (IOException e) {
      log.warn("Could not look up the region of bucket {}", bucketName, e);
      return null;
    }
  }
}

package com.telralix.nexus.blobstore.gcloud.internal.rest.config;

import com.google.common.base.Preconditions;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import org.sonatype.nexus.blobstore.BlobStoreConfigurationBuilder;
import org.sonatype.nexus.blobstore.api.BlobStoreConfiguration;
import org.sonatype.nexus.common.collect.NestedAttributesMap;

/**
 * Builds a Google Cloud Storage blob store configuration. The type is fixed when the builder is
 * created, and the bucket settings are written under CONFIG_KEY when build runs.
 */
public class GoogleCloudBlobStoreConfigurationBuilder
    extends BlobStoreConfigurationBuilder
{
  private String bucket;

  private String region;

  private String projectId;

  /**
   * Optional fields separate a value that was never given from one that was. Build writes only the
   * present ones.
   */
  private Optional<String> prefix = Optional.empty();

  private Optional<String> authenticationMethod = Optional.empty();

  private Optional<String> accountKey = Optional.empty();

  private Optional<String> encryptionType = Optional.empty();

  private Optional<String> encryptionKey = Optional.empty();

  private Optional<String> endpoint = Optional.empty();

  private Optional<String> maxConnectionPool = Optional.empty();

  /**
   * This calls super.type directly because this class's own type override always throws.
   */
  private GoogleCloudBlobStoreConfigurationBuilder(final Supplier<BlobStoreConfiguration> configuration, final String name) {
    super(name, configuration);
    super.type("Google Cloud Storage");
  }

  /**
   * Returns a builder that is initialized with the given configuration template.
   *
   * @param configuration A configuration to use as template.
   * @param name Blob store name.
   * @return A new {@code GoogleCloudBlobStoreConfigurationBuilder} instance.
   */
  public static GoogleCloudBlobStoreConfigurationBuilder builder(final BlobStoreConfiguration configuration, final String name) {
    // The supplier returns the same template instance on every call.
    return new GoogleCloudBlobStoreConfigurationBuilder(() -> configuration, name);
  }

  /**
   * Returns a builder that is initialized with the given configuration template.
   *
   * @param configuration A supplier of the configuration to use as template.
   * @param name Blob store name.
   * @return A new {@code GoogleCloudBlobStoreConfigurationBuilder} instance.
   */
  public static GoogleCloudBlobStoreConfigurationBuilder builder(final Supplier<BlobStoreConfiguration> configuration, final String name) {
    return new GoogleCloudBlobStoreConfigurationBuilder(configuration, name);
  }

  /**
   * Google Cloud Storage bucket to use by this blob store.
   *
   * @param bucketName Google Cloud Storage bucket name.
   * @return This builder instance for method chaining.
   */
  public GoogleCloudBlobStoreConfigurationBuilder bucket(final String bucketName) {
    // Null is rejected here at once. Build checks again because the bucket may never have been
    // set.
    this.bucket = Preconditions.checkNotNull(bucketName, "Missing bucket name");
    return this;
  }

  /**
   * Google Cloud project to use by this blob store.
   *
   * @param projectId Google Cloud project name.
   * @return This builder instance for method chaining.
   */
  public GoogleCloudBlobStoreConfigurationBuilder projectId(final String projectId) {
    // Project and region are plain fields, so build always writes them, even when they are null.
    this.projectId = projectId;
    return this;
  }

  public GoogleCloudBlobStoreConfigurationBuilder region(final String region) {
    this.region = region;
    return this;
  }

  /**
   * Google Cloud Storage bucket prefix to use by this blob store.
   *
   * @param prefix Google Cloud Storage bucket prefix name.
   * @return This builder instance for method chaining.
   */
  public GoogleCloudBlobStoreConfigurationBuilder prefix(final @Nullable String prefix) {
    this.prefix = Optional.ofNullable(prefix);
    return this;
  }

  /**
   * Authentication method used by this blob store.
   *
   * @param authenticationMethod the method to use in Google Cloud Storage bucket authentication.
   * @return This builder instance for method chaining.
   */
  public GoogleCloudBlobStoreConfigurationBuilder authMethod(final @Nullable String authenticationMethod) {
    this.authenticationMethod = Optional.ofNullable(authenticationMethod);
    return this;
  }

  /**
   * Account key to use in credential authentication.
   *
   * @param accountKey account key to use in Google Cloud Storage bucket authentication.
   * @return This builder instance for method chaining.
   */
  public GoogleCloudBlobStoreConfigurationBuilder accountKey(final @Nullable String accountKey) {
    this.accountKey = Optional.ofNullable(accountKey);
    return this;
  }

  /**
   * The key used in the blob store encryption.
   *
   * @param encryptionKey the key to be used in blob stores encryption.
   * @return This builder instance for method chaining.
   */
  public GoogleCloudBlobStoreConfigurationBuilder encryptionKey(final @Nullable String encryptionKey) {
    this.encryptionKey = Optional.ofNullable(encryptionKey);
    return this;
  }

  /**
   * The type of encryption to be used in blob stores encryption.
   *
   * @param encryptionType the type of encryption used in blob store.
   * @return This builder instance for method chaining.
   */
  public GoogleCloudBlobStoreConfigurationBuilder encryptionType(final @Nullable String encryptionType) {
    this.encryptionType = Optional.ofNullable(encryptionType);
    return this;
  }

  /**
   * Endpoint URL used for Google Cloud Storage bucket connection.
   *
   * @param endpoint the desired endpoint URL to be used in Google Cloud Storage bucket connection.
   * @return This builder instance for method chaining.
   */
  public GoogleCloudBlobStoreConfigurationBuilder endpoint(final @Nullable String endpoint) {
    this.endpoint = Optional.ofNullable(endpoint);
    return this;
  }

  /**
   * The maximum connection pool size used to define the number of concurrent connections with the Google Cloud Storage stores.
   *
   * @param maxConnectionPool the max number of connections used in Google Cloud Storage bucket connection.
   * @return This builder instance for method chaining.
   */
  public GoogleCloudBlobStoreConfigurationBuilder maxConnectionPool(final @Nullable String maxConnectionPool) {
    this.maxConnectionPool = Optional.ofNullable(maxConnectionPool);
    return this;
  }

  /**
   * The maximum connection pool size used to define the number of concurrent connections with the Google Cloud Storage stores.
   *
   * @param maxConnectionPool the max number of connections used in Google Cloud Storage bucket connection.
   * @return This builder instance for method chaining.
   */
  public GoogleCloudBlobStoreConfigurationBuilder maxConnectionPool(final @Nullable Integer maxConnectionPool) {
    // The size is kept as its decimal string, for example 8 becomes "8". Both overloads therefore
    // store the same form, which the configuration mapper reads back with Integer.valueOf.
    this.maxConnectionPool = Optional.ofNullable(maxConnectionPool).map(String::valueOf);
    return this;
  }

  @Override
  public BlobStoreConfigurationBuilder type(String type) {
    // The type is set once in the constructor and any later change is refused.
    throw new IllegalStateException("The type cannot be changed.");
  }

  @Override
  public BlobStoreConfiguration build() {
    // The base configuration is built first, and the Google Cloud attributes are then added to its
    // CONFIG_KEY map.
    BlobStoreConfiguration configuration = super.build();

    NestedAttributesMap configAttr = configuration.attributes(GoogleCloudConfigurationConstants.CONFIG_KEY);
    // Building without ever calling bucket throws NullPointerException with "Missing bucket name".
    configAttr.set("bucketName", Preconditions.checkNotNull(bucket, "Missing bucket name"));
    configAttr.set("project", projectId);
    configAttr.set("region", region);
    prefix.ifPresent(set(configAttr, "prefix"));
    authenticationMethod.ifPresent(set(configAttr, "auth_method"));
    accountKey.ifPresent(set(configAttr, "auth_account_key"));
    encryptionType.ifPresent(set(configAttr, "encryption_type"));
    encryptionKey.ifPresent(set(configAttr, "encryption_key"));
    endpoint.ifPresent(set(configAttr, "endpoint"));
    maxConnectionPool.ifPresent(set(configAttr, "max_connection_pool_size"));

    return configuration;
  }

  /**
   * Returns a consumer that writes the given value under the given key, for use with
   * Optional.ifPresent.
   */
  private static Consumer<Object> set(NestedAttributesMap attributes, String key) {
    return value -> attributes.set(key, value);
  }
}

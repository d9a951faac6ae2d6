package com.telralix.nexus.blobstore.gcloud.internal;

import com.google.auth.oauth2.GoogleCredentials;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Collections;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;
import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.sonatype.nexus.blobstore.api.BlobStoreConfiguration;
import org.sonatype.nexus.common.collect.NestedAttributesMap;

import static com.telralix.nexus.blobstore.gcloud.internal.rest.config.GoogleCloudConfigurationConstants.CONFIG_KEY;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Encrypts account keys for storage, and gives the Google credentials of a stored configuration.
 * An account key is stored as Base64 text of a random IV followed by its AES/GCM ciphertext, under
 * a key derived from the passphrase of the system property {@value #PASSPHRASE_PROPERTY}.
 */
@Named
@Singleton
public class GoogleCloudCredentialsProvider
{
  static final String PASSPHRASE_PROPERTY = "googlecloud.accountKey.passphrase";

  private static final String DEFAULT_PASSPHRASE = "google-cloud-blobstore-account-key";

  private static final byte[] SALT = "google-cloud-blobstore".getBytes(UTF_8);

  private static final String CIPHER = "AES/GCM/NoPadding";

  private static final int IV_LENGTH = 12;

  private static final int TAG_BITS = 128;

  private static final String CLOUD_PLATFORM_SCOPE = "https://www.googleapis.com/auth/cloud-platform";

  private final SecureRandom random = new SecureRandom();

  private final SecretKey key;

  @Inject
  public GoogleCloudCredentialsProvider() throws GeneralSecurityException {
    char[] passphrase = System.getProperty(PASSPHRASE_PROPERTY, DEFAULT_PASSPHRASE).toCharArray();
    byte[] derived = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
        .generateSecret(new PBEKeySpec(passphrase, SALT, 65536, 256))
        .getEncoded();
    this.key = new SecretKeySpec(derived, "AES");
  }

  public String getEncryptedAccountKey(final String accountKey) {
    try {
      byte[] iv = new byte[IV_LENGTH];
      random.nextBytes(iv);
      Cipher cipher = Cipher.getInstance(CIPHER);
      cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, iv));
      byte[] encrypted = cipher.doFinal(accountKey.getBytes(UTF_8));
      return Base64.getEncoder().encodeToString(ByteBuffer.allocate(iv.length + encrypted.length).put(iv).put(encrypted).array());
    }
    catch (GeneralSecurityException e) {
      throw new IllegalStateException("Account key could not be encrypted", e);
    }
  }

  /**
   * The stored account key when the configuration's auth_method is "accountKey", else the
   * application default credentials; scoped to the cloud-platform OAuth scope.
   */
  public GoogleCredentials getCredentials(final BlobStoreConfiguration configuration) throws IOException {
    NestedAttributesMap attributes = configuration.attributes(CONFIG_KEY);
    GoogleCredentials credentials = "accountKey".equals(attributes.get("auth_method"))
        ? GoogleCredentials.fromStream(new ByteArrayInputStream(decrypt(attributes.get("auth_account_key", String.class))))
        : GoogleCredentials.getApplicationDefault();
    return credentials.createScoped(Collections.singletonList(CLOUD_PLATFORM_SCOPE));
  }

  private byte[] decrypt(final String encryptedAccountKey) throws IOException {
    try {
      byte[] data = Base64.getDecoder().decode(encryptedAccountKey);
      Cipher cipher = Cipher.getInstance(CIPHER);
      cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, data, 0, IV_LENGTH));
      return cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
    }
    catch (GeneralSecurityException | IllegalArgumentException e) {
      throw new IOException("Stored account key could not be decrypted", e);
    }
  }
}

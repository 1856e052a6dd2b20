/*
 * Loads only the RSA public key, from the same class-path resource and X.509 decoding that GetKeys
 * uses. The constructor loads it once. Any failure, including a missing resource, is swallowed
 * with no report, so getPublicKey then returns null.
 */
package com.gallarel.security;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Security;
import java.security.spec.X509EncodedKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class GetYBIKey
{
  private PublicKey publicKey;

  public GetYBIKey()
  {
    getPublicKeyFromFile();
  }

  public PublicKey getPublicKey()
  {
    return publicKey;
  }

  public void getPublicKeyFromFile()
  {
    try
    {
      // Here the provider is registered inside the try, so a failure to register it also ends in a
      // null key.
      Security.addProvider(new BouncyCastleProvider());

      //Read in the public key
      InputStream keyFile = ClassLoader.getSystemResourceAsStream("com/gallarel/security/Keys/public.key");
      ByteArrayOutputStream bSrc = new ByteArrayOutputStream();

      int c;
      while((c = keyFile.read()) != -1)
      {
        bSrc.write(c);
      }
      keyFile.close();
      
      byte[] keyBuf = bSrc.toByteArray();
      bSrc.close();

      X509EncodedKeySpec x509spec = new X509EncodedKeySpec(keyBuf);
      KeyFactory factory = KeyFactory.getInstance("RSA");
      publicKey = factory.generatePublic(x509spec);
    }
    catch(Exception e)
    {
    }
  }
}

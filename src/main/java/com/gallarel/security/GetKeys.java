/*
 * Loads an RSA key pair from two class-path resources through the system class loader. The public
 * key is decoded as X.509 and the private key as PKCS#8. The constructor registers the
 * BouncyCastle provider and loads both keys, and each getter returns whatever its load produced. A
 * load that fails is reported to ErrorHandler and leaves its field null.
 */
package com.gallarel.security;

import com.gallarel.util.ErrorHandler;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class GetKeys
{
  private PublicKey publicKey;
  private PrivateKey privateKey;

  public GetKeys()
  {
    // If the provider is already installed, addProvider adds nothing, so building many instances
    // adds no duplicates.
    Security.addProvider(new BouncyCastleProvider());
    getPublicKeyFromFile();
    getPrivateKeyFromFile();
  }

  public PublicKey getPublicKey()
  {
    return publicKey;
  }

  public PrivateKey getPrivateKey()
  {
    return privateKey;
  }

  public void getPublicKeyFromFile()
  {
    try
    {
      //Read in the public key
      InputStream keyFile = ClassLoader.getSystemResourceAsStream("com/gallarel/security/Keys/public.key");
      ByteArrayOutputStream bSrc = new ByteArrayOutputStream();

      int c;
      // The stream is copied one byte at a time until it returns -1, its end.
      while((c = keyFile.read()) != -1)
      {
        bSrc.write(c);
      }
      keyFile.close();

      byte[] keyBuf = bSrc.toByteArray();
      bSrc.close();

      // The key is parsed only once the whole file is in memory, since the decoder needs the
      // complete encoded key.
      X509EncodedKeySpec x509spec = new X509EncodedKeySpec(keyBuf);
      KeyFactory factory = KeyFactory.getInstance("RSA");
      publicKey = factory.generatePublic(x509spec);
    }
    catch(Exception e)
    {
      ErrorHandler.handleError(e.toString());
    }
  }

  public void getPrivateKeyFromFile()
  {
    try
    {
      //Read in the private key
      InputStream keyFile = ClassLoader.getSystemResourceAsStream("com/gallarel/security/Keys/private.key");
      ByteArrayOutputStream bSrc = new ByteArrayOutputStream();

      int c;
      while((c = keyFile.read()) != -1)
      {
        bSrc.write(c);
      }
      keyFile.close();

      byte[] keyBuf = bSrc.toByteArray();
      bSrc.close();

      // Unlike the public key, the private key is read as a PKCS#8 encoding.
      PKCS8EncodedKeySpec pkcs8spec = new PKCS8EncodedKeySpec(keyBuf);
      KeyFactory factory = KeyFactory.getInstance("RSA");
      privateKey = factory.generatePrivate(pkcs8spec);
    }
    catch(Exception e)
    {
      ErrorHandler.handleError(e.toString());
    }
  }
}

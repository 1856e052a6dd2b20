package com.gallarel.security;

import com.gallarel.model.Project;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.jdom.Document;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * Reads an encrypted project file. Layout of the file:
 * <ol>
 * <li>the length n of the wrapped session key (4 bytes, big-endian);</li>
 * <li>the AES session key, encrypted with RSA/ECB/PKCS1Padding under the private key of the key
 * pair in com/gallarel/security/Keys (n bytes);</li>
 * <li>the 16-byte initialisation vector;</li>
 * <li>the project XML document, encrypted with AES/CBC/PKCS5Padding under the session key.</li>
 * </ol>
 * The session key is unwrapped with the public key, which is all a viewer holds (GetYBIKey).
 */
public class DecryptProjectFile
{
  public static Project decryptProjectFile(File file)
      throws IOException, GeneralSecurityException, JDOMException
  {
    DataInputStream in = new DataInputStream(new FileInputStream(file));
    byte[] wrappedKey;
    byte[] iv = new byte[16];
    byte[] content;
    try
    {
      int keyLength = in.readInt();
      if (keyLength < 0 || keyLength > in.available())
        throw new IOException("Not an encrypted project file: " + file);
      wrappedKey = new byte[keyLength];
      in.readFully(wrappedKey);
      in.readFully(iv);
      content = in.readAllBytes();
    }
    finally
    {
      in.close();
    }

    Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
    rsa.init(Cipher.DECRYPT_MODE, new GetYBIKey().getPublicKey());
    byte[] sessionKey = rsa.doFinal(wrappedKey);

    Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
    aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(sessionKey, "AES"), new IvParameterSpec(iv));
    byte[] xml = aes.doFinal(content);

    Document document = new SAXBuilder().build(new ByteArrayInputStream(xml));
    return Project.parseProject(document.getRootElement(), file);
  }
}

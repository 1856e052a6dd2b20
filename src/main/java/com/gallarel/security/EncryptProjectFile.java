package com.gallarel.security;

import com.gallarel.model.Project;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

import org.jdom.Document;
import org.jdom.JDOMException;
import org.jdom.output.XMLOutputter;

/**
 * Writes the encrypted project file that DecryptProjectFile reads, in the layout described
 * there: the project XML as the editor saves it, under a fresh AES session key that is wrapped
 * with the private key of GetKeys.
 */
public class EncryptProjectFile
{
  public static void encryptProjectFile(Project project, File file)
      throws IOException, GeneralSecurityException, JDOMException
  {
    ByteArrayOutputStream xml = new ByteArrayOutputStream();
    new XMLOutputter().output(new Document(project.exportToXML(false)), xml);

    KeyGenerator generator = KeyGenerator.getInstance("AES");
    generator.init(128);
    SecretKey sessionKey = generator.generateKey();
    byte[] iv = new byte[16];
    new SecureRandom().nextBytes(iv);

    Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
    rsa.init(Cipher.ENCRYPT_MODE, new GetKeys().getPrivateKey());
    byte[] wrappedKey = rsa.doFinal(sessionKey.getEncoded());

    Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
    aes.init(Cipher.ENCRYPT_MODE, sessionKey, new IvParameterSpec(iv));
    byte[] content = aes.doFinal(xml.toByteArray());

    DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
    try
    {
      out.writeInt(wrappedKey.length);
      out.write(wrappedKey);
      out.write(iv);
      out.write(content);
    }
    finally
    {
      out.close();
    }
  }
}

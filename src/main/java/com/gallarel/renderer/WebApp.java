package com.gallarel.renderer;

import com.gallarel.util.ErrorHandler;
import com.gallarel.util.Res;
import com.gallarel.util.Utility;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;

import javax.swing.JWindow;

public class WebApp extends JWindow
{
  /**
   * Open the person's web page through the Web servlet
   * @param year String representing the year of the school to be searched
   * @param idschool String representing the school identity number
   * @param idperson String representing the personal identity number
   */
  public static void launch(String year, String idschool, String idperson)
  {
    // The ids are inserted as given, without URL encoding.
    String urllocation = "http://www.schoolpages.example/servlet/Web?year=" +
        year + "&schoolid=" + idschool + "&personid=" + idperson;

    if(idperson.equals("237176")) // demo id with a local page
    {
      // This backslash path is used unless on macOS the slash path exists relative to the working
      // directory.
      String location = "Documents\\fakeweb\\samweb.html";
      if (Utility.isMacOS())
      {
        File localPage = new File("Documents/fakeweb/samweb.html");
        if (localPage.exists())
        {
          location = localPage.getAbsolutePath();
        }
      }
      launchLocalWebFile(location);
    }
    else if(idperson.equals("563294")) // demo id with a local page
    {
      String location = "Documents\\fakeweb\\robinnew.html";
      if (Utility.isMacOS())
      {
        File localPage = new File("Documents/fakeweb/robinnew.html");
        if (localPage.exists())
        {
          location = localPage.getAbsolutePath();
        }
      }
      launchLocalWebFile(location);
    }
    else
    {
      try
      {
        if (Utility.isMacOS())
        {
          // The array form keeps the URL as one argument. open.exe is resolved against the working
          // directory.
          Runtime.getRuntime().exec(new String[] {"open", urllocation});
        }
        else
        {
          Runtime.getRuntime().exec(new String[] {"ccode\\open.exe", urllocation});
        }
      }
      catch(Exception e)
      {
        ErrorHandler.handleError(e);
      }
    }
  }

  /**
   * Launch the guestbook website through the Guest servlet
   * @param year String representing the year of the school to be searched
   * @param idschool String representing the school identity number
   * @param idperson String representing the personal identity number
   */
  public static void signGuest(String year, String idschool, String idperson)
  {
    // Built the same way as in launch, without encoding the ids.
    String urllocation = "http://www.schoolpages.example/servlet/Guest?year=" +
        year + "&schoolid=" + idschool + "&personid=" + idperson;

    if(idperson.equals("237176"))
    {
      String location = "Documents\\fakeweb\\guestbook\\samguestbook.html";
      if (Utility.isMacOS())
      {
        File localPage = new File("Documents/fakeweb/guestbook/samguestbook.html");
        if (localPage.exists())
        {
          location = localPage.getAbsolutePath();
        }
      }
      launchLocalWebFile(location);
    }
    else if(idperson.equals("563294"))
    {
      String location = "Documents\\fakeweb\\guestbook\\robinguestbook.html";
      if (Utility.isMacOS())
      {
        File localPage = new File("Documents/fakeweb/guestbook/robinguestbook.html");
        if (localPage.exists())
        {
          location = localPage.getAbsolutePath();
        }
      }
      launchLocalWebFile(location);
    }
    else
    {
      try
      {
        if (Utility.isMacOS())
        {
          Runtime.getRuntime().exec(new String[] {"open", urllocation});
        }
        else
        {
          Runtime.getRuntime().exec(new String[] {"ccode\\open.exe", urllocation});
        }
      }
      catch(Exception e)
      {
        ErrorHandler.handleError(e);
      }
    }
  }

  /**
   * Opens an email to the address built from the year, school and person ids
   * @param year String representing the year of the school to be searched
   * @param idschool String representing the school identity number
   * @param idperson String representing the personal identity number
   */
  public static void launchEmail(String year, String idschool, String idperson)
  {
    // address is year + "000000" + idschool, then + "000000" + idperson, added as numbers
    year = year + "000000";
    // Year "7", school "12", person "34": 7000000 + 12 = 7000012, then 7000012000000 + 34 gives
    // 7000012000034. Ids of seven or more digits carry into the field before. Non-numeric ids
    // throw NumberFormatException before the try.
    BigInteger bi = new BigInteger(year);
    idschool = bi.add(new BigInteger(idschool)).toString() + "000000";
    BigInteger biw = new BigInteger(idschool);

    idperson = biw.add(new BigInteger(idperson)).toString();
    BigInteger biff = new BigInteger(idperson);
    String urllocation = "mailto:" + biff.toString() + "@schoolpages.example";
    try
    {
      if (Utility.isMacOS())
      {
        Runtime.getRuntime().exec(new String[] {"open", urllocation});
      }
      else
      {
        Runtime.getRuntime().exec(new String[] {"ccode\\open.exe", urllocation});
      }
    }
    catch (Exception e)
    {
      ErrorHandler.handleError(e);
    }
  }

  /**
   * Launch the mail client addressed to the given email address.
   * @param email String representing the email address
   */
  public static void launchEmail(String email)
  {
    // The address is inserted without encoding.
    String werds = "mailto:" + email;
    try
    {
      if (Utility.isMacOS())
      {
        Runtime.getRuntime().exec(new String[] {"open", werds});
      }
      else
      {
        Runtime.getRuntime().exec(new String[] {"rundll32", "url.dll,FileProtocolHandler", werds});
      }
    }
    catch (Exception e)
    {
      ErrorHandler.handleError(e);
    }
  }

  /**
   * Send a set of files as attachments in an email to a defined address with a new subject and body.
   * @param recipients String representing the email address of the recipient.
   * @param subject    String representing the subject of the message.
   * @param bodyMessage String representing the message in the body of the email.
   * @param attachments The list of files that will be attached to the email.
   */
  public static boolean sendEmail(String recipients, String subject, String bodyMessage, File[] attachments)
  {
    //make the result false until the email launches without an exception
    boolean success = false;
    try
    {
      if(Utility.isMacOS())
      {
        // On macOS only attachments are used: recipients, subject and body are ignored. Without
        // attachments or the script, nothing launches and false is returned.
        if(attachments != null)
        {//allows files to be sent as attachments
          String macAppName = Utility.getMacAppName();
          if (macAppName == null)
          {
            // Falls back to the bundle name from the resources; a relative name resolves against
            // the working directory.
            macAppName = Res.get("AppKeyName") +  ".app";
          }
          
          File script = new File(macAppName + "/Contents/Resources/attachtoemail.scpt");
          if (script.exists())
          {
            String[] cmdargs = new String[2 + attachments.length];
            cmdargs[0] = "osascript";
            cmdargs[1] = script.getAbsolutePath();
            for (int i = 0; i < attachments.length; i++)
            {
              cmdargs[2 + i] = attachments[i].getAbsolutePath();
            }

            Process p = Runtime.getRuntime().exec(cmdargs);
            // Blocks until the script exits; success is reported whatever the exit code.
            p.waitFor();
            success = true;
          }
        }
      }
      else
      {//builds the email for Windows
        StringBuilder werdswerdswerds = new StringBuilder("mailto:");
        //checks to see if the email has been defined
        if(recipients != null && recipients.length() != 0)
        {
          werdswerdswerds.append(recipients);
        }

        //prepares to add the subject and message
        werdswerdswerds.append("?");

        //allows the subject to be added
        if(subject != null && subject.length() != 0)
        {
          werdswerdswerds.append("subject=");
          werdswerdswerds.append(encodeMailtoValue(subject));
        }

        //allows a message to be placed in the body of the email
        if(bodyMessage != null)
        {
          // "&" is added only when a parameter already follows "?". An empty body is still
          // written, unlike an empty subject.
          if(!werdswerdswerds.toString().endsWith("?"))
          {
            werdswerdswerds.append("&");
          }

          werdswerdswerds.append("body=");
          werdswerdswerds.append(encodeMailtoValue(bodyMessage));
        }


        //allows an attachment to be added to the email
        if(attachments != null && attachments.length > 0)
        {
          if(!werdswerdswerds.toString().endsWith("?"))
          {
            werdswerdswerds.append("&");
          }

          // Paths go in unencoded, comma-separated, in one quoted value.
          werdswerdswerds.append("attachment=\"");
          werdswerdswerds.append(attachments[0].getAbsolutePath());
          for (int i = 1; i < attachments.length; i++)
          {
            werdswerdswerds.append(",");
            werdswerdswerds.append(attachments[i].getAbsolutePath());
          }
          werdswerdswerds.append("\"");
        }
        // The array form keeps the URL as one argument. Encoded subject and body hold no spaces, but
        // recipients and attachment paths are not encoded.
        Runtime.getRuntime().exec(
            new String[] {"rundll32", "url.dll,FileProtocolHandler", werdswerdswerds.toString()});
        success = true;
      }
    }
    catch (Exception e)
    {
      ErrorHandler.handleError(e);
    }
    // False when an exception occurred, or when nothing was launched on macOS.
    return success;
  }

  public static void launchWebPage(String website)
  {
    // Case-insensitive suffix match.
    if(website.toLowerCase().endsWith("fakeweb.html"))
    {
       String location = "Documents\\fakeweb\\HighSchool.htm";
       if(System.getProperty("os.name").startsWith("Mac"))
       {
         File localPage = new File("Documents/fakeweb/HighSchool.htm");
         if(localPage.exists())
         {
           location = localPage.getAbsolutePath();
         }
       }
      launchLocalWebFile(location);
    }
    else
    {
      try
      {
        String web = null;
        if (!website.startsWith("http://") && !website.startsWith("https://"))
        {
          web = "http://" + website;
        }
        else
        {
          web = website;
        }

        if (Utility.isMacOS())
        {
          Runtime.getRuntime().exec(new String[] {"open", web});
        }
        else
        {
          Runtime.getRuntime().exec(
              new String[] {"rundll32", "url.dll,FileProtocolHandler", web});
        }
      }
      catch (Exception e)
      {
        ErrorHandler.handleError(e);
      }
    }
  }

  public static void launchLocalWebFile(String fullPath)
  {
    try
    {
      if (Utility.isMacOS())
      {
        RichTextLaunch.launchRichTextPage(fullPath);
      }
      else
      {
        // The single-string form splits the path on whitespace.
        Runtime.getRuntime().exec("rundll32 url.dll,FileProtocolHandler " + fullPath);
      }
    }
    catch (Exception e)
    {
      ErrorHandler.handleError(e);
    }
  }

  private static String encodeMailtoValue(String value) throws UnsupportedEncodingException
  {
    // URLEncoder writes spaces as "+" and a literal "+" as "%2B", so "a b+c" becomes "a+b%2Bc" and
    // then "a%20b%2Bc".
    return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
  }
}

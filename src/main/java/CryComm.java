import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.BlowfishEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.modes.PaddedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * Encrypts and decrypts whole files with the cipher that Editor uses for notes.
 */
class CryComm
{
  /**
   * Encrypts NAME into NAME.cry, or decrypts NAME.cry back into NAME, and returns the new name.
   * The file is processed in memory before anything is written, so a wrong key leaves it as it was.
   */
  static String start(MIDlet midlet,String key,String path,String name,boolean decrypt)
    throws Exception
  {
    Lang lang=((TinyEncryptor)midlet).lang;
    FileConnection fc=(FileConnection)Connector.open(path+name);
    byte[] data=crypt(!decrypt,key,load(fc));
    save(fc,data);
    String newname=decrypt?name.substring(0,name.length()-4):name+".cry";
    fc.rename(newname);
    fc.close();
    Display.getDisplay(midlet).setCurrent(new Alert
      (lang.get(decrypt?"Снятие шифра":"Шифрование"),lang.get("Завершено"),null,AlertType.INFO));
    return newname;
  }

  /**
   * Reads the whole file. An empty one throws ZeroSizeException.
   */
  static byte[] load(FileConnection fc) throws Exception
  {
    int n=(int)fc.fileSize();
    if(n==0)
      throw new ZeroSizeException();
    byte[] data=new byte[n];
    DataInputStream is=fc.openDataInputStream();
    is.readFully(data);
    is.close();
    return data;
  }

  /**
   * Replaces the whole content of the file.
   */
  static void save(FileConnection fc,byte[] data) throws IOException
  {
    OutputStream os=fc.openOutputStream();
    os.write(data);
    os.close();
    fc.truncate(data.length);
  }

  static byte[] crypt(boolean encrypt,String key,byte[] data) throws InvalidCipherTextException
  {
    PaddedBlockCipher cipher=new PaddedBlockCipher(new CBCBlockCipher(new BlowfishEngine()));
    cipher.init(encrypt,new KeyParameter(key.getBytes()));
    byte[] out=new byte[cipher.getOutputSize(data.length)];
    int n=cipher.processBytes(data,0,data.length,out,0);
    n+=cipher.doFinal(out,n);
    byte[] result=new byte[n];
    System.arraycopy(out,0,result,0,n);
    return result;
  }
}

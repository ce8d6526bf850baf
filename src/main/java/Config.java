import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * The settings, kept in the MIDlet's record store. langid stays -1 until a language has been
 * chosen, and path "" stands for the roots list.
 */
class Config
{
  int langid=-1,encid,fontid=1,iconsid;
  String path="";

  Config() throws Exception
  {
    RecordStore rs=RecordStore.openRecordStore("config",true);
    if(rs.getNumRecords()>0)
    {
      DataInputStream in=new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
      langid=in.readInt();
      encid=in.readInt();
      fontid=in.readInt();
      iconsid=in.readInt();
      path=in.readUTF();
    }
    rs.closeRecordStore();
  }

  /**
   * Saves the settings, which the next new Config() reads back. A failure only loses them.
   */
  void write()
  {
    try
    {
      ByteArrayOutputStream bytes=new ByteArrayOutputStream();
      DataOutputStream out=new DataOutputStream(bytes);
      out.writeInt(langid);
      out.writeInt(encid);
      out.writeInt(fontid);
      out.writeInt(iconsid);
      out.writeUTF(path);
      byte[] b=bytes.toByteArray();
      RecordStore rs=RecordStore.openRecordStore("config",true);
      if(rs.getNumRecords()==0)
        rs.addRecord(b,0,b.length);
      else
        rs.setRecord(1,b,0,b.length);
      rs.closeRecordStore();
    }
    catch(Exception e)
    {
    }
  }
}

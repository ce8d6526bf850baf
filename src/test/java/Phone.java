import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import org.junit.Before;
import org.junit.BeforeClass;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Runs TinyEncryptor in the emulator's headless mode and uses it as a person would: keys go to the
 * screen that is shown, and commands are chosen by their (translated) labels.
 */
public abstract class Phone
{
  static final File disk=new File(System.getProperty("user.home"),".microemulator/filesystem/C:");
  static MIDlet midlet;
  static Browser browser;

  @Before
  public void emptyDisk()
  {
    clear(disk);
  }

  @BeforeClass
  public static void emulator() throws Exception
  {
    if(MIDletBridge.getMicroEmulator()!=null)
      return;
    disk.mkdirs();
    new File(disk.getParentFile(),"E:").mkdirs();
    Headless.main(new String[]{"--impl","org.microemu.cldc.file.FileSystem","--appclassloader",
      "system","--propertiesjad","src/main/manifest.mf","TinyEncryptor"});
  }

  /**
   * Starts the program again, as after Exit. fresh forgets the saved settings.
   */
  static void start(boolean fresh) throws Exception
  {
    if(fresh)
    {
      try
      {
        MIDletBridge.getRecordStoreManager().deleteRecordStore("config");
      }
      catch(Exception e)
      {
      }
    }
    ((Common)MIDletBridge.getMicroEmulator()).initMIDlet(true);
    midlet=MIDletBridge.getCurrentMIDlet();
    if(current() instanceof GList)
      browser=(Browser)((GList)current()).listener;
  }

  /**
   * The first start: picks language 0 (Russian) or 1 (English) on LanguageSelect.
   */
  static GList firstStart(int language) throws Exception
  {
    start(true);
    assertTrue(current() instanceof LanguageSelect);
    key(language==0?-1:-2,-5);
    browser=(Browser)((GList)current()).listener;
    return (GList)current();
  }

  static void clear(File dir)
  {
    File[] files=dir.listFiles();
    for(int i=0;files!=null&&i<files.length;i++)
    {
      clear(files[i]);
      files[i].delete();
    }
  }

  static DisplayAccess access()
  {
    return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
  }

  /**
   * The screen shown once the events so far have been handled; null once the program has ended.
   */
  static Displayable current() throws Exception
  {
    for(int i=0;i<2;i++)
    {
      if(MIDletBridge.getCurrentMIDlet()!=midlet)
        return null;
      CountDownLatch done=new CountDownLatch(1);
      Display.getDisplay(midlet).callSerially(done::countDown);
      for(int t=0;!done.await(100,TimeUnit.MILLISECONDS);t++)
      {
        if(MIDletBridge.getCurrentMIDlet()!=midlet)
          return null;
        assertTrue(t<100);
      }
    }
    return Display.getDisplay(midlet).getCurrent();
  }

  static String tr(String ru)
  {
    return ((TinyEncryptor)midlet).lang.get(ru);
  }

  static void key(int... codes) throws Exception
  {
    for(int c:codes)
      access().keyPressed(c);
    current();
  }

  /**
   * Chooses a command of the shown screen by its Russian label.
   */
  static void command(String ru) throws Exception
  {
    Displayable d=current();
    Method commands=Displayable.class.getDeclaredMethod("getCommands");
    commands.setAccessible(true);
    for(Object c:(Vector<?>)commands.invoke(d))
      if(((Command)c).getLabel().equals(tr(ru))||((Command)c).getLabel().equals(ru))
      {
        access().commandAction((Command)c,d);
        current();
        return;
      }
    fail("no command "+ru+" on "+d);
  }

  /**
   * Opens the shown list's menu with the right soft key and walks it down to each label in turn.
   */
  static void menu(String... ru) throws Exception
  {
    key(-7);
    for(String label:ru)
    {
      GList l=(GList)current();
      int i=1;
      while(!((Command)l.commands.elementAt(i)).getLabel().startsWith(tr(label)))
        i++;
      for(int j=1;j<i;j++)
        key(-2);
      key(-5);
    }
  }

  /**
   * Selects a row of the shown list and presses Select.
   */
  static void open(String row) throws Exception
  {
    list().selectString(row);
    assertEquals(row,list().getString(list().getSelectedIndex()));
    key(-5);
  }

  static GList list() throws Exception
  {
    return (GList)current();
  }

  static List<String> rows(GList l)
  {
    List<String> r=new ArrayList<>();
    for(int i=0;i<l.items.size();i++)
      r.add(l.getString(i));
    return r;
  }

  /**
   * Types into the text fields of the shown Form, or into the shown TextBox.
   */
  static void type(String... text) throws Exception
  {
    Displayable d=current();
    if(d instanceof TextBox)
      ((TextBox)d).setString(text[0]);
    else
      for(int i=0,t=0;t<text.length;i++)
        if(((Form)d).get(i) instanceof TextField)
          ((TextField)((Form)d).get(i)).setString(text[t++]);
  }

  /**
   * Checks that an alert with this (Russian) text is shown, and dismisses it.
   */
  static void alert(String ru) throws Exception
  {
    Displayable d=current();
    assertTrue("not an alert: "+d,d instanceof Alert);
    assertEquals(tr(ru),((Alert)d).getString());
    command("OK");
  }

  static void setKey(String key) throws Exception
  {
    menu("Ключ");
    type(key,key);
    command("Ок");
  }

  static File file(String name,String text) throws Exception
  {
    File f=new File(disk,name);
    f.getParentFile().mkdirs();
    Files.write(f.toPath(),text.getBytes(StandardCharsets.UTF_8));
    return f;
  }
}

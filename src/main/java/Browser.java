/*
 * Provides the file-system browser of the MIDlet on top of the optional file connection API.
 * startApp creates the shared Config, then either shows a language picker or calls startApp2,
 * which builds localized commands, loads icons, fills the list of roots and tries to reopen the
 * saved folder. scanDir rebuilds the folder list ls from config.path, and commandAction dispatches
 * every command from both lists and from the dialogs it opens. config.path holds the current
 * folder with a trailing slash and is changed in place by navigation. The icon attached to each
 * row is compared by reference to tell disks, folders, plain, encrypted and text entries apart.
 */
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemListener;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;

import org.bouncycastle.crypto.InvalidCipherTextException;

public class Browser extends Runner
  implements CommandListener, FileSystemListener
{
  /**
   * Order matters: index 0 disk, 1 folder, 2 plain file, 3 encrypted .cry, 4 encrypted text .cryt;
   * the checks in goBack and commandAction rely on these indices.
   */
  String[] icon_names={"disk.png","folder.png","file.png","closed.png","text.png"};
  Image[] icons;
  Pwd pwd;
  Lang lang;
  FileConnection fc;
  GList ls,roots;
  Changer changer;
  TextBox name_box;
  Hashtable menuicons;
  Config config;
  Command file,go,goroot,back,min,pass,exit,new_ok,rename_ok,cancel,del_yes,pservice;
  Command[] filemenu=new Command[4];
  Command[] service=new Command[4];

  Browser()
  {
    icons=new Image[icon_names.length];
  }

  /**
   * Shows the exception text in a text box and never returns to the caller.
   */
  void Die(Exception e)
  {
    Display.getDisplay(midlet).setCurrent(new TextBox("EXCEPTION",e.toString(),255,0));
    while(true);
  }

  /**
   * Builds a fresh GList for config.path and makes it current, replacing the previous ls object.
   */
  void scanDir()
  {
    // Insert position for the next folder; it starts after the ".." row at index 0.
    int j=1;

    try
    {
      // The previous folder's connection is closed before the field takes the new one.
      if(fc!=null)
        fc.close();
      fc=(FileConnection)Connector.open("file://"+config.path);
      Enumeration e=fc.list();
      ls=new GList(config.path,icons[0].getHeight(),midlet);
      String s="..";
      // A path of exactly four characters, e.g. "/E:/", is a root, so ".." gets the disk icon;
      // goBack sees that icon at index 0 and returns to the roots list.
      ls.append(s,(config.path.length()==4)?icons[0]:icons[1]);
      while(e.hasMoreElements())
      {
        s=(String)e.nextElement();
        // Folders go right after "..", files at the end
        if(s.endsWith("/"))
          ls.insert(j++,s,icons[1]);
        else if(s.toLowerCase().endsWith(".cry"))
          ls.append(s,icons[3]);
        else if(s.toLowerCase().endsWith(".cryt"))
          ls.append(s,icons[4]);
        else
          ls.append(s,icons[2]);
      }
      ls.setSelectCommand(go);
      ls.setMenuIcons(menuicons);
      ls.addCommand(file);
      ls.addCommand(pservice);
      ls.addCommand(goroot);
      ls.addCommand(back);
      ls.addCommand(pass);
      ls.addCommand(min);
      ls.addCommand(exit);
      ls.setCommandListener(this);
      Display.getDisplay(midlet).setCurrent(ls);
    }
    catch(IOException eio)
    {
      // Roots are made current first so that the alert, once dismissed, returns to the roots list
      // rather than to a stale folder list.
      Display.getDisplay(midlet).setCurrent(roots);
      Display.getDisplay(midlet).setCurrent
        (new Alert(lang.get("Ошибка"),lang.get("Путь недоступен"),null,null));
    }
    catch(Exception e)
    {
      Die(e);
    }
  }

  void listRoots()
  {
    Enumeration e=FileSystemRegistry.listRoots();
    while(e.hasMoreElements())
      roots.append((String)e.nextElement(),icons[0]);
  }

  /**
   * Re-entry point used when another screen hands control back: it restores the key and, if a
   * folder list exists, reselects the given entry.
   */
  public void startApp(String data,String set_name)
  {
    startApp();
    pwd.key=data;
    if(ls!=null&&set_name!=null)
      ls.selectString(set_name);
  }

  public void startApp()
  {
    try
    {
      ((TinyEncryptor)midlet).config=new Config();
      config=((TinyEncryptor)midlet).config;
      // A langid of -1 means no language chosen yet; LanguageSelect receives this browser and is
      // expected to continue startup later.
      if(config.langid==-1)
        new LanguageSelect(this);
      else
        startApp2();
    }
    catch(Exception e)
    {
      Die(e);
    }
  }

  /**
   * Must run after config is set; it creates Lang first because every command label and alert
   * below depends on it.
   */
  public void startApp2() throws Exception
  {
    int i;

    ((TinyEncryptor)midlet).lang=new Lang(midlet);
    lang=((TinyEncryptor)midlet).lang;
    // iconsid 0 picks the medium icon set, anything else the small one; pre is used both here and
    // by MenuIcons.
    if(config.iconsid==0)
      ((TinyEncryptor)midlet).pre="/medium/";
    else
      ((TinyEncryptor)midlet).pre="/small/";
    file=new Command(lang.get("Файл")+"...",Command.ITEM,1);
    pservice=new Command(lang.get("Сервис")+"...",Command.ITEM,1);
    go=new Command(lang.get("Открыть"),Command.ITEM,1);
    goroot=new Command(lang.get("В корень"),Command.ITEM,2);
    back=new Command(lang.get("Назад"),Command.ITEM,3);
    pass=new Command(lang.get("Ключ"),Command.ITEM,4);
    min=new Command(lang.get("Свернуть"),Command.ITEM,5);
    exit=new Command(lang.get("Выход"),Command.EXIT,6);
    new_ok=new Command(lang.get("Создать"),Command.OK,1);
    rename_ok=new Command(lang.get("Ок"),Command.OK,1);
    cancel=new Command(lang.get("Отмена"),Command.EXIT,2);
    del_yes=new Command(lang.get("Удали")+"!",Command.OK,1);

    filemenu[0]=new Command(lang.get("Новый текст"),Command.ITEM,2);
    filemenu[1]=new Command(lang.get("Изменить ключ"),Command.ITEM,2);
    filemenu[2]=new Command(lang.get("Изменить имя"),Command.ITEM,2);
    filemenu[3]=new Command(lang.get("Удалить"),Command.ITEM,2);

    service[0]=new Command(lang.get("Настройки"),Command.ITEM,2);
    service[1]=new Command(lang.get("О программе"),Command.ITEM,2);
    service[2]=new Command(lang.get("Обновление"),Command.ITEM,2);
    service[3]=new Command(lang.get("Написать отзыв"),Command.ITEM,2);

    pwd=new Pwd(midlet);
    try
    {
      // Icons are loaded before either list is built, because both lists take their row height
      // from icons[0].
      for(i=0;i<icon_names.length;i++)
        icons[i]=Image.createImage(((TinyEncryptor)midlet).pre+icon_names[i]);
      menuicons=new MenuIcons(midlet);
    }
    catch(Exception e)
    {
      Die(e);
    }

    roots=new GList("/",icons[0].getHeight(),midlet);
    listRoots();
    // Registered after the first fill so that later mount and unmount events update the same roots
    // list.
    FileSystemRegistry.addFileSystemListener(this);
    roots.setMenuIcons(menuicons);
    roots.setSelectCommand(go);
    roots.addCommand(pservice);
    roots.addCommand(pass);
    roots.addCommand(min);
    roots.addCommand(exit);
    roots.setCommandListener(this);
    try
    {
      // Open the saved folder only if it is still readable
      FileConnection connection=(FileConnection)Connector.open("file://"+config.path);
      // Listing the folder fails for a missing or unreadable path, sending control to the catch
      // and the roots list instead of scanDir.
      connection.list();
      connection.close();
      scanDir();
    }
    catch(Exception eio)
    {
      Display.getDisplay(midlet).setCurrent(roots);
    }
  }

  /**
   * Additions are appended directly, but a removal rebuilds the whole list, since the removed
   * name's position is not tracked.
   */
  public void rootChanged(int state, String rootName)
  {
    if(state==FileSystemListener.ROOT_ADDED)
      roots.append(rootName,icons[0]);
    if(state==FileSystemListener.ROOT_REMOVED)
    {
      roots.deleteAll();
      listRoots();
    }
  }

  /**
   * Moves to the parent folder and reselects the folder just left.
   */
  void goBack()
  {
    if(ls.getImage(0)==icons[0])
      Display.getDisplay(midlet).setCurrent(roots);
    else
    {
      String s="";
      try
      {
        FileConnection connection=(FileConnection)Connector.open("file://"+config.path);
        // getPath on a folder connection yields its parent: for config.path "/E:/docs/a/" it
        // returns "/E:/docs/", so s becomes "a/" and is reselected after the rescan.
        String path=connection.getPath();
        connection.close();
        s=config.path.substring(path.length(),config.path.length());
        config.path=path;
      }
      catch(Exception e)
      {
        Die(e);
      }
      scanDir();
      ls.selectString(s);
    }
  }

  /**
   * An empty key string counts as no key; an alert is shown and callers stop.
   */
  boolean haveKey()
  {
    if(pwd.key.length()==0)
    {
      Display.getDisplay(midlet).setCurrent
        (new Alert(lang.get("Ошибка"),lang.get("Ключ не установлен"),null,null));
      return false;
    }
    return true;
  }

  private void badKey()
  {
    // The list is made current first so that dismissing the alert returns to it.
    Display.getDisplay(midlet).setCurrent(ls);
    Display.getDisplay(midlet).setCurrent
      (new Alert(lang.get("Ошибка"),lang.get("Ключ не подходит"),null,null));
  }

  /**
   * Opens the editor on file s in the current folder using the current key; a decryption failure
   * is reported as a wrong key.
   */
  private void startEditor(String s)
  {
    Editor editor=new Editor
      (midlet,pwd.key,"file://"+config.path,s);
    // The editor returns to the list, also while the new-text box may still be shown.
    editor.previous=ls;
    try
    {
      editor.start();
    }
    catch(InvalidCipherTextException e)
    {
      badKey();
    }
    catch(Exception e)
    {
      Die(e);
    }
  }

  /**
   * Refreshes layout of both lists; ls is null while only the roots list has been shown.
   */
  public void renew()
  {
    roots.updateMetrics();
    roots.repaint();
    if(ls==null)
      return;
    ls.updateMetrics();
    ls.repaint();
  }

  public void commandAction
    (Command command,Displayable displayable)
  {
    String s,sn="";
    Alert a;

    // The selected name is read once up front; ls may be null before any folder was opened.
    s="";
    if(ls!=null)
      s=ls.getString(ls.getSelectedIndex());
    if(command==service[0])
      new SettingsForm(midlet,this);
    if(command==service[1])
      new AboutForm(midlet);
    if(command==service[2])
      new UpdateForm(midlet);
    if(command==service[3])
      new ReplySender(midlet);
    if(command==filemenu[0])
    {
      if(!haveKey())
        return;
      name_box=new TextBox(lang.get("Введите имя"),"",255,0);
      name_box.addCommand(new_ok);
      name_box.addCommand(cancel);
      name_box.setCommandListener(this);
      Display.getDisplay(midlet).setCurrent(name_box);
    }
    if
     (command==filemenu[1])
    {
      // Changing the key only applies to encrypted entries: disks and folders are ignored, plain
      // files get an alert.
      if(ls.getImage(ls.getSelectedIndex())==icons[0])
        return;
      if(ls.getImage(ls.getSelectedIndex())==icons[1])
        return;
      if(ls.getImage(ls.getSelectedIndex())==icons[2])
      {
        Display.getDisplay(midlet).setCurrent
          (new Alert(lang.get("Ошибка"),lang.get("Файл не зашифрован"),null,null));
        return;
      }
      if(changer==null)
        changer=new Changer(midlet);
      changer.start("file://"+config.path,s);
    }
    if
      (command==filemenu[2])
    {
      if(ls.getImage(ls.getSelectedIndex())==icons[0])
        return;
      if(s=="..")
        return;
      // The edit box shows the bare name: "notes.cryt" becomes "notes", "docs/" becomes "docs";
      // the extension is re-added when the rename is confirmed.
      String old=s;
      if(old.endsWith("/"))
        old=old.substring(0,old.length()-1);
      else
      {
        if(old.indexOf('.')!=-1)
          old=old.substring(0,old.lastIndexOf('.'));
      }
      name_box=new TextBox(lang.get("Новое имя"),old,255,0);
      name_box.addCommand(rename_ok);
      name_box.addCommand(cancel);
      name_box.setCommandListener(this);
      Display.getDisplay(midlet).setCurrent(name_box);
    }
    // Deleting opens a confirmation form and applies only to files; disks and folders return
    // early.
    if(command==filemenu[3])
    {
      if(ls.getImage(ls.getSelectedIndex())==icons[0])
        return;
      if(ls.getImage(ls.getSelectedIndex())==icons[1])
        return;
      Form form=new Form(lang.get("Удалить")+"?");
      form.append(s);
      form.addCommand(del_yes);
      form.addCommand(cancel);
      form.setCommandListener(this);
      Display.getDisplay(midlet).setCurrent(form);
    }
    // Both menu commands open a submenu on the list that raised them, showing the matching command
    // array.
    if(command==file)
      ((GList)displayable).submenu(file.getLabel(),filemenu);
    if(command==pservice)
      ((GList)displayable).submenu(pservice.getLabel(),service);
    if(command==del_yes)
    {
      try
      {
        // The row is removed only after the file deletion succeeds, so the list stays in step with
        // the folder.
        FileConnection connection=(FileConnection)Connector.open("file://"+config.path+s);
        connection.delete();
        connection.close();
        ls.delete(ls.getSelectedIndex());
        Display.getDisplay(midlet).setCurrent(ls);
      }
      catch(IOException e)
      {
        a=new Alert(lang.get("Ошибка"),lang.get("Не могу удалить"),null,null);
        Display.getDisplay(midlet).setCurrent(a);
      }
    }
    if(command==cancel)
      Display.getDisplay(midlet).setCurrent(ls);
    if(command==rename_ok)
    {
      s=ls.getString(ls.getSelectedIndex());
      sn="";
      if(s.endsWith("/"))
        s.substring(0,s.length()-1);
      else
        if(s.indexOf('.')!=-1)
          sn=s.substring(s.lastIndexOf('.'),s.length());
      try
      {
        FileConnection connection=(FileConnection)Connector.open("file://"+config.path+s);
        connection.rename(name_box.getString()+sn);
        // A renamed folder gets its trailing slash back so the row still matches the listing
        // format that navigation appends to config.path.
        if(connection.isDirectory())
          sn=sn+"/";
        connection.close();
        ls.set
          (ls.getSelectedIndex(),name_box.getString()+sn,ls.getImage(ls.getSelectedIndex()));
        Display.getDisplay(midlet).setCurrent(ls);
      }
      catch(IOException e)
      {
        a=new Alert(lang.get("Ошибка"),lang.get("Не могу переименовать"),null,null);
        Display.getDisplay(midlet).setCurrent(a);
      }
    }
    if(command==new_ok)
    {
      sn="";
      try
      {
        // New texts always get the .cryt extension, are created empty, added with the text icon
        // and opened in the editor straight away.
        sn=name_box.getString()+".cryt";
        FileConnection connection=(FileConnection)Connector.open("file://"+config.path+sn);
        connection.create();
        connection.close();
        ls.append(sn,icons[4]);
        Display.getDisplay(midlet).setCurrent(ls);
        startEditor(sn);
      }
      catch(Exception e)
      {
        a=new Alert(lang.get("Ошибка"),lang.get("Не могу создать файл")+"\n"+sn,null,null);
        Display.getDisplay(midlet).setCurrent(a);
      }
    }
    // A null displayable asks the platform to move the MIDlet to the background.
    if(command==min)
      Display.getDisplay(midlet).setCurrent(null);
    if(command==goroot)
      Display.getDisplay(midlet).setCurrent(roots);
    if(command==exit)
    {
      if(roots.isShown())
        config.path=""; // Если в корне, то путь будет пустым.
      // The current folder is saved so the next startApp2 can try to reopen it.
      config.write();
      midlet.notifyDestroyed();
    }
    if(command==back)
      goBack();
    if(command==pass)
      pwd.setPass();
    if(command==go)
    {
      // Choosing a root sets the path to "/" plus the root name, e.g. "/E:/", and lists it.
      if(displayable==roots)
      {
        config.path=
          "/"+roots.getString(roots.getSelectedIndex());
        scanDir();
      }
      if(displayable==ls)
      {
        if(s=="..")
        {
          goBack();
          return;
        }
        if(ls.getImage(ls.getSelectedIndex())==icons[1])
        {
          // Folder names end with "/", so appending keeps config.path ending in a slash.
          config.path+=s;
          scanDir();
        }
        else
        {
          if(!haveKey())
            return;
          try
          {
            if(s.toLowerCase().endsWith(".cryt"))
            {
              startEditor(s);
            }else
            if(s.toLowerCase().endsWith(".cry"))
            {
              // Decrypting a .cry file: the row takes the returned name and the plain-file icon.
              sn=CryComm.start(midlet,pwd.key,"file://"+config.path,s,true);
              ls.set
                (ls.getSelectedIndex(),sn,icons[2]);
            }else
            {
              // Any other file is encrypted: the row takes the returned name and the .cry icon.
              sn=CryComm.start(midlet,pwd.key,"file://"+config.path,s,false);
              ls.set
                (ls.getSelectedIndex(),sn,icons[3]);
            }
          }
          catch(InvalidCipherTextException e)
          {
            badKey();
          }
          catch(ZeroSizeException e)
          {
            // The list is made current before the alert so that dismissing it returns to the list.
            Display.getDisplay(midlet).setCurrent(ls);
            a=new Alert(lang.get("Ошибка"),lang.get("Файл пустой"),null,null);
            Display.getDisplay(midlet).setCurrent(a);
          }
          catch(Exception e)
          {
            Die(e);
          }
        }
      }
    }
  }

  public void pauseApp()
  {
  }

  public void destroyApp
    (boolean unconditionally)
  {
  }
}

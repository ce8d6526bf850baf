import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import org.bouncycastle.crypto.InvalidCipherTextException;

/**
 * Replaces the key of a .cry or .cryt file. The keys given once are offered again at the next
 * start.
 */
class Changer extends Form implements CommandListener
{
  MIDlet midlet;
  Lang lang;
  Display d;
  Displayable old;
  TextField oldkey,newkey,repeat;
  Command ok,cancel,yes,no;
  Form ask;
  String path,name;
  /**
   * The keys of the previous operation, null before the first one.
   */
  String key1,key2;

  Changer(MIDlet m)
  {
    super("");
    midlet=m;
    lang=((TinyEncryptor)midlet).lang;
    d=Display.getDisplay(midlet);
    setTitle(lang.get("Замена ключа"));
    ok=new Command(lang.get("Ок"),Command.OK,1);
    cancel=new Command(lang.get("Отмена"),Command.EXIT,2);
    yes=new Command(lang.get("Да"),Command.OK,1);
    no=new Command(lang.get("Нет"),Command.EXIT,2);
    oldkey=new TextField(lang.get("Старый ключ"),"",255,TextField.PASSWORD);
    newkey=new TextField(lang.get("Новый ключ"),"",255,TextField.PASSWORD);
    repeat=new TextField(lang.get("Повтор ключа"),"",255,TextField.PASSWORD);
    append(oldkey);
    append(newkey);
    append(repeat);
    addCommand(ok);
    addCommand(cancel);
    setCommandListener(this);
    ask=new Form(lang.get("Замена ключа"));
    ask.append(lang.get("Использовать параметры предыдущей операции ?"));
    ask.addCommand(yes);
    ask.addCommand(no);
    ask.setCommandListener(this);
  }

  void start(String path,String name)
  {
    this.path=path;
    this.name=name;
    old=d.getCurrent();
    d.setCurrent(key1==null?(Displayable)this:ask);
  }

  private void error(String s)
  {
    d.setCurrent(new Alert(lang.get("Ошибка"),lang.get(s),null,null));
  }

  public void commandAction(Command c,Displayable s)
  {
    if(c==cancel)
      d.setCurrent(old);
    if(c==no)
    {
      oldkey.setString("");
      newkey.setString("");
      repeat.setString("");
      d.setCurrent(this);
    }
    if(c==yes)
      change();
    if(c==ok)
    {
      if(oldkey.size()==0||newkey.size()==0||repeat.size()==0)
        error("Заполните все поля");
      else if(newkey.size()<8)
        error("Минимальная длина ключа - 8 символов");
      else if(!newkey.getString().equals(repeat.getString()))
        error("Ключи не совпадают");
      else if(newkey.getString().equals(oldkey.getString()))
        error("Новый и старый ключи идентичны");
      else
      {
        key1=oldkey.getString();
        key2=newkey.getString();
        change();
      }
    }
  }

  /**
   * Decrypts the file with the old key and encrypts it with the new one, then returns to the list.
   */
  private void change()
  {
    // null while all goes well, else the Lang key of what went wrong
    String error=null;
    try
    {
      FileConnection fc=(FileConnection)Connector.open(path+name);
      CryComm.save(fc,CryComm.crypt(true,key2,CryComm.crypt(false,key1,CryComm.load(fc))));
      fc.close();
    }
    catch(InvalidCipherTextException e)
    {
      error="Ключ не подходит";
    }
    catch(ZeroSizeException e)
    {
      error="Файл пустой";
    }
    catch(Exception e)
    {
      error="Ошибка ввода/вывода";
    }
    // Show the list first, so that dismissing the alert returns to it.
    d.setCurrent(old);
    d.setCurrent(new Alert(lang.get(error==null?"Смена ключа":"Ошибка"),
      lang.get(error==null?"Завершено":error),null,AlertType.INFO));
  }
}

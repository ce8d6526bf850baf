/*
 * Lets the user set a key through a form with two password fields. setPass builds the form,
 * remembers the screen that was current, and shows the form. commandAction checks the input on Ok
 * and stores it in key. On success, or on Cancel, it returns to the remembered screen. setPass
 * must run before commandAction because it creates newkey, repeat and disp.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

public class Pwd implements CommandListener
{
 MIDlet midlet;
 Displayable disp;
 
 TextField newkey,repeat;
 
 Command ok,back;
 
 /**
  * An empty string means no key has been set; any other value makes setPass show a notice that a
  * key already exists.
  */
 String key = "";

 Lang lang;
 
 Pwd(MIDlet m)
 {
  midlet = m;
  
  lang = ((TinyEncryptor)midlet).lang;
  
  ok = new Command(lang.get("Ок"), Command.OK, 1);
  back = new Command(lang.get("Отмена"), Command.EXIT, 2);  
 }
 
 void setPass()
 {
  Form pass_form= new Form(lang.get("Изменить ключ"));
  
  pass_form.addCommand(ok);
  pass_form.addCommand(back);

  if(key.length() > 0)
  {
   pass_form.append(lang.get("Ключ уже установлен"));
  }
  
  // Both fields accept up to 255 characters and mask the input.
  newkey = new TextField(lang.get("Новый ключ"),"",255,TextField.PASSWORD);
  repeat = new TextField(lang.get("Повтор ключа"),"",255,TextField.PASSWORD);    

  pass_form.append(newkey);
  pass_form.append(repeat);
  
  pass_form.setCommandListener(this);
  
  disp = Display.getDisplay(midlet).getCurrent();
  Display.getDisplay(midlet).setCurrent(pass_form);
 }
  
 public void commandAction(Command com, Displayable dis)
 {
  if(com == ok)
  {
   // Keys shorter than 8 characters are rejected with an alert. key is left unchanged and the
   // entered text stays in the fields.
   if(newkey.getString().length() < 8)
   {
    Display.getDisplay(midlet).setCurrent(new Alert(lang.get("Ошибка"),lang.get("Минимальная длина ключа - 8 символов"),null,null));
   }
   else
   {
    // compareTo returning 0 means both entries are identical. On a mismatch, both fields are
    // cleared so the user must retype.
    if(newkey.getString().compareTo(repeat.getString()) == 0) 
    {
     key = newkey.getString();
     Display.getDisplay(midlet).setCurrent(disp);
    }
    else
    {
     Display.getDisplay(midlet).setCurrent(new Alert(lang.get("Ошибка"),lang.get("Ключи не совпадают"),null,null));
     newkey.setString("");
     repeat.setString("");
    }
   }
  }
  
  // Cancel returns without touching key, so a previously set key stays in force.
  if(com == back)
  {
   Display.getDisplay(midlet).setCurrent(disp);
  }
 }
 

}

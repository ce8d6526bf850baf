/*
 * Checks a server for a newer build of the MIDlet and offers to download it. The constructor shows
 * the installed MIDlet-Version and a question whose item index is kept in status, so each later
 * message replaces that item in place. Yes from the UI removes its command and starts a thread.
 * run() re-enters commandAction with a null screen, and that pass queries the server and compares
 * the reply with the installed version. A differing version adds a second yes command that hands
 * the download to the platform.
 */
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

class UpdateForm extends Form  implements CommandListener,Runnable
{
Display d;
Displayable old;
MIDlet midlet;
Lang lang;
String ver=null;
Command back,check_yes,update_yes;
int status;

UpdateForm(MIDlet m)
{
super("");
midlet=m;
lang=((TinyEncryptor)midlet).lang;
back=new Command(lang.get("Назад"),Command.EXIT,1);
// Both yes commands share a label but are separate objects, and commandAction tells them apart by
// identity.
check_yes=new Command(lang.get("Да"),Command.OK,1);
update_yes=new Command(lang.get("Да"),Command.OK,1);
setTitle(lang.get("Обновление"));
ver=midlet.getAppProperty("MIDlet-Version");
d=Display.getDisplay(midlet);
old=d.getCurrent();
append(lang.get("Текущая версия")+": "+ver);
status=append("\n"+lang.get("Проверить наличие обновления")+" ?");
addCommand(back);
addCommand(check_yes);
setCommandListener(this);
d.setCurrent(this);
}

public void run()
{
commandAction(check_yes,null);
}

public void commandAction(Command com,Displayable d)
{
if(com==back)this.d.setCurrent(old);
if(com==update_yes)
              {
	      removeCommand(update_yes);
	      set(status,new StringItem("","\n"+lang.get("Установите скачанное приложение")+"."));
	      try{midlet.platformRequest("http://apps.example/files/TinyEncryptor.jar");}
	      catch(Exception e){set(status,new StringItem("","\n"+lang.get("Ошибка скачивания")+"."));}
	      }
if(com==check_yes)
        {
	String s="";
	set(status,new StringItem("","\n"+lang.get("Связь с сервером")+"..."));
        removeCommand(check_yes);
        // the server is asked from run() on its own thread, which comes back here with no screen
        if(d!=null){new Thread(this).start();return;}
        try{
            InputConnection co=(InputConnection)Connector.open("http://apps.example/update.php?midlet="+midlet.getAppProperty("MIDlet-Name"));
            // The first request's reply is ignored after one byte is read.
            InputStream i=co.openInputStream();i.read();i.close();co.close();
            co=(InputConnection)Connector.open("http://apps.example/files/TinyEncryptor.ver");
            i=co.openInputStream();
            byte[] ba=new byte[1000];
            int rb=0,sb=0;
            // the final -1 from read() leaves sb one short, hence sb+1 below
            while(rb!=-1){rb=i.read(ba,sb,100);sb+=rb;}
            s=new String(ba,0,sb+1);
            i.close();co.close();
            // A reply longer than 15 characters is treated as not being a version and reported as
            // a connection error.
            if(s.length()>15)throw new Exception();
	    }
	catch(Exception e)
                  {
	          set(status,new StringItem("","\n" +lang.get("Ошибка связи с сервером")+"."));
	          Alert a=new Alert(lang.get("Ошибка"),lang.get("Ошибка соединения"),null,AlertType.ERROR);
		  this.d.setCurrent(a);
                  return;
	          }
        // Plain string equality: any difference, e.g. "1.2" against "1.10", is offered as an
        // update, even an older one.
        if(s.compareTo(ver)==0)set(status,new StringItem("","\n" +lang.get("Вы используете последнюю версию программы"))); else
	        {
	        set(status,new StringItem("","\n"+lang.get("Доступна версия")+": "+s+"\n"+lang.get("Скачать обновление")+"?"));	
	        addCommand(update_yes);
	        }
        }
}
}

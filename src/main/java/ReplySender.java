/*
 * Collects a sender name and a message and delivers them to a feedback server as an HTTP GET
 * query. The constructor builds the form and shows it, remembering the previous screen. A send
 * from the UI checks the fields, shows a wait form and starts a thread. run() then re-enters
 * commandAction with a null screen, and that pass builds the query, reads the reply and shows a
 * success or error form.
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
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

class ReplySender extends Form implements CommandListener,Runnable
{
MIDlet midlet;
String url="http://apps.example/reply.php?msg=";
Displayable old;
Display d;
Command send,err_ok,send_ok,cancel;
TextField name,message;
Lang lang;
Form sendf;

ReplySender(MIDlet m)
{
super("");
midlet=m;
// The MIDlet must be a TinyEncryptor whose lang is already set, since every label below is looked
// up through it.
lang=((TinyEncryptor)midlet).lang;
setTitle(lang.get("Сообщение автору"));
send=new Command(lang.get("Послать"),Command.OK,1);
err_ok=new Command(lang.get("Назад"),Command.OK,1);
send_ok=new Command(lang.get("Ок"),Command.OK,1);
cancel=new Command(lang.get("Отмена"),Command.EXIT,1);
name=new TextField(lang.get("Ваше имя"),"",255,0);
message=new TextField(lang.get("Сообщение"),"",10000,0);
d=Display.getDisplay(midlet);
// Read before setCurrent(this) at the end, so old is the screen to return to on cancel or after
// success.
old=d.getCurrent();
append(name);
append(message);
addCommand(send);
addCommand(cancel);
setCommandListener(this);
sendf=new Form(lang.get("Ждите")+".");
sendf.append(lang.get("Передача сообщения")+"...");
d.setCurrent(this);
}

public void run()
{
commandAction(send,null);
}

public void commandAction(Command c,Displayable d)
{
// Returns to this form with both fields still filled, so a failed send can be retried.
if(c==err_ok)this.d.setCurrent(this);
if(c==send_ok)this.d.setCurrent(old);
if(c==cancel)this.d.setCurrent(old);
if(c==send)
           {
	String s1=name.getString();	
	String s2=message.getString();
	// An empty name or message stops here with an alert, before any wait screen or thread.
	if(s1.length()==0||s2.length()==0)
	    {
	    this.d.setCurrent(new Alert(lang.get("Ошибка"),lang.get("Заполните все поля"),null,AlertType.INFO));
            return;
	    }
	this.d.setCurrent(sendf);
	// the message goes out from run() on its own thread, which comes back here with no screen
	if(d!=null){new Thread(this).start();return;}
	s2="От: "+s1+"\n"+s2;
	s2="("+midlet.getAppProperty("MIDlet-Name")+")\n"+s2;
	try{
           s2+=" ";
           byte[] bb=s2.getBytes("UTF-8");
           // percent-encode every UTF-8 byte of the message
           String sto="";
           for(int t=0;t<bb.length;++t)
                        {
                        int z=bb[t];
                        // Java bytes are signed; adding 256 maps e.g. -48 to 208, which becomes
                        // "%d0", while 10 is padded to "%0a".
                        if(z<0)z+=256;
                        String sz=Integer.toString(z,16);
                        if(sz.length()<2)sz="0"+sz;
                        sto=sto+"%"+sz;
                        }
	   InputConnection con=(InputConnection)Connector.open(url+sto);
           InputStream i=con.openInputStream();
           byte[] ba=new byte[1000];
           int rb=0,sb=0;
           // the final -1 from read() leaves sb one short, hence sb+1 below
           while(rb!=-1){rb=i.read(ba,sb,100);sb+=rb;}
           String s=new String(ba,0,sb+1);
           i.close();
           con.close();
           // Any reply not starting with Ok. counts as failure; the exception text is then shown
           // by the error form below.
           if(!s.startsWith("Ok."))throw new Exception(lang.get("Неверный ответ сервера")+".");
	   Form f=new Form(lang.get("Успешно"));
	   f.append(lang.get("Сообщение передано.\n\nСпасибо за ваш отзыв!"));
           f.addCommand(send_ok);
           f.setCommandListener(this);
           this.d.setCurrent(f);
	   }catch(Exception e)
                     {
	             Form f=new Form(lang.get("Ошибка передачи =("));
	             f.append(e.toString());
	             f.addCommand(err_ok);
                     f.setCommandListener(this);
	             this.d.setCurrent(f);
		     }
	   }
}
}

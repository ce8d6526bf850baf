/*
 * Entry point: every startApp creates a fresh Browser, links it to this MIDlet, starts it.
 */
import javax.microedition.midlet.MIDlet;

public class TinyEncryptor extends MIDlet
{
Lang lang;
Config config;
String pre;

public void startApp()
{
Browser b=new Browser();
b.midlet=this;
b.startApp();
}

public void pauseApp(){}

public void destroyApp(boolean unconditional){}

}

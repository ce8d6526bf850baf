/*
 * Builds a read-only about screen from the MIDlet's application properties (name, version, info
 * URL) and labels looked up through the shared Lang instance. The constructor shows the form
 * itself, and the single back command restores whatever screen was current before it.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

class AboutForm extends Form implements CommandListener
{
  Display d;
  Displayable old;
  MIDlet midlet;
  Lang lang;
  Command ok;

  AboutForm(MIDlet midlet) {
    super("");
    this.midlet=midlet;
    lang=((TinyEncryptor)this.midlet).lang;
    setTitle(lang.get("О программе"));
    ok=new Command(lang.get("Назад"),Command.OK,1);
    String s;
    d=Display.getDisplay(this.midlet);
    // Read before setCurrent(this) below, so it holds the screen visible when the form was
    // created; reading it afterwards would return this form and the back command would go nowhere.
    old=d.getCurrent();
    StringItem str;
    str=new StringItem(this.midlet.getAppProperty("MIDlet-Name"),"");
    str.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_MEDIUM)); 
    append(str);
    append("\nFREEWARE\n");
    s=lang.get("Версия");
    s+=": ";
    s+=this.midlet.getAppProperty("MIDlet-Version");
    append(s);
    append("\n");
    s=this.midlet.getAppProperty("MIDlet-Info-URL");
    append(s);
    append("\n");
    str=new StringItem(lang.get("Автор")+"\n",lang.get("Иван Петрович Сидоров")+"\n");
    str.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_MEDIUM)); 
    append(str);
    append("2009 "+lang.get("г."));
    addCommand(ok);
    setCommandListener(this);
    d.setCurrent(this);
  }
  /**
   * Only the back command is attached, and it hands the display back to the screen captured in the
   * constructor.
   */
  public void commandAction(Command c,Displayable s)
  {
    if(c==ok)
      d.setCurrent(old);
  }
}

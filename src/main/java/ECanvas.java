import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.midlet.MIDlet;

/**
 * The editor screen: the title (the file name, with "*" while there are unsaved changes) and the
 * text, scrolled with Up and Down. The text is changed in a TextBox. Back and Save go to the
 * Editor.
 */
class ECanvas extends Canvas implements CommandListener
{
  MIDlet midlet;
  CommandListener editor;
  Lang lang;
  Command cm_back,cm_save,cm_edit,accept;
  String title,text;
  TextBox box;
  /**
   * The first line shown.
   */
  int first=0;
  /**
   * How many lines the text took at the last paint.
   */
  int lines;

  ECanvas(MIDlet m,CommandListener editor,String title,String text)
  {
    midlet=m;
    this.editor=editor;
    this.title=title;
    this.text=text;
    lang=((TinyEncryptor)midlet).lang;
    cm_back=new Command(lang.get("Назад"),Command.BACK,1);
    cm_save=new Command(lang.get("Сохранить"),Command.SCREEN,1);
    cm_edit=new Command(lang.get("Редактирование"),Command.SCREEN,2);
    accept=new Command(lang.get("Принять"),Command.OK,1);
    addCommand(cm_back);
    addCommand(cm_save);
    addCommand(cm_edit);
    setCommandListener(this);
  }

  String getText()
  {
    return text;
  }

  public void paint(Graphics g)
  {
    Font font=Font.getDefaultFont();
    int h=font.getHeight(),width=getWidth(),y=h,line=0,start=0;
    g.setFont(font);
    g.setColor(0xffffff);
    g.fillRect(0,0,width,getHeight());
    g.setColor(100,100,255);
    g.fillRect(0,0,width,h);
    g.setColor(0xffffff);
    g.drawString(title,2,0,0);
    g.setColor(0);
    // Lines break at "\n" and wherever the next character would pass the right edge
    while(start<text.length())
    {
      int end=start;
      while(end<text.length()&&text.charAt(end)!='\n'
        &&font.substringWidth(text,start,end-start+1)<=width-4)
        end++;
      if(end==start&&text.charAt(end)!='\n')
        end++;
      if(line>=first)
      {
        g.drawString(text.substring(start,end),2,y,0);
        y+=h;
      }
      line++;
      start=(end<text.length()&&text.charAt(end)=='\n')?end+1:end;
    }
    lines=line;
  }

  public void keyPressed(int key)
  {
    int action=getGameAction(key);
    if(action==UP&&first>0)
      first--;
    if(action==DOWN&&first<lines-1)
      first++;
    if(action==FIRE)
      commandAction(cm_edit,this);
    repaint();
  }

  public void commandAction(Command c,Displayable d)
  {
    if(c==cm_edit)
    {
      box=new TextBox(lang.get("Редактирование"),text,Math.max(10000,text.length()),0);
      box.addCommand(accept);
      box.setCommandListener(this);
      Display.getDisplay(midlet).setCurrent(box);
    }
    else if(c==accept)
    {
      if(!box.getString().equals(text))
      {
        text=box.getString();
        if(!title.endsWith("*"))
          title+="*";
      }
      Display.getDisplay(midlet).setCurrent(this);
    }
    else
      editor.commandAction(c,this);
  }
}

/*
 * Shows a full-screen language picker when the program first runs. It draws two images and puts a
 * rounded blue highlight behind one of the two rows in the second image. The 2 and 8 keys move the
 * highlight. A select key writes the language, text encoding, font size and icon set into the
 * TinyEncryptor config and then calls browser.startApp2. The constructor makes this canvas the
 * current screen itself.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class LanguageSelect extends Canvas
{
 Browser browser;
 Display display;
 int width,height;
 Image image1,image2;
 int y;
 int selected=0;
 
 LanguageSelect(Browser b)
 {
  this.browser = b;
  
  display = Display.getDisplay(browser.midlet);
   
  this.setFullScreenMode(true);
  width = this.getWidth();
  height = this.getHeight();
  
  try
  {
   image1 = Image.createImage("/lang/lang1.png");
   image2 = Image.createImage("/lang/lang2.png");   
  }
  catch(Exception e)
  {
   browser.Die(e);
  }
  
  // Centres both images plus a 10-pixel gap vertically. For example, a screen 320 high with images
  // 60 and 76 high gives (320 - 146) / 2 = 87.
  y = (height - (image1.getHeight() + image2.getHeight() + 10)) / 2;
  
  // делаем прозрачный цвет второй картинки  
  int[] buff = new int[image2.getWidth()*image2.getHeight()];
  image2.getRGB(buff,0,image2.getWidth(),0,0,image2.getWidth(),image2.getHeight());
  for(int i=0;i < buff.length;i++)
  {
   // Only opaque pure black becomes fully transparent, so the highlight painted underneath shows
   // through. createRGBImage is told to honour this alpha.
   if(buff[i] == 0xFF000000) buff[i] = 0x00000000;
  }
  image2 = Image.createRGBImage(buff,image2.getWidth(),image2.getHeight(),true);
  
  display.setCurrent(this);  
  
 }
 
 public void paint(Graphics g)
 {
  g.setColor(0x00000000);
  g.fillRect(0,0,width,height);
  
  g.drawImage(image1,(width-image1.getWidth())/2,y,0);
  
  g.setColor(0x00000088);
  // Each row is 38 pixels tall, so the highlight moves down by 38 * selected. It extends 3 pixels
  // beyond the image on each side: x - 3, y - 3, width + 6.
  g.fillRoundRect((width-image2.getWidth())/2-3,y+image1.getHeight()+10+38*selected-3,image2.getWidth()+6,38,4,4);
  
  g.drawImage(image2,(width-image2.getWidth())/2,y+image1.getHeight()+10,0);
 }
 
 public void keyPressed(int key)
 {
  // Folds keypad keys into the codes handled by the second switch. 2 becomes -1 (first row), 8
  // becomes -2 (second row), and 5, -6 and -7 all become -5 (confirm).
  switch (key)
  {
   case Canvas.KEY_NUM2:
        key = -1;
        break;   
   case Canvas.KEY_NUM8:
        key = -2;
        break;   
   case -7:
   case -6:
   case Canvas.KEY_NUM5:
        key = -5;
        break;   
  }
  
  switch(key)
  {
   case -1:
        selected=0;
	repaint();
        break;
   case -2:
        selected=1;
	repaint();
        break;
   case -5:
        ((TinyEncryptor)browser.midlet).config.langid = selected;
        ((TinyEncryptor)browser.midlet).config.encid = selected==0?0:1; // изначальное
        int font = 1;
        int icon = 0;
        // Screens 132 pixels wide or narrower get font 0 and icon set 1. Wider screens get font 1
        // and icon set 0.
        if(width <= 132)
        {
         font = 0; 
         icon = 1;
        }
        ((TinyEncryptor)browser.midlet).config.fontid = font;
        ((TinyEncryptor)browser.midlet).config.iconsid = icon;
        
        try
        { 
         browser.startApp2();
        }
        catch(Exception e)
        {
         browser.Die(e);
        }
        
        break;
  }
 }
 
}

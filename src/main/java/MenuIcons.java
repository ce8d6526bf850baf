/*
 * Builds a table that maps translated menu labels to icon images. Each key comes from Lang.get, so
 * it matches labels produced in the same language. Images load from the midlet's pre path plus
 * "menuicons/NN.png", numbered 01 to 15. The constructor throws if any image fails to load.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

class MenuIcons extends Hashtable
{
 MenuIcons(MIDlet midlet) throws Exception
 {
   // 18 is only a capacity hint for the 15 icons.
   super(18);
   
   Lang lang = ((TinyEncryptor)midlet).lang; 

   String pre = ((TinyEncryptor)midlet).pre + "menuicons/";
   
      String l = lang.get("Файл");
   // The key is the translated label plus "...", for example "File..." when English is selected. A
   // lookup by the bare label would miss.
   put(l+"...",Image.createImage(pre+"01"+".png"));
   l = lang.get("Сервис");
   put(l+"...",Image.createImage(pre+"02"+".png"));
   l = lang.get("В корень");
   put(l,Image.createImage(pre+"03"+".png"));
   l = lang.get("Назад");
   put(l,Image.createImage(pre+"04"+".png"));
   l = lang.get("Ключ");
   put(l,Image.createImage(pre+"05"+".png"));
   l = lang.get("Свернуть");
   put(l,Image.createImage(pre+"06"+".png"));
   l = lang.get("Выход");
   put(l,Image.createImage(pre+"07"+".png"));
   l = lang.get("Новый текст");
   put(l,Image.createImage(pre+"08"+".png"));
   l = lang.get("Изменить ключ");
   put(l,Image.createImage(pre+"09"+".png"));
   l = lang.get("Изменить имя");
   put(l,Image.createImage(pre+"10"+".png"));
   l = lang.get("Удалить");
   put(l,Image.createImage(pre+"11"+".png"));
   l = lang.get("О программе");
   put(l,Image.createImage(pre+"12"+".png"));
   l = lang.get("Обновление");
   put(l,Image.createImage(pre+"13"+".png"));
   l = lang.get("Написать отзыв");
   put(l,Image.createImage(pre+"14"+".png"));     
   l = lang.get("Настройки");
   put(l,Image.createImage(pre+"15"+".png"));     
   
 }  
}

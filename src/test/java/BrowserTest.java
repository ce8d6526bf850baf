/*
 * Drives the file browser of TinyEncryptor through the emulator with the helpers of Phone: listing
 * roots and folders, going up and back to the roots, setting the key, renaming, deleting, changing
 * settings, and reopening the last folder at the next start. Phone empties the C: disk before
 * every test, so each test first writes the files it needs and then calls firstStart, which
 * forgets the saved settings and picks a language. openFiles reads the emulator's own list of open
 * file connections, so a test can compare the count before and after browsing.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;
import org.microemu.microedition.ImplFactory;

public class BrowserTest extends Phone
{
  /**
   * The file connections left open, as the emulator counts them.
   */
  static int openFiles() throws Exception
  {
    // The emulator's file connection implementation is looked up by its URL scheme, and its
    // private openConnection field is made accessible and read as a List.
    Object files=ImplFactory.getCGFImplementation("file://");
    Field open=files.getClass().getDeclaredField("openConnection");
    open.setAccessible(true);
    return ((List<?>)open.get(files)).size();
  }

  @Test
  public void firstStartAsksForTheLanguageAndListsTheRoots() throws Exception
  {
    GList roots=firstStart(1);
    assertEquals(1,((TinyEncryptor)midlet).config.langid);
    assertEquals("/",roots.title);
    // Only membership is checked, not order: C: and E: are the two folders Phone.emulator creates
    // in the emulator's file system.
    assertEquals(new HashSet<>(Arrays.asList("C:/","E:/")),new HashSet<>(rows(roots)));
    // Language 1 is English, so the first command of the roots list carries the English label.
    assertEquals("Open",((javax.microedition.lcdui.Command)roots.commands.elementAt(0)).getLabel());
  }

  @Test
  public void browsesFoldersBeforeFilesAndGoesUp() throws Exception
  {
    file("a/z.txt","z");
    file("a/b/c/y.txt","y");
    new File(disk,"a/d").mkdirs();
    firstStart(0);
    // The baseline is taken once the roots list is shown, so the later check counts only the
    // connections that browsing leaves open.
    int openFiles=openFiles();
    open("C:/");
    open("a/");
    assertEquals("/C:/a/",list().title);
    assertEquals("..",list().getString(0));
    // Row 0 is always "..", rows 1 and 2 are the two folders in any order, and the file z.txt
    // follows them at row 3.
    assertEquals(new HashSet<>(Arrays.asList("b/","d/")),new HashSet<>(rows(list()).subList(1,3)));
    assertEquals("z.txt",list().getString(3));
    open("b/");
    open("c/");
    assertEquals("/C:/a/b/c/",list().title);
    open("..");
    assertEquals("/C:/a/b/",list().title);
    // Going up selects the folder that was just left, here c/.
    assertEquals("c/",list().getString(list().getSelectedIndex()));
    menu("Назад");
    assertEquals("/C:/a/",list().title);
    menu("В корень");
    assertEquals("/",list().title);
    open("C:/");
    // ".." in a root leads back to the roots list "/".
    open("..");
    assertEquals("/",list().title);
    // only the folder shown last keeps its connection
    assertEquals(openFiles+1,openFiles());
    // a folder that went away since the list was made
    open("C:/");
    // Emptying C: after the list was drawn makes a/ vanish, so opening it must show the alert and
    // fall back to the roots.
    clear(disk);
    open("a/");
    alert("Путь недоступен");
    assertEquals("/",list().title);
    // a root that went away since the roots were listed
    File e=new File(disk.getParentFile(),"E:");
    e.delete();
    // Phone.emulator returns early once the emulator runs, so it never recreates E:, and finally
    // rebuilds it for later tests.
    try
    {
      open("E:/");
      alert("Путь недоступен");
      assertEquals("/",list().title);
    }
    finally
    {
      e.mkdirs();
    }
  }

  @Test
  public void keyNeedsEightCharactersTypedTwice() throws Exception
  {
    firstStart(0);
    menu("Ключ");
    // The Key form has two fields, which type fills in order: the key, then its repeat.
    type("short","short");
    command("Ок");
    alert("Минимальная длина ключа - 8 символов");
    type("password1","password2");
    command("Ок");
    alert("Ключи не совпадают");
    // After a refusal the browser's key is still empty.
    assertEquals("",browser.pwd.key);
    type("password1","password1");
    command("Ок");
    // Only a matching pair of at least eight characters is stored, and the form then closes back
    // to the roots list.
    assertEquals("password1",browser.pwd.key);
    assertEquals("/",list().title);
  }

  @Test
  public void renamesFoldersAndFilesKeepingTheirForm() throws Exception
  {
    new File(disk,"a").mkdirs();
    file("x.txt","x");
    firstStart(0);
    open("C:/");
    list().selectString("a/");
    menu("Файл","Изменить имя");
    // The rename box shows a folder's name without its trailing slash.
    assertEquals("a",((javax.microedition.lcdui.TextBox)current()).getString());
    type("b");
    command("Ок");
    assertTrue(new File(disk,"b").isDirectory());
    assertTrue(rows(list()).contains("b/"));
    list().selectString("x.txt");
    menu("Файл","Изменить имя");
    // A file keeps its extension: typing y turns x.txt into y.txt.
    type("y");
    command("Ок");
    assertTrue(new File(disk,"y.txt").isFile());
    assertEquals(Arrays.asList("..","b/","y.txt"),rows(list()));
  }

  @Test
  public void deletesAFileAfterConfirmation() throws Exception
  {
    File f=file("x.txt","x");
    firstStart(0);
    open("C:/");
    list().selectString("x.txt");
    menu("Файл","Удалить");
    // The confirmation Form shows the file name as its first item.
    assertEquals("x.txt",((StringItem)((Form)current()).get(0)).getText());
    command("Отмена");
    assertTrue(f.exists());
    menu("Файл","Удалить");
    command("Удали!");
    assertFalse(f.exists());
    assertEquals(Arrays.asList(".."),rows(list()));
  }

  @Test
  public void settingsChangeTheFontInPlaceAndRestartForALanguage() throws Exception
  {
    file("x.txt","x");
    file("y.txt","y");
    firstStart(0);
    setKey("password1");
    open("C:/");
    GList ls=list();
    ls.selectString("y.txt");
    menu("Сервис","Настройки");
    ((ChoiceGroup)((Form)current()).get(2)).setSelectedIndex(2,true);
    // Item 2 of the settings Form is the font choice, and index 2 gives Font.SIZE_LARGE, applied
    // to the same list object without a restart.
    command("Сохранить");
    assertSame(ls,list());
    assertEquals(Font.SIZE_LARGE,ls.font.getSize());
    menu("Сервис","Настройки");
    ((ChoiceGroup)((Form)current()).get(0)).setSelectedIndex(1,true);
    // Item 0 is the language, and index 1 restarts the browser with a new list, so Phone.browser
    // is taken again from that list's listener; the selected row and the key carry over.
    command("Сохранить");
    GList restarted=list();
    assertNotSame(ls,restarted);
    browser=(Browser)restarted.listener;
    assertEquals("y.txt",restarted.getString(restarted.getSelectedIndex()));
    assertEquals("password1",browser.pwd.key);
    assertEquals("Key",browser.pass.getLabel());
  }

  @Test
  public void theFolderOpenAtExitComesBackAtTheNextStart() throws Exception
  {
    new File(disk,"a").mkdirs();
    firstStart(0);
    open("C:/");
    open("a/");
    menu("Выход");
    assertEquals(null,current());
    // Exit ends the MIDlet, so current() is null; start(false) keeps the saved settings, which
    // hold the open folder's path.
    start(false);
    assertEquals("/C:/a/",list().title);
    menu("В корень");
    menu("Выход");
    // Exiting from the roots saves the empty path, so the next start lists the roots.
    start(false);
    assertEquals("/",list().title);
  }
}

/*
 * Checks file encryption, the note editor and key replacement end to end, looking both at the
 * screens and at the bytes left on the emulator's C: disk. read returns a file's raw bytes, so a
 * test can compare them before and after an operation, for example to see that a refused key
 * leaves a .cry file byte for byte as it was. Keys are set through the browser's Key menu with
 * setKey, and each outcome is confirmed by the text of the alert it shows.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextBox;

import org.junit.Test;

public class CryptTest extends Phone
{
  static byte[] read(String name) throws Exception
  {
    return Files.readAllBytes(new File(disk,name).toPath());
  }

  @Test
  public void encryptsAFileToCryAndDecryptsItBack() throws Exception
  {
    File plain=file("notes.txt","line one\nline two\nстрока три\n");
    byte[] text=Files.readAllBytes(plain.toPath());
    file("empty.txt","");
    firstStart(0);
    open("C:/");
    // With no key set, selecting a plain file only shows an alert.
    open("notes.txt");
    alert("Ключ не установлен");
    setKey("first key");
    // With a key, selecting a plain file encrypts it into notes.txt.cry and removes notes.txt.
    open("notes.txt");
    alert("Завершено");
    assertFalse(plain.exists());
    byte[] secret=read("notes.txt.cry");
    // ISO-8859-1 maps each byte to one char, so any ciphertext decodes and can be searched for the
    // plain words.
    assertFalse(new String(secret,"ISO-8859-1").contains("line"));
    assertTrue(rows(list()).contains("notes.txt.cry"));
    setKey("other key");
    // A wrong key is refused before anything is written, so the .cry bytes stay identical.
    open("notes.txt.cry");
    alert("Ключ не подходит");
    assertArrayEquals(secret,read("notes.txt.cry"));
    setKey("first key");
    // The right key restores the exact original bytes under the name with ".cry" cut off.
    open("notes.txt.cry");
    alert("Завершено");
    assertArrayEquals(text,read("notes.txt"));
    assertFalse(new File(disk,"notes.txt.cry").exists());
    assertTrue(rows(list()).contains("notes.txt"));
    // An empty file is reported as empty and left on disk.
    open("empty.txt");
    alert("Файл пустой");
    assertTrue(new File(disk,"empty.txt").exists());
  }

  /**
   * Writes a note in the editor, saves it and opens it again, in the language's default encoding:
   * CP-1251 for Russian, UTF-8 for English.
   */
  void noteComesBack(int language) throws Exception
  {
    firstStart(language);
    setKey("note key 1");
    open("C:/");
    menu("Файл","Новый текст");
    type("note");
    // Creating the note gives note.cryt, written at once with zero length and opened in ECanvas.
    command("Создать");
    ECanvas canvas=(ECanvas)current();
    assertEquals("note.cryt",canvas.title);
    assertEquals(0,new File(disk,"note.cryt").length());
    command("Редактирование");
    type("Привет, world!\nВторая строка");
    command("Принять");
    // Accepting changed text adds "*" to the title; saving removes it and writes the encrypted
    // bytes.
    assertEquals("note.cryt*",canvas.title);
    command("Сохранить");
    assertEquals("note.cryt",canvas.title);
    assertTrue(new File(disk,"note.cryt").length()>0);
    command("Назад");
    assertTrue(current() instanceof GList);
    open("note.cryt");
    // Reopening with the same key returns the mixed Cyrillic and Latin text unchanged in the
    // encoding that the language selects.
    assertEquals("Привет, world!\nВторая строка",((ECanvas)current()).getText());
    command("Назад");
    setKey("note key 2");
    open("note.cryt");
    alert("Ключ не подходит");
  }

  @Test
  public void aNoteIsSavedAndOpenedInCp1251() throws Exception
  {
    noteComesBack(0);
  }

  @Test
  public void aNoteIsSavedAndOpenedInUtf8() throws Exception
  {
    noteComesBack(1);
  }

  @Test
  public void backOverChangedTextAsksFirst() throws Exception
  {
    // With a key set, an empty .cryt file opens in the editor as an empty note.
    file("n.cryt","");
    firstStart(0);
    setKey("note key 1");
    open("C:/");
    open("n.cryt");
    ECanvas canvas=(ECanvas)current();
    command("Редактирование");
    type("changed");
    command("Принять");
    // Back over text marked as changed asks first: Нет returns to the same canvas, and Да leaves
    // without saving, so the file keeps zero length.
    command("Назад");
    assertEquals(tr("Текст был изменен.\nВыйти не сохраняя?"),((javax.microedition.lcdui.StringItem)((Form)current()).get(0)).getText());
    command("Нет");
    assertEquals(canvas,current());
    command("Назад");
    command("Да");
    assertTrue(current() instanceof GList);
    assertEquals(0,new File(disk,"n.cryt").length());
  }

  @Test
  public void changesTheKeyOfEncryptedFiles() throws Exception
  {
    file("a.txt","first file");
    file("b.txt","second file");
    firstStart(0);
    setKey("old key 1");
    open("C:/");
    open("a.txt");
    alert("Завершено");
    open("b.txt");
    alert("Завершено");
    list().selectString("a.txt.cry");
    menu("Файл","Изменить ключ");
    Form form=(Form)current();
    assertEquals(tr("Замена ключа"),form.getTitle());
    // Each row holds the old key, new key, repeat and expected alert, in the order Changer checks
    // them: an empty field, a new key under eight characters, a mismatched repeat, a new key equal
    // to the old one.
    String[][] refused={{"","new key 1","new key 1","Заполните все поля"},
      {"old key 1","short","short","Минимальная длина ключа - 8 символов"},
      {"old key 1","new key 1","new key 2","Ключи не совпадают"},
      {"old key 1","old key 1","old key 1","Новый и старый ключи идентичны"}};
    for(String[] r:refused)
    {
      type(r[0],r[1],r[2]);
      command("Ок");
      alert(r[3]);
    }
    byte[] before=read("a.txt.cry");
    // Changer stores the typed keys before it tries them; here decryption fails and the file is
    // left as it was.
    type("wrong key","new key 1","new key 1");
    command("Ок");
    alert("Ключ не подходит");
    assertArrayEquals(before,read("a.txt.cry"));
    menu("Файл","Изменить ключ");
    // key1 is no longer null after the failed try, so the question form comes first, and Нет
    // clears the three fields and shows them.
    command("Нет");
    type("old key 1","new key 1","new key 1");
    command("Ок");
    alert("Завершено");
    list().selectString("b.txt.cry");
    menu("Файл","Изменить ключ");
    assertEquals(tr("Использовать параметры предыдущей операции ?"),((javax.microedition.lcdui.StringItem)((Form)current()).get(0)).getText());
    // Да reuses old key 1 and new key 1 for b.txt.cry without showing the fields.
    command("Да");
    alert("Завершено");
    // The browser key is still old key 1, which no longer opens a.txt.cry; once it becomes new key
    // 1, both files decrypt to their original text.
    open("a.txt.cry");
    alert("Ключ не подходит");
    setKey("new key 1");
    open("a.txt.cry");
    alert("Завершено");
    open("b.txt.cry");
    alert("Завершено");
    assertEquals("first file",new String(read("a.txt"),"UTF-8"));
    assertEquals("second file",new String(read("b.txt"),"UTF-8"));
  }
}

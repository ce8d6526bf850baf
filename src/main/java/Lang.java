/*
 * Translates the program's Russian interface strings into English. The constructor reads the
 * language id from the TinyEncryptor config and fills a table that maps each Russian phrase to its
 * English text. get returns the Russian argument unchanged for language 0 and the English entry
 * otherwise. Other classes, such as MenuIcons and Pwd, pass Russian literals to get and use the
 * result as titles, labels and map keys.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

class Lang
{
 MIDlet midlet;
 int langid;
 /**
  * Keys are the exact Russian phrases and values their English text. 60 is only an initial
  * capacity hint: the table grows past it as the constructor adds more entries.
  */
 Hashtable strings = new Hashtable(60);
         
 Lang(MIDlet m)
 {
  this.midlet = m;
  
  // langid is copied once here. A later change to config.langid, as LanguageSelect makes, does not
  // affect this instance's get.
  langid = ((TinyEncryptor)midlet).config.langid;
  
  // Lookup is an exact string match, so each key must equal the caller's literal character for
  // character, including spaces, punctuation and embedded "\n".
  strings.put("Назад","Back");
  strings.put("О программе","About program");
  strings.put("Версия","Version");
  strings.put("Автор","Author");
  strings.put("Иван Петрович Сидоров","Ivan Petrovich Sidorov");
  strings.put("г.","y.");
  strings.put("Ошибка","Error");
  
  strings.put("Путь недоступен","Path inaccessible");
  strings.put("Файл","File");
  strings.put("Сервис","Service");
  strings.put("Открыть","Open");
  strings.put("В корень","Go root");
  strings.put("Ключ","Key");
  strings.put("Свернуть","Minimize");
  strings.put("Выход","Exit");
  strings.put("Создать","Create");
  strings.put("Ок","Ok");
  strings.put("Отмена","Cancel");
  // Different Russian keys may share one English value: "Удали" and "Удалить" both give "Delete".
  strings.put("Удали","Delete");
  strings.put("Новый текст","New text");
  strings.put("Изменить ключ","Replace key");
  strings.put("Изменить имя","Rename");
  strings.put("Удалить","Delete");
  strings.put("Обновление","Update");
  strings.put("Написать отзыв","Send reply");

  strings.put("Ключ не установлен","Key isn't set");
  strings.put("Ключ не подходит","Wrong key");
  strings.put("Введите имя","Enter name");
  strings.put("Файл не зашифрован","File isn't encrypted");
  strings.put("Новое имя","New name");
  strings.put("Не могу удалить","Cannot delete");
  strings.put("Не могу переименовать","Cannot rename");
  strings.put("Не могу создать файл","Cannot create file");
  strings.put("Файл пустой","File is empty");
  
  strings.put("Да","Yes");
  strings.put("Нет","No");
  
  strings.put("Замена ключа","Key replacement");
  strings.put("Старый ключ","Old key");
  strings.put("Новый ключ","New key");
  strings.put("Повтор ключа","Repeat key");
  // The key has a space before the question mark, so a caller's literal needs that space too or
  // the lookup misses.
  strings.put("Использовать параметры предыдущей операции ?","Do you want to use parametres from the previous operation?");
  strings.put("Ключи не совпадают","Keys are not equivalent");
  strings.put("Заполните все поля","Fill all fields");
  strings.put("Новый и старый ключи идентичны","New key and old key are equivalent");

  strings.put("Минимальная длина ключа - 8 символов","Minimum key length - 8 characters");
  // Like "Замена ключа" above, this key also maps to "Key replacement".
  strings.put("Смена ключа","Key replacement");
  strings.put("Завершено","Completed");
  strings.put("Снятие шифра","Decryption");
  strings.put("Шифрование","Encryption");
  strings.put("Сохранить","Save");
  strings.put("Принять","Accept");
  strings.put("Редактирование","Editing");
  strings.put("Текст был изменен.\nВыйти не сохраняя?","Text was changed.\nQuit without saving?");
  strings.put("Не могу зашифровать запись","Cannot encrypt text");
  strings.put("Ошибка кодировки текста","Text encoding failure");
  strings.put("Ошибка ввода/вывода","Input/output error");
  strings.put("Ключ уже установлен", "Key is already set");
  
  strings.put("Сообщение автору","Message to author");
  strings.put("Послать","Send");
  strings.put("Ваше имя","Your name");
  strings.put("Сообщение","Message");
  strings.put("Ждите","Wait");
  strings.put("Передача сообщения","Sending message");
  strings.put("Успешно","Successful");
  strings.put("Сообщение передано.\n\nСпасибо за ваш отзыв!","Message had been sent.\n\nThank you for your reply!");
  strings.put("Неверный ответ сервера","Wrong server reply");
  strings.put("Ошибка передачи =(","Error while sending =(");
  strings.put("Текущая версия","Current version");  
  strings.put("Проверить наличие обновления","Check for update"); 
  strings.put("Установите скачанное приложение","Run downloaded file");
  strings.put("Ошибка скачивания","Error while downloading");
  strings.put("Связь с сервером","Connecting to server");
  strings.put("Ошибка связи с сервером","Error connecting to server");
  strings.put("Ошибка соединения","Connection error");
  
  strings.put("Вы используете последнюю версию программы","You are using the latest version of the program");
  strings.put("Доступна версия","Available version");
  strings.put("Скачать обновление","Download update");
 
  strings.put("Функции","Functions");
  strings.put("Настройки","Settings");
  strings.put("Язык","Language");
 
  strings.put("Русский","Russian");
  strings.put("Английский","English");
  
  strings.put("Кодировка текста","Text encoding");
  strings.put("Внимание","Warning");
  
  strings.put("Размер шрифта","Font size");
  strings.put("Очень маленький","Very small");
  strings.put("Маленький","Small");
  strings.put("Средний","Medium");
  strings.put("Большой","Large");
  
  strings.put("Набор иконок","Icons set");
  
 }
 
 String get(String ru)
 {
  // Language 0 means the Russian argument is already the text to display, so the table is not
  // consulted. Any other langid goes through the English table.
  if(langid == 0) return ru;
    
  String rc = (String) strings.get(ru);
  // A phrase missing from the table produces the placeholder "[X]" and also shows an error alert.
  // The untranslated spot therefore appears on screen instead of failing silently.
  if(rc == null)
  {
    rc = "[X]";
    Display.getDisplay(midlet).setCurrent(new Alert("Error","Lang.java",null,null));
  }
  
  return rc;
 }
 
}

/*
 * Tests About, the update check and feedback against a local HTTP server that AppServer starts on
 * a folder in the home directory, with the JVM proxy properties pointing the emulator's
 * connections at it. hold swaps a path's handler for one that waits on a latch, so a test can look
 * at the screen shown while a request is pending and then release it. await polls a condition
 * because those results appear later, not when the command returns. A test that stops the server
 * calls server() again in finally, which starts a new server and points the proxy at its port.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * About, the update check and the feedback form, with the stand-in for the program's server as
 * the emulator's HTTP proxy.
 */
public class ServiceTest extends Phone
{
  static File folder=new File(System.getProperty("user.home"),"server");
  static HttpServer server;

  @BeforeClass
  public static void server() throws Exception
  {
    folder.mkdirs();
    // The port is read back from the started server and set as http.proxyPort, so the proxy
    // matches the running instance.
    server=AppServer.start(0,folder);
    System.setProperty("http.proxyHost","127.0.0.1");
    System.setProperty("http.proxyPort",""+server.getAddress().getPort());
  }

  @AfterClass
  public static void stop()
  {
    server.stop(0);
  }

  /**
   * Makes the server hold its answers on this path until the returned latch is released (5 s at
   * most), and then answer "Ok.".
   */
  static CountDownLatch hold(String path)
  {
    CountDownLatch held=new CountDownLatch(1);
    server.removeContext(path);
    server.createContext(path,ex ->
      {
        try
        {
          // The wait's result is ignored: after five seconds the answer goes out even if the latch
          // was never released, so a request is not held longer than that.
          held.await(5,TimeUnit.SECONDS);
        }
        catch(InterruptedException e)
        {
        }
        AppServer.answer(ex,200,"Ok.".getBytes());
      });
    return held;
  }

  /**
   * Waits until the work that the program does off the event thread has shown its result.
   */
  static void await(Callable<Boolean> shown) throws Exception
  {
    // Polls up to 100 times with 100 ms pauses, about ten seconds, and fails the test after that.
    for(int t=0;!shown.call();t++)
    {
      assertTrue(t<100);
      Thread.sleep(100);
    }
  }

  static String text(Form f)
  {
    // Joins the label (a null label counts as empty) and the text of each StringItem, skipping
    // other items, so an assertion can match text that spans several items.
    String s="";
    for(int i=0;i<f.size();i++)
      if(f.get(i) instanceof StringItem)
        s+=(f.get(i).getLabel()==null?"":f.get(i).getLabel())+((StringItem)f.get(i)).getText();
    return s;
  }

  @Test
  public void aboutShowsNameVersionUrlAndAuthor() throws Exception
  {
    firstStart(1);
    menu("Сервис","О программе");
    String s=text((Form)current());
    // The joined About text must begin with the program name.
    assertTrue(s,s.startsWith("TinyEncryptor"));
    assertTrue(s,s.contains("Version: 1.0\nhttp://apps.example/\nAuthor\nIvan Petrovich Sidorov"));
    assertFalse(s,s.contains("[X]"));
  }

  @Test
  public void updateCheckComparesTheServedVersion() throws Exception
  {
    firstStart(1);
    // A served version equal to the running one gives the latest-version text; the higher one
    // written next offers a download.
    Files.write(new File(folder,"TinyEncryptor.ver").toPath(),"1.0".getBytes());
    menu("Сервис","Обновление");
    command("Да");
    await(() -> text((Form)current()).endsWith(tr("Вы используете последнюю версию программы")));
    command("Назад");
    Files.write(new File(folder,"TinyEncryptor.ver").toPath(),"1.1".getBytes());
    menu("Сервис","Обновление");
    command("Да");
    await(() -> text((Form)current()).endsWith(tr("Доступна версия")+": 1.1\n"+tr("Скачать обновление")+"?"));
    command("Да");
    assertTrue(text((Form)current()).endsWith(tr("Установите скачанное приложение")+"."));
    command("Назад");
    // From here on, /update.php on the running server answers only after held is released.
    CountDownLatch held=hold("/update.php");
    try
    {
      // the screen says that the check is under way while the server is slow
      menu("Сервис","Обновление");
      command("Да");
      assertTrue(text((Form)current()).endsWith(tr("Связь с сервером")+"..."));
      held.countDown();
      await(() -> text((Form)current()).endsWith(tr("Скачать обновление")+"?"));
      command("Назад");
      // With the server stopped, the check ends in an alert with the connection error.
      server.stop(0);
      menu("Сервис","Обновление");
      command("Да");
      await(() -> current() instanceof Alert);
      assertEquals(tr("Ошибка соединения"),((Alert)current()).getString());
    }
    finally
    {
      // A new server replaces the stopped one, and the proxy port is set again.
      server();
    }
  }

  @Test
  public void feedbackReachesTheServer() throws Exception
  {
    firstStart(0);
    menu("Сервис","Написать отзыв");
    // An empty message field is refused before anything is sent.
    type("Пётр","");
    command("Послать");
    alert("Заполните все поля");
    type("Пётр","Спасибо!\nThanks");
    command("Послать");
    await(() -> tr("Успешно").equals(current().getTitle()));
    String got=new String(Files.readAllBytes(new File(folder,"replies.txt").toPath()),StandardCharsets.UTF_8);
    // The server appends each message to replies.txt; only its end is checked, with the sender
    // line and the message text.
    assertTrue(got,got.endsWith("(TinyEncryptor)\nОт: Пётр\nСпасибо!\nThanks \n"));
    command("Ок");
    CountDownLatch held=hold("/reply.php");
    try
    {
      // the screen says that the message is on its way while the server is slow
      menu("Сервис","Написать отзыв");
      type("Пётр","Ещё");
      command("Послать");
      assertEquals(tr("Ждите")+".",current().getTitle());
      held.countDown();
      await(() -> tr("Успешно").equals(current().getTitle()));
    }
    finally
    {
      // Stopping and restarting leaves the following tests a new server in place of the one whose
      // /reply.php handler was held.
      server.stop(0);
      server();
    }
  }
}

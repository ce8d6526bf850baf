import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the program's server at http://apps.example, which can't be had here. The emulator
 * reaches it as its HTTP proxy (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT). It serves, from
 * the folder it is given:
 * /update.php (the update check's ping), /files/NAME (TinyEncryptor.ver and TinyEncryptor.jar),
 * and /reply.php?msg=..., whose message it decodes from UTF-8, appends to replies.txt and answers
 * "Ok.".
 * Start: java stubs/AppServer.java PORT FOLDER
 */
public class AppServer
{
  public static void main(String[] args) throws IOException
  {
    start(Integer.parseInt(args[0]),new File(args[1]));
  }

  static HttpServer start(int port,File dir) throws IOException
  {
    HttpServer server=HttpServer.create(new InetSocketAddress("127.0.0.1",port),0);
    server.createContext("/update.php",ex -> answer(ex,200,"1".getBytes()));
    server.createContext("/files/",ex ->
      {
        File f=new File(dir,new File(ex.getRequestURI().getPath()).getName());
        if(f.isFile())
          answer(ex,200,Files.readAllBytes(f.toPath()));
        else
          answer(ex,404,"Not found".getBytes());
      });
    server.createContext("/reply.php",ex ->
      {
        String query=ex.getRequestURI().getRawQuery();
        if(query==null||!query.startsWith("msg="))
        {
          answer(ex,400,"No message".getBytes());
          return;
        }
        String msg=URLDecoder.decode(query.substring(4),StandardCharsets.UTF_8);
        synchronized(AppServer.class)
        {
          try(OutputStream out=new FileOutputStream(new File(dir,"replies.txt"),true))
          {
            out.write((msg+"\n").getBytes(StandardCharsets.UTF_8));
          }
        }
        answer(ex,200,"Ok.".getBytes());
      });
    server.start();
    return server;
  }

  static void answer(HttpExchange ex,int code,byte[] body) throws IOException
  {
    ex.sendResponseHeaders(code,body.length);
    ex.getResponseBody().write(body);
    ex.close();
  }
}

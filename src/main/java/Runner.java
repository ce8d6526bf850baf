import javax.microedition.midlet.MIDlet;

/**
 * The base of Browser: it holds the running MIDlet, which TinyEncryptor sets before it starts
 * the browser.
 */
abstract class Runner
{
  MIDlet midlet;
}

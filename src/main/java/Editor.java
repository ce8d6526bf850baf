/*
 * Opens one encrypted file, decrypts it with Blowfish in CBC mode with padding, and shows the text
 * in an ECanvas for editing. On save it encrypts the text again with the same key and overwrites
 * the file. The single cipher field is re-initialised before each use: for decryption in start and
 * for encryption in commandAction. The constructor must run while the caller's screen is current,
 * because that screen is where the yes command returns.
 */
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.BlowfishEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.modes.PaddedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;

public class Editor implements CommandListener {
	/**
	 * The screen shown when the editor was built; leaving the editor returns here.
	 */
	Displayable previous;
	Command yes;
	Command no;
	MIDlet midlet;
	Lang lang;
	String enc;
	Config config;
	ECanvas canvas=null;
	String key;
	String path;
	String file;
	PaddedBlockCipher cipher = new PaddedBlockCipher(new CBCBlockCipher(
                                new BlowfishEngine()));
	Editor(MIDlet m,String key,String path,String file){
		midlet=m;
		lang=((TinyEncryptor) midlet).lang;
		config=((TinyEncryptor) midlet).config;
		// encid 0 selects Cp1251 and any other value selects UTF-8. The same charset is used for
		// loading and saving.
		if (config.encid==0) enc="Cp1251";
		else enc="UTF-8";   
		yes = new Command(lang.get("Да"), Command.OK,1);
		no = new Command(lang.get("Нет"), Command.EXIT,2);
		this.key=key;
		this.path=path;
		this.file=file;
		previous=Display.getDisplay(midlet).getCurrent();
	}
	public void start() throws Exception{
	String s;
	byte c[];
	int n;
	byte c1[];
	int n1;
	int n2;
	// false puts the shared cipher into decryption mode; save later switches it to encryption.
	cipher.init(false, new KeyParameter(key.getBytes()));
	FileConnection fc=(FileConnection)Connector.open(path+file);
	n=(int)fc.fileSize();
	// An empty file skips decryption and opens the editor with an empty string.
	if (n>0){
		c=CryComm.load(fc);
		// getOutputSize is only an upper bound. The real plaintext length is n1+n2 once doFinal
		// has removed the padding.
		c1=new byte[cipher.getOutputSize(c.length)];
		n1 = cipher.processBytes(c, 0, c.length, c1, 0);
		// A bad key or corrupt data fails here with InvalidCipherTextException, which start passes
		// to its caller.
		n2 = cipher.doFinal(c1, n1);        
		s=new String(c1,0,n1+n2);
		if (config.encid==1){
			// Дописываем два символа перед перекодировкой и затем отрезаем их
			s+="!!";
			s=new String(s.getBytes(),0,s.length(),enc);
			if (s.length()>=2)
				s=s.substring(0,s.length()-2);
		} else s=new String(s.getBytes(),0,s.length(),enc);	
	} else s="";
	fc.close();
	canvas=new ECanvas(midlet, this, file,s);
	Display.getDisplay(midlet).setCurrent(canvas);
}
/**
 * Handles yes and no from the unsaved-changes form, plus the canvas's back and save commands.
 */
public void commandAction(Command command, Displayable d) {
	if (command == yes) {
		Display.getDisplay(midlet).setCurrent(this.previous);
	}
	if (command == no) {
		Display.getDisplay(midlet).setCurrent(this.canvas);
	}
	// Before start has run there is no canvas to compare the back and save commands with.
	if (canvas==null) return;
	if (command == canvas.cm_back){		
		// A trailing "*" in the title marks unsaved edits, so a clean text leaves without asking.
		if (!canvas.title.endsWith("*")) {
			commandAction(yes, canvas);
			return;
		}
		Form form=new Form(lang.get("Назад"));
		form.append(lang.get("Текст был изменен.\nВыйти не сохраняя?"));
		form.addCommand(yes);
		form.addCommand(no);
		form.setCommandListener(this);
		Display.getDisplay(midlet).setCurrent(form);
	}
	if (command == canvas.cm_save){
		byte c[];
		int n1;
		byte c1[];
		int n2;
		try{
			// The text is encoded with the charset chosen in the constructor, so it reloads
			// through the matching branch in start.
			c = canvas.getText().getBytes(enc);
			cipher.init(true, new KeyParameter(key.getBytes()));
			c1 = new byte[cipher.getOutputSize(c.length)];
			n1 = cipher.processBytes(c, 0, c.length, c1, 0);
			n2 = cipher.doFinal(c1, n1);

			FileConnection fc=(FileConnection)Connector.open(path+file);
			OutputStream os1 = fc.openOutputStream();
			os1.write(c1,0, n1+n2);
			os1.close();
			// Truncating to the new ciphertext length removes leftover bytes when the new text is
			// shorter than the old file.
			fc.truncate(n1+n2);
			fc.close();
			// Removing the "*" marks the text as saved, so a later back leaves without the prompt.
			if (canvas.title.endsWith("*")) 
				canvas.title=canvas.title.substring(0,canvas.title.length()-1);
			canvas.repaint();
		}catch (InvalidCipherTextException e) {
			Display.getDisplay(midlet).setCurrent(
				new Alert(lang.get("Ошибка"),
				  lang.get("Не могу зашифровать запись"),null,AlertType.ERROR));
		}catch (UnsupportedEncodingException e){
			Display.getDisplay(midlet).setCurrent(
				new Alert(lang.get("Ошибка"),
				  lang.get("Ошибка кодировки текста"),null,AlertType.ERROR));                    
		}catch (IOException e) {
			Display.getDisplay(midlet).setCurrent(
				new Alert(lang.get("Ошибка"),
				  lang.get("Ошибка ввода/вывода"),null,AlertType.ERROR));
		}
	}
	}
}

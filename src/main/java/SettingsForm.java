/*
 * Lets the user pick language, text encoding, font size and icon set, each stored in config as the
 * index of its popup entry. The constructor preselects the current indices and records the old
 * language and icon ids. Save writes all four indices back, refreshes the browser and rebuilds
 * Lang. If language or icons changed it also writes the config and restarts the browser; otherwise
 * it just returns to the previous screen.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

class SettingsForm extends Form implements CommandListener
{
Display d;
Displayable old;
MIDlet midlet;
Browser browser;
Lang lang;
Command ok,cancel;
Config config;
int oldlangid,oldiconsid;
ChoiceGroup language,encoding,font,icons;

SettingsForm(MIDlet m,Browser b)
{
super("");
midlet=m;
browser=b;
lang=((TinyEncryptor)midlet).lang;
config=((TinyEncryptor)midlet).config;
setTitle(lang.get("Настройки"));
ok=new Command(lang.get("Сохранить"),Command.OK,1);
cancel=new Command(lang.get("Отмена"),Command.EXIT,1);
d=Display.getDisplay(midlet);
old=d.getCurrent();
language=new ChoiceGroup(lang.get("Язык"),ChoiceGroup.POPUP);
encoding=new ChoiceGroup(lang.get("Кодировка текста"),ChoiceGroup.POPUP);
font=new ChoiceGroup(lang.get("Размер шрифта"),ChoiceGroup.POPUP);
icons=new ChoiceGroup(lang.get("Набор иконок"),ChoiceGroup.POPUP);
language.append(lang.get("Русский"),null);
language.append(lang.get("Английский"),null);
encoding.append("CP-1251",null);
encoding.append("UTF-8",null);
font.append(lang.get("Маленький"),null);
font.append(lang.get("Средний"),null);
font.append(lang.get("Большой"),null);
icons.append("#1(16x16)",null);
icons.append("#2(10x10)",null);
append(language);
append(encoding);
append(font);
append(icons);
// Config ids must lie within each popup's entries; the append order above fixes the mapping, e.g.
// encid 1 means UTF-8.
language.setSelectedIndex(config.langid,true);
encoding.setSelectedIndex(config.encid,true);
font.setSelectedIndex(config.fontid,true);
icons.setSelectedIndex(config.iconsid,true);
oldlangid=config.langid;
oldiconsid=config.iconsid;
addCommand(ok);
addCommand(cancel);
setCommandListener(this);
d.setCurrent(this);
}

public void commandAction(Command c,Displayable d)
{
if(c==cancel)this.d.setCurrent(old);
if(c==ok)
        {
	config.langid=language.getSelectedIndex();
	config.encid=encoding.getSelectedIndex();
	config.fontid=font.getSelectedIndex();
	config.iconsid=icons.getSelectedIndex();
        browser.renew();
        ((TinyEncryptor)midlet).lang=new Lang(midlet);
        // Only a changed language replaces this form's lang, so the wait alert below is already in
        // the new language.
        if(oldlangid!=config.langid)lang=new Lang(midlet);
	if(oldlangid==config.langid&&oldiconsid==config.iconsid)this.d.setCurrent(old); else
		{
		// language or icon set changed: save and restart the browser
		if(old==browser.roots)config.path="";
		browser.config.write();
		String n=null;
		// The selected list entry's text, if a list exists, is passed to startApp along with the
		// key.
		if(browser.ls!=null)n=browser.ls.getString(browser.ls.getSelectedIndex());
		Alert a=new Alert("",lang.get("Ждите"),null,null);
		this.d.setCurrent(a);
	        browser.startApp(browser.pwd.key,n);
		}
        }
}
}

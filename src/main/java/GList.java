/*
 * Draws a full-screen, paged list of items, each an image with a name, with a title bar on top and
 * a soft-key bar at the bottom. The selected item is scroll*rowsPerPage+idx, where scroll is the
 * page and idx the row on it. Commands are kept in a vector. Entry 0 sits on the left soft key.
 * With exactly two commands the second sits on the right key; with more, the right key opens a
 * pop-up menu of entries 1 onward. submenu swaps in its own commands and keeps the old ones in
 * commands_save, and toggleMenu puts them back. keyPressed clamps the selection against scrollmax,
 * which only paint computes.
 */
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class GList extends Canvas { 
	class GItem {
		String name;
		Image img;
		GItem(String s, Image i) {
			name=s;
			img=i;
		}
	}
	boolean showMenu=false;
	boolean subMenu=false;
	Font font = Font.getDefaultFont();
	String title="";
	MIDlet midlet;
	Lang lang;
	Vector items;
	Vector commands=new Vector(10,5);
	Vector commands_save=new Vector(10,5);
	String subtitle="";
	int idx = 0;
	int scroll = 0;
	int rowsPerPage;
	int scrollmax;
	int idxmax;
	Command command = null;
	CommandListener listener=null;
	Hashtable menuIcons;
	int menuIdx=1;
	int width;
	int height;
	int rowHeight;
	int textHeight;
	int top;
	int imageHeight;
	GList(String title, int imageHeight, MIDlet m) {
		midlet=m;
		this.imageHeight=imageHeight;
		lang=((TinyEncryptor) midlet).lang;
		setFullScreenMode(true);
		this.title = title;
		items = new Vector(10, 5);
		updateMetrics();
	}
	public void setMenuIcons(Hashtable h){
		menuIcons=h;
	}
	/**
	 * Takes the first item whose name matches exactly; if none matches, the selection is left as
	 * it was. With 15 rows per page, a match at 17 gives scroll 1 and idx 2.
	 */
	public void selectString(String s) {
		int i;
		for (i = 0; i < items.size(); i++) {
			if (((GItem) items.elementAt(i)).name.compareTo(s) == 0)
				break;
		}
		if (i == items.size())
			return;
		scroll = i / rowsPerPage;
		idx = i - scroll * rowsPerPage;
		repaint();
	}
	/**
	 * Keeps entry 0, normally the left soft-key command, and puts the subcommands after it. The
	 * saved list is restored when toggleMenu closes the submenu.
	 */
	public void submenu(String s,Command[] subcommand){
		toggleMenu();
		subMenu=true;
		commands_save.removeAllElements();
		for (int i = 0; i < commands.size(); i++)
			commands_save.addElement(commands.elementAt(i));
		commands.removeAllElements();
		commands.addElement(commands_save.elementAt(0));
		for (int i=0;i<subcommand.length;i++)
			commands.addElement(subcommand[i]);
		subtitle=s;
		repaint();
	}
	public void delete(int i){
		items.removeElementAt(i);
		// Key code 0 matches no case, so this call only re-clamps the selection against the
		// shorter list and repaints.
		keyPressed(0);
	}
	public void addCommand(Command cmd){
		commands.addElement(cmd);
		repaint();
	}
	int getSelectedIndex(){
		return scroll * rowsPerPage + idx;		
	}
	String getString(int i){
		return ((GItem)items.elementAt(i)).name;
	}
	Image getImage(int i){
		return ((GItem)items.elementAt(i)).img;
	}
	void set(int i,String s,Image im){
		items.setElementAt(new GItem(s,im),i);
		repaint();
	}
	void insert(int i,String s,Image im){
		items.insertElementAt(new GItem(s,im),i);
		repaint();
	}
	public void setCommandListener(CommandListener l){
		listener=l;
		super.setCommandListener(l);
	}
	/**
	 * Replaces the vector and resets the selection without repainting.
	 */
	void deleteAll(){
		items=new Vector(10,5);
		idx=0;
		scroll=0;
	}
	/**
	 * The command joins the soft-key and menu list, and keyPressed also fires it on the select
	 * key.
	 */
	void setSelectCommand(Command cmd){
		addCommand(cmd);
		command=cmd;
	}
	/**
	 * The selected name is saved first so that the same item is still selected after the row count
	 * changes.
	 */
	public void updateMetrics(){
		String sel=null;
		if (!items.isEmpty())
			sel=getString(getSelectedIndex());
		switch (((TinyEncryptor) midlet).config.fontid){
		case 0:
			font=Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL);
			break;
		case 1:
			font=Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_MEDIUM);			
			break;
		case 2:
			font=Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_LARGE);			
			break;			
		}
		height = this.getHeight();
		width = this.getWidth();
		// Each row is two pixels taller than the font or the item images, whichever is taller.
		rowHeight = font.getHeight() + 2;
		if (rowHeight < imageHeight + 2)
			rowHeight = imageHeight + 2;
		textHeight = font.getHeight();
		// Two rows are taken off for the title bar and the bottom bar. With an 18-pixel row and a
		// 320-pixel screen, 284 pixels remain, giving 15 rows per page.
		height -= rowHeight * 2;
		top = rowHeight;
		rowsPerPage = height / rowHeight;
		if (sel!=null) selectString(sel);
	}
	public void paint(Graphics g){
		int iconWidth;
		int menuWidth;	
		iconWidth=0;
		menuWidth=0;
		int iconTop=0;
		// Every menu icon is sized and placed using the measurements of one icon taken from the
		// table.
		if (menuIcons!=null){
			Image image=(Image) menuIcons.elements().nextElement();
			iconWidth = image.getWidth()+4;
			iconTop=(image.getHeight()-rowHeight)/2;
		}
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, width, this.getHeight());
		g.setFont(font);
		// scrollmax is the last page index. For example, 30 items at 15 per page gives 2, and the
		// exact division lowers it to 1. An empty list gives -1.
		scrollmax = items.size() / rowsPerPage;
		if (items.size() % rowsPerPage == 0)
			scrollmax--;
		g.setColor(100, 100, 255);
		g.fillRect(0, 0, width, rowHeight);
		g.setColor(255, 255, 255);
		g.drawString(title, 4, 0, 0);
		for (int i = 0; i < rowsPerPage; i++) {
			// The highlight is drawn before the end-of-list check, so it is drawn even when its
			// row has no item.
			if (i == idx) {
				g.setColor(0xAA);
				g.fillRoundRect(0, top + i * rowHeight, width - 7,
                                  rowHeight, rowHeight / 2, rowHeight / 2);
				g.setColor(0xffffff);
			}
			if (scroll * rowsPerPage + i > items.size() - 1)
				break;
			GItem item=(GItem) items.elementAt(scroll * rowsPerPage + i);
			g.drawImage(item.img,10, 
				top + i * rowHeight+(rowHeight-item.img.getHeight())/2,
				0);
			g.drawString(item.name, 14+item.img.getWidth(), top + i
                               * rowHeight+(rowHeight-textHeight)/2,
                               0);
		}
		// Полоса прокрутки
		{
			// The thumb height is the list height divided by the page count. With 284 pixels and
			// two pages that is 142 pixels, moved down by one thumb per page.
			int n = height / (scrollmax <= 0 ? 1 : scrollmax + 1);
			g.setColor(0x777777);
			g.fillRect(width - 6, top, 6, height);
			g.setColor(0xAA);
			g.fillRect(width - 5, top+ n * scroll + 1, 4, n - 2);
			g.setColor(0xffffff);
		}
		// Нижнее меню
		g.setColor(0x55);
		g.fillRect(0, height + rowHeight, width, rowHeight);
		g.setColor(0xffffff);
		g.drawLine(0, height + rowHeight, width, height + rowHeight);
		if (commands.isEmpty())
			return;
		g.drawString(((Command) commands.elementAt(0)).getLabel(),2,
                               height + rowHeight + 1, 0);
		if (commands.size() == 1) 
			return;
		String s;
		if (commands.size()>2)
			s=lang.get("Функции");
		else 
			s=((Command) commands.elementAt(1)).getLabel();
		g.drawString(s,width-2-g.getFont().stringWidth(s),
                               height+rowHeight+1,0);
		if (!showMenu)
			return;
		// The menu shows entries 1 to n; entry 0 stays on the left soft key only.
		int n=commands.size()-1;
		// Вычисляем ширину меню
		menuWidth=0;
		for (int i=1;i<=n;i++){
			int l;
			l = g.getFont().stringWidth(((Command)commands.
                                elementAt(i)).getLabel());
			if (l > menuWidth)
				menuWidth = l;
		}
		menuWidth+=8+iconWidth;
		g.setColor(0x55);
		g.fillRect(width-menuWidth,height-4-n
			*rowHeight+rowHeight-2,menuWidth,n*rowHeight+4);
		g.setColor(0xffffff);
		// In a submenu the frame gets one extra row on top for the subtitle header; n is lowered
		// again below so it counts menu entries only.
		if (subMenu) n++;
		g.drawRect(width-menuWidth,height-4-n*rowHeight+rowHeight-2,
			menuWidth-1,n*rowHeight+4);
                      // Подменю
		if (subMenu){
			n--;
			g.setColor(100, 100, 255);
			g.fillRect(width-menuWidth+1,height-n
					*rowHeight-4-1,menuWidth-2,rowHeight);
			g.setColor(0xffffff);
			g.drawString(subtitle, width
			-menuWidth+4, height-n*rowHeight-4,
			0);		
			g.drawLine(width-menuWidth+1,
                              height-(n-1)*rowHeight-4-2,width,
                              height-(n-1)*rowHeight-4-2);			
		}	
		for (int i=1;i<=n;i++){
			if (menuIdx==i){
				g.setColor(100, 100, 255);
				g.fillRect(width-menuWidth+1,
					height-(n-i)*rowHeight-2-1,menuWidth-2,
                                      rowHeight);
				g.setColor(0xffffff);
			}
			String s1=((Command)commands.elementAt(i)).getLabel();
			g.drawString(s1,4+width-menuWidth
				+iconWidth,
				height-(n-i)*rowHeight-1,0);
			if (menuIcons!=null){
				Image image=(Image) menuIcons.get(s1);
				if (image!=null)
				g.drawImage(image,4+width-menuWidth,
					height-(n-i)*rowHeight-iconTop-2-1,
					0);
			}
		}
	}
	public void append(String s,Image img){
		items.addElement(new GItem(s,img));
		repaint();
	}
	private void toggleMenu() {
		if (subMenu && showMenu) { // subMenu->menu
			commands.removeAllElements();
			for (int i = 0; i < commands_save.size(); i++)
				commands.addElement(commands_save.elementAt(i));
			subMenu=false;
		}
		menuIdx=1;
		showMenu = !showMenu;
	}
	/**
	 * Digit keys are first mapped to joystick codes, so both kinds of key go through the same
	 * switch.
	 */
	public void keyPressed(int c){
		// Коды клавиш: -1 вверх, -2 вниз, -3 влево, -4 вправо, -5 выбор,
		// -6 и -7 софт-клавиши; цифры 2, 4, 5, 6, 8 дублируют джойстик
		switch (c){
		case Canvas.KEY_NUM2:
			c=-1;
			break;
		case Canvas.KEY_NUM4:
			c=-3;
			break;
		case Canvas.KEY_NUM6:
			c=-4;
			break;
		case Canvas.KEY_NUM8:
			c=-2;
			break;
		case Canvas.KEY_NUM5:
			c=-5;
			break;
		}
		if (showMenu) {
			switch (c) {
			case -1:
				menuIdx--;
				break;
			case -2:
				menuIdx++;
				break;
			case -5:
				// The command is fired before the menu closes. Closing a submenu then restores the
				// saved commands.
				Command comm=(Command)commands.elementAt(menuIdx);
				listener.commandAction(comm, this);
				toggleMenu();
				break;
			case -7:
			case -8:
			case -11:
				toggleMenu();
				break;
			case -4:
				menuIdx=commands.size()-1;
				break;
			case -3:
				menuIdx=1;
				break;
			}
			// menuIdx wraps within 1 to size-1, so moving up from the first entry goes to the last
			// one and the reverse.
			if (menuIdx > commands.size() - 1)
				menuIdx = 1;
			if (menuIdx == 0)
				menuIdx = commands.size() - 1;
		}else {
			switch (c) {
			case -2:
				idx++;
				break;
			case -4:
				scroll++;
				break;
			case -3:
				scroll--;
				break;
			case -1:
				idx--;
				break;
			case -5:
				if (command != null && listener != null) {
					listener.commandAction(command, this);
				}
				break;
			case -6:
				if (commands.size()==0) break;
				Command comm=(Command)commands.elementAt(0);
				listener.commandAction(comm, this);
				break;
			case -7:
				if (commands.size()==1) break;
				if (commands.size()>2)
					toggleMenu();
				else {
					comm=(Command)commands.elementAt(1);
					listener.commandAction(comm, this);
				}                              
				break;
			}
		}
		// Moving right past the last page stays on the last page. idx is set past the end, and the
		// clamp below brings it back to the last item.
		if (scroll > scrollmax) {
			scroll = scrollmax;
			idx = rowsPerPage;
		}
		// idxmax counts the items from the current page's first row onward. With 20 items at 15
		// per page, page 1 holds 5 items, so moving down from its last row stays put.
		idxmax = items.size() - scroll * rowsPerPage;
		if (idx > idxmax - 1)
			idx = idxmax - 1;
		// Going up from the top row moves to the last row of the previous page. On page 0 the
		// scroll<0 check then sets the selection back to the first row.
		if (idx < 0) {
			scroll--;
			idx = rowsPerPage - 1;
		}
		if (idx > rowsPerPage - 1) {
			scroll++;
			idx = 0;
		}
		if (scroll < 0) {
			scroll = 0;
			idx = 0;
		}
		repaint();
	}
}

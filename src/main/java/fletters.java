/*
 * Animates a list of text lines in an applet: each line's characters fly in from the right, one at
 * a time, to their resting places. The line then holds, and each character flies off to the left
 * before the next line starts. init reads colours, timing, font and per-line text, link and status
 * parameters into parallel arrays indexed from 1, and precomputes widths and left offsets. The
 * thread in run draws each frame into one offscreen image, copies it to a second image and
 * repaints, so paint only blits a finished frame. The mouse handlers read the current line index
 * crr to set the status text, cursor and colour, and to open links; whb holds them off until init
 * ends.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;

public class fletters extends java.applet.Applet implements Runnable{
// system parameters
int w,h,i,num,txth,th, status,delay=2000,stp=100,inout,abuff,xoffset=5,uyu,jmp,crrc,crr,xps,cmod,sc1;
String bs="",target_frame="_self",infostr="",text_align="center",rgmsg=" Unregistered Flying Letters Java applet. http://applets.example/";
int [] metrik,lefts; String [][] st;  Font nf;
Graphics offScreeng,offg2; Image offscrimg,offimg2; Color bgc,fnc,hlc,cbuff; FontMetrics fmetrics;
boolean rg=false,whb=false; int [] haslnk; java.net.URL u; char [][] harfler;
java.awt.Frame frm; java.awt.Container container; 

// main start function
public void init()
{w=-1;h=-1;whb=false;
bgc=new Color(fi(getParameter("bgcolor"),16,0xffffff));cbuff=fnc=new Color(fi(getParameter("text_color"),16,0));hlc=new Color(fi(getParameter("highlight"),16,0xff0000));
target_frame=getParameter("target_frame");if(target_frame==null)target_frame="_self";delay=fi(getParameter("delay"),10,100);
stp=fi(getParameter("stop"),10,2000);jmp=fi(getParameter("jump"),10,3);xoffset=fi(getParameter("xoffset"),10,5);text_align=getParameter("text_align");if(text_align==null)text_align="center";
infostr=getParameter("info");String rgi=getParameter("regcode");if(rgi!=null)if(rgi.equals("REG_CODE_A")||rgi.equals("REG_CODE_B"))rg=true;

// calculate the total lines
	for(i=1;;i++){bs=getParameter("text"+i);if(bs==null)break;if(bs.trim().equals(""))break;}
		// The loop stops at the first missing or blank textN, so one less is the line count; e.g.
		// text1..text3 set stops at i=4, giving num=3.
		i--;if(i<0)i=0;
	// Arrays get num+1 slots so lines use indexes 1..num and slot 0 stays unused.
	num=i;  st=new String [4][num+1];  metrik=new int [num+1]; haslnk=new int [num+1]; lefts=new int [num+1]; harfler=new char [num+1][200];

// calculate the lines
	for(i=1;i<=num;i++)
	{st[2][i]=getParameter("link"+i);st[3][i]=getParameter("statusbar_message"+i);st[1][i]="info parameter error!";
		// The line text comes from its parameter only when info matches exactly; otherwise every
		// line shows the fixed error message.
		if(infostr!=null)if(infostr.equals("Applet by Sam Porter,applets.example"))st[1][i]=getParameter("text"+i);
	harfler[i]=st[1][i].toCharArray();
	// A link counts only when it is non-null and is neither empty nor a single space.
	if(st[2][i]==null)haslnk[i]=0;else{haslnk[i]=1;if(st[2][i].equals(""))haslnk[i]=0;else if(st[2][i].equals(" "))haslnk[i]=0;}
	}

nf=new Font(getParameter("text_font"),fi(getParameter("font_style"),10,Font.BOLD),fi(getParameter("font_size"),10,16));fmetrics=getFontMetrics(nf); txth=fmetrics.getDescent()+fmetrics.getAscent();show();
String ws="",hs="";boolean wb=true;
ws=getParameter("applet_width");if(ws==null){wb=false;}else if(ws.trim().equals("")){wb=false;}
hs=getParameter("applet_height");if(hs==null){wb=false;}else if(hs.trim().equals("")){wb=false;}
// Explicit sizes are used only when both parameters are present and parse; any parse failure falls
// back to the applet's own size.
try{if(wb==true){w=Integer.parseInt(ws,10);h=Integer.parseInt(hs,10);}else{w=size().width;h=size().height;}}catch(Exception e){w=size().width;h=size().height;}
// Vertical centring offset; e.g. h=40 and txth=20 give th=10, and the baseline sc1 adds the ascent
// to it.
th=(h-txth)/2;

// Any text_align other than "left" centres the line; e.g. w=200 and a text width of 120 give a
// left edge of 40.
for(i=1;i<=num;i++){metrik[i]=fmetrics.stringWidth(st[1][i]);if(text_align.equals("left"))abuff=xoffset;else abuff=(w-metrik[i])/2;lefts[i]=abuff;}

offscrimg=createImage(w,h);offScreeng=offscrimg.getGraphics();offScreeng.clipRect(0,0,w,h);offScreeng.setColor(bgc); offScreeng.fillRect(0,0,w,h);
offScreeng.setFont(nf);offimg2=createImage(w,h);offg2=offimg2.getGraphics();offg2.clipRect(0,0,w,h);sc1=(th+fmetrics.getAscent());
	// call the system garbage collector
	System.gc();
	// get window handle
	container=getParent();
	// Walks up the parent chain to the enclosing Frame, whose cursor the mouse handlers change.
	while(!(container instanceof java.awt.Frame)){container=container.getParent();}
	frm=(java.awt.Frame)container;

whb=true;
}

/**
 * Returns the default when the string is null or does not parse in the given base; e.g.
 * fi("ff",16,0) gives 255.
 */
public int fi(String istr,int ibase,int bdr){int bout=0;try{bout=Integer.parseInt(istr,ibase);}catch(Exception e){bout=bdr;}return bout;}
// ***************** update statusbar message *****************
public void ssts(){if(whb)if(inout==1)
{if(rg==false)showStatus(rgmsg);else if(haslnk[crr]==1)showStatus(""+st[3][crr]);else showStatus("");
// cbuff is the colour that both run and hpt draw with, so a hover recolours the text on the next
// frame.
if(haslnk[crr]==1){frm.setCursor(java.awt.Frame.HAND_CURSOR);cbuff=hlc;}else {frm.setCursor(java.awt.Frame.DEFAULT_CURSOR);cbuff=fnc;}
}
}
// ***************** highlight the text *****************
public void hpt(){
  // Redraws only during the hold pause (uyu==stp), when the thread sleeps long, so a colour change
  // shows at once.
  if(whb)if(uyu==stp){offScreeng.setColor(bgc);offScreeng.fillRect(0,0,w,h);offScreeng.setColor(cbuff);offScreeng.drawString(st[1][crr],lefts[crr],sc1);offg2.drawImage(offscrimg,0,0,this);repaint();}
  }
// ***************** mouse move functions *****************
public boolean mouseEnter(java.awt.Event evt,int x,int y){inout=1;if(whb){ssts();hpt();}return true;}
public boolean mouseExit(java.awt.Event evt,int x,int y){inout=0;if(whb){cbuff=fnc;showStatus("");frm.setCursor(java.awt.Frame.DEFAULT_CURSOR);hpt();}return true;}
// ***************** call to the link *****************
public boolean mouseUp(java.awt.Event evt,int x,int y){
if(whb){if(haslnk[crr]==0)return true;else{try{if(st[2][crr].startsWith("http://"))u=new java.net.URL(st[2][crr]);else u=new java.net.URL(getCodeBase(),st[2][crr]);}catch(Exception e){return true;}getAppletContext().showDocument(u,target_frame);}}return true;}

// draw the prepared offscreen image directly, which prevents flashing
public void update(Graphics g){if(whb)paint(g);}
/**
 * Draws offimg2, not offscrimg, so a frame still being drawn is never shown.
 */
public void paint(Graphics g){if(whb)g.drawImage(offimg2,0,0,this);}

 Thread runner;
 public void start(){if (runner == null || !runner.isAlive()) {runner= new Thread(this );}runner.start();}
 public void stop() {if (runner != null && runner.isAlive()) {runner.stop( );}}
 public void destroy() {runner= null;} 

// **************************************************************************
// * main thread
// **************************************************************************
public void run() {
// xps starts one maximum advance past the right edge, so the first character enters from
// off-screen.
crrc=0;crr=1;xps=fmetrics.getMaxAdvance()+w;cmod=0;
while (Thread.currentThread() == runner) {uyu=delay;offScreeng.setColor(bgc);offScreeng.fillRect(0,0,w,h);
offScreeng.setColor(cbuff);
if(cmod==0){
// Fly-in mode: the moving character steps left by jmp and is clamped at its target, the left edge
// plus the width of the placed prefix; e.g. left 40 plus prefix width 30 gives 70.
xps-=jmp;if(xps<=(lefts[crr]+fmetrics.stringWidth(st[1][crr].substring(0,crrc))))xps=(lefts[crr]+fmetrics.stringWidth(st[1][crr].substring(0,crrc)));offScreeng.drawChars(harfler[crr],0,crrc,lefts[crr],sc1);offScreeng.drawChars(harfler[crr],crrc,1,xps,sc1);
// On arrival the next character starts. After the last one it switches to fly-out and sets
// uyu=stp, so this frame sleeps for the stop time.
if(xps<=(lefts[crr]+fmetrics.stringWidth(st[1][crr].substring(0,crrc)))){crrc++;xps=fmetrics.getMaxAdvance()+w;if(crrc>=st[1][crr].length()){cmod=1;xps=lefts[crr];crrc=0;uyu=stp;}}
}else{
// Fly-out mode: characters after crrc stay in place while character crrc moves left.
offScreeng.drawChars(harfler[crr],crrc+1,(st[1][crr].length()-crrc-1),(lefts[crr]+fmetrics.stringWidth(st[1][crr].substring(0,crrc+1))),sc1);offScreeng.drawChars(harfler[crr],crrc,1,xps,sc1);
// Once fully past the left edge, the next character starts from its resting x. After the last one,
// the next line begins, wrapping to 1, and the status bar is refreshed.
xps-=jmp;if(xps<(-fmetrics.getMaxAdvance())){crrc++;xps=(lefts[crr]+fmetrics.stringWidth(st[1][crr].substring(0,crrc)));if(crrc>=st[1][crr].length()){cmod=0;crrc=0;crr++;if(crr>num)crr=1;xps=fmetrics.getMaxAdvance()+w;ssts();}}
}
// Sleeps delay milliseconds per frame, or the stop time on the hold frame.
try{offg2.drawImage(offscrimg,0,0,this);repaint();Thread.sleep(uyu);}catch(InterruptedException e){ };}
}
// main thread ends.
}

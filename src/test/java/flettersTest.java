/*
 * Runs the applet inside a fake host and checks it through its fields and the pixels it draws.
 * load builds one proxy that serves as both stub and context, shows the applet in a packed Frame,
 * then calls init. hold calls start and polls until the line is held. Tests sample offimg2 through
 * left, so they rely on the applet's own thread having drawn a frame first.
 */
import static org.junit.Assert.*;

import java.applet.*;
import java.awt.*;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.*;
import java.util.List;
import org.junit.*;

// The test plays the host's part only: it hands the applet its parameters and code base, records
// showStatus and showDocument, and holds the applet in a Frame as a browser does.
public class flettersTest {
  final List<fletters> applets = new ArrayList<>();
  /**
   * The proxy appends to this list; each entry is the URL and the target joined by a space.
   */
  final List<String> shown = Collections.synchronizedList(new ArrayList<>());
  /**
   * Holds the last showStatus text, which the proxy may write from another thread, hence volatile.
   */
  volatile String status;

  @After public void close() { for (fletters a : applets) { a.stop(); a.frm.dispose(); } }

  // One line "ab" that lands at once and then holds for a minute, unless kv says otherwise; the
  // thread sleeps nearly always, as stop() may hit it anywhere.
  fletters load(fletters a, String... kv) throws Exception {
    // Map.of is copied into a HashMap so kv can override its defaults; a null value then reads
    // back just like an unset parameter.
    Map<String, String> p = new HashMap<>(Map.of("text1", "ab", "info", "Applet by Sam Porter,applets.example", "delay", "10", "stop", "60000", "jump", "1000"));
    for (int i = 0; i < kv.length; i += 2) p.put(kv[i], kv[i + 1]);
    URL base = new URL("file:/site/");
    // Because one proxy implements both interfaces, getAppletContext returns the proxy itself, so
    // showStatus and showDocument calls land in this test's fields.
    a.setStub((AppletStub) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {AppletStub.class, AppletContext.class}, (o, m, args) -> {
      switch (m.getName()) {
        case "getParameter": return p.get(args[0]);
        case "getCodeBase": return base;
        case "getAppletContext": return o;
        case "showStatus": status = (String) args[0]; return null;
        case "showDocument": shown.add(args[0] + " " + args[1]); return null;
        default: return null;
      }
    }));
    Frame f = new Frame();
    a.setPreferredSize(new Dimension(300, 40));
    f.add(a); f.pack(); f.setVisible(true);
    applets.add(a);
    a.init();
    return a;
  }

  // Starts the animation and waits until the first line has landed and is held.
  fletters hold(fletters a) throws Exception {
    a.start();
    // Polls every 5 ms for at most 2000 tries, about 10 seconds, until cmod is 1 and uyu equals
    // stp; the assert below fails if that never happens.
    for (int i = 0; i < 2000 && !(a.cmod == 1 && a.uyu == a.stp); i++) Thread.sleep(5);
    assertEquals("the line is held", a.stp, a.uyu);
    Thread.sleep(50);
    return a;
  }

  void mouse(fletters a, int id) throws Exception {
    // invokeAndWait makes the listeners finish before the caller asserts; the point (20, 20) lies
    // inside the 300 by 40 area.
    EventQueue.invokeAndWait(() -> a.dispatchEvent(new MouseEvent(a, id, 0, 0, 20, 20, 1, false, MouseEvent.BUTTON1)));
  }

  // The leftmost x of the drawn frame in the colour rgb, or -1.
  static int left(fletters a, int rgb) {
    // Copying into an RGB image makes getRGB comparable whatever type offimg2 has; the mask drops
    // the alpha byte.
    BufferedImage b = new BufferedImage(a.w, a.h, BufferedImage.TYPE_INT_RGB);
    b.getGraphics().drawImage(a.offimg2, 0, 0, null);
    // The scan runs column by column, so the first match gives the leftmost x.
    for (int x = 0; x < a.w; x++) for (int y = 0; y < a.h; y++) if ((b.getRGB(x, y) & 0xffffff) == rgb) return x;
    return -1;
  }

  @Test public void linesFlyInHoldFlyOutAndWrap() throws Exception {
    List<int[]> seen = Collections.synchronizedList(new ArrayList<>());
    fletters a = load(new fletters() {
      // The third value is the leftmost blue x while uyu equals stp, and -2 otherwise.
      public void repaint() { seen.add(new int[] {crr, xps, uyu == stp ? left(this, 0x0000ff) : -2}); super.repaint(); }
    }, "text2", "cd", "stop", "30", "jump", "40", "text_color", "0000ff");
    // A line's first letter should start at xps = 300 plus the font's widest advance. from starts
    // at 1, so a crr of 1 does not count as a switch.
    int start = 300 + a.fmetrics.getMaxAdvance(), from = 1, switches = 0, held = -2;
    a.start();
    // Reads the records as they arrive, waiting 5 ms whenever it has caught up, until crr has
    // changed twice: 1 to 2, then back to 1.
    for (int i = 0, waits = 0; switches < 2 && waits < 2000; ) {
      if (i == seen.size()) { Thread.sleep(5); waits++; continue; }
      int[] s = seen.get(i++);
      // held is set again for as long as it is -2, so it ends as the value from the first record
      // taken during a hold.
      if (held == -2) held = s[2];
      if (s[0] != from) { assertEquals("first letter of line " + s[0] + " starts past the right edge", start, s[1]); from = s[0]; switches++; }
    }
    assertEquals("moved on to line 2 and wrapped to line 1", 2, switches);
    // For example, if "ab" is 20 px wide, it is centred at (300 - 20) / 2 = 140, with 2 px of
    // slack.
    assertEquals("centred", (300 - a.fmetrics.stringWidth("ab")) / 2, held, 2);
    assertEquals(7, left(hold(load(new fletters(), "text_align", "left", "xoffset", "7", "text_color", "0000ff")), 0x0000ff), 2);
  }

  @Test public void creditMismatchShowsTheErrorOnEveryLine() throws Exception {
    fletters a = load(new fletters(), "text2", "cd", "info", "Applet by Sam Porter");
    assertEquals("info parameter error!", a.st[1][1]);
    assertEquals("info parameter error!", a.st[1][2]);
  }

  @Test public void linkedLineIsHighlightedUnderTheMouse() throws Exception {
    fletters a = hold(load(new fletters(), "link1", "x.html", "highlight", "00ff00"));
    mouse(a, MouseEvent.MOUSE_ENTERED);
    assertEquals(Cursor.HAND_CURSOR, a.frm.getCursor().getType());
    assertEquals(a.rgmsg, status);
    assertTrue(left(a, 0x00ff00) >= 0);
    mouse(a, MouseEvent.MOUSE_EXITED);
    assertEquals("", status);
    assertEquals(Cursor.DEFAULT_CURSOR, a.frm.getCursor().getType());
    assertEquals(-1, left(a, 0x00ff00));
    // A null, empty or blank link gives neither a hand cursor nor the highlight colour.
    for (String link : new String[] {null, "", " "}) {
      fletters b = hold(load(new fletters(), "link1", link, "highlight", "00ff00"));
      mouse(b, MouseEvent.MOUSE_ENTERED);
      assertEquals(Cursor.DEFAULT_CURSOR, b.frm.getCursor().getType());
      assertEquals("link [" + link + "]", -1, left(b, 0x00ff00));
    }
  }

  @Test public void clickOpensTheLinkInTheTargetFrame() throws Exception {
    // Each case gives link1, target_frame and the expected entry: relative links resolve against
    // the code base, a missing target becomes _self, and with no link nothing is shown.
    String[][] cases = {{"docs/a.html", "_top", "file:/site/docs/a.html _top"}, {"http://applets.example/b", null, "http://applets.example/b _self"}, {null, "_top", null}};
    for (String[] c : cases) {
      fletters a = hold(load(new fletters(), "link1", c[0], "target_frame", c[1]));
      shown.clear();
      mouse(a, MouseEvent.MOUSE_RELEASED);
      assertEquals(c[2] == null ? List.of() : List.of(c[2]), shown);
    }
  }

  @Test public void parametersFallBackAndLinesEndAtAGap() throws Exception {
    // text3 is blank, so the count stops at 2 before text4; jump "x" falls back to 3.
    fletters a = load(new fletters(), "text2", "cd", "text3", " ", "text4", "ef", "jump", "x", "applet_width", "200", "applet_height", "30");
    assertEquals(2, a.num);
    assertEquals(3, a.jmp);
    assertEquals("200x30", a.w + "x" + a.h);
    // Without text2 the count is 1 even though text3 is set, and a lone applet_width still yields
    // 300x40.
    fletters b = load(new fletters(), "text3", "ef", "applet_width", "200");
    assertEquals(1, b.num);
    assertEquals("300x40", b.w + "x" + b.h);
  }

  @Test public void stopEndsTheThreadAndStartRunsItAgain() throws Exception {
    fletters a = load(new fletters(), "jump", "1", "delay", "20");
    a.start();
    // The thread is taken before stop, so the join checks that this same thread ends.
    Thread t = a.runner;
    Thread.sleep(50);
    a.stop();
    t.join(2000);
    assertFalse(t.isAlive());
    a.start();
    int x = a.xps;
    Thread.sleep(100);
    assertTrue(a.runner.isAlive());
    assertNotEquals(x, a.xps);
  }
}

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

// The MIDlet: starts CardGame on its canvas, reads the JAD attributes and runs the tasks CardGame hands it.
public final class solitpop extends MIDlet implements Runnable {

    protected void startApp() {
        if (CardGame.appDescriptor == null) {
            CardGame.appDescriptor = this;
            Display.getDisplay(this).setCurrent(CardGame.initGame());
        }
        CardGame.start2();
    }

    protected void pauseApp() {
        CardGame.halt(false);
        CardGame.saveSettings();
    }

    protected void destroyApp(boolean unconditional) {
        CardGame.halt(true);
        CardGame.saveSettings();
    }

    public String getStringProperty(String name, String defaultValue) {
        String value = getAppProperty(name);
        return value == null ? defaultValue : value.trim();
    }

    public int getIntProperty(String name, int defaultValue) {
        try {
            return Integer.parseInt(getStringProperty(name, ""));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public boolean getBooleanProperty(String name) {
        String value = getStringProperty(name, "false").toLowerCase();
        return value.equals("true") || value.equals("1") || value.equals("yes");
    }

    // task 0: open the URL in dataSlots[0] (then end the game if dataSlots[1] says so)
    public void run() {
        Object[] data = CardGame.dataSlots;
        try {
            if (CardGame.frameCounter == 0 && platformRequest((String) data[0]) || data.length > 1 && data[1] != null) {
                CardGame.halt(true);
                notifyDestroyed();
            }
        } catch (Exception e) {
        }
    }
}

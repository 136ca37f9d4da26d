import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

// The MIDlet: starts CardGame on its canvas, reads the JAD attributes and runs the tasks CardGame hands it.
public final class solitpop extends MIDlet implements Runnable {

    protected void startApp() {
        // Only the first start builds the game and shows its canvas; a start after pauseApp only
        // resumes.
        if (CardGame.appDescriptor == null) {
            CardGame.appDescriptor = this;
            Display.getDisplay(this).setCurrent(CardGame.initGame());
        }
        CardGame.resume();
    }

    protected void pauseApp() {
        CardGame.setPaused(true);
        // The pause flag is set before the halt, and settings are saved last.
        CardGame.halt(true);
        CardGame.saveSettings();
    }

    protected void destroyApp(boolean unconditional) {
        CardGame.halt(true);
        CardGame.saveSettings();
    }

    public String getStringProperty(String name, String defaultValue) {
        String value = getAppProperty(name);
        // A missing attribute gives the default as passed; a present one is trimmed.
        return value == null ? defaultValue : value.trim();
    }

    public int getIntProperty(String name, int defaultValue) {
        try {
            // A missing or non-numeric attribute yields defaultValue.
            return Integer.parseInt(getStringProperty(name, ""));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public boolean getBooleanProperty(String name) {
        String value = getStringProperty(name, "false").toLowerCase();
        // Case does not matter; anything but true, 1 or yes is false, and so is a missing
        // attribute.
        return value.equals("true") || value.equals("1") || value.equals("yes");
    }

    // the task CardGame.startTask hands over: task 0 asks the device to open the URL in taskData[0], then the game ends
    public void run() {
        if (CardGame.taskIndex == 0) {
            try {
                // A failed request is swallowed and the game still exits.
                platformRequest((String) CardGame.taskData[0]);
            } catch (Exception e) {
            }
            CardGame.exit();
        }
    }
}

/*
 * Starts the emulator headless on a background thread, polls CardGame.currentScreen until it
 * reaches 15, and presses SELECT once on each of screens 2 and 3. It then checks the sequence of
 * screens seen. Next, while holding the appDescriptor monitor, it has the game load every resource
 * group and walks the static sprite and font fields by reflection to check none is null. Last, it
 * draws one red rank glyph to check its colour.
 */
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class StartupTest {

    @Test
    public void startGoesFromLoadingThroughLanguageSoundPromptAndSplashesToTheMenu() throws Exception {
        new Thread(() -> org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
                "-d", "org/microemu/device/large/device.xml", "solitpop"})).start();
        List<Integer> screens = new ArrayList<Integer>();
        // Polls at most 2000 times, 10 ms apart, so the startup walk has about 20 seconds to reach
        // screen 15.
        for (int i = 0; i < 2000 && CardGame.currentScreen != 15; i++) {
            // Only changes are recorded, so a screen held across many polls appears once per
            // visit.
            if (screens.isEmpty() || screens.get(screens.size() - 1) != CardGame.currentScreen) {
                screens.add(CardGame.currentScreen);
            }
            // A negated screen number both records the single SELECT sent on that screen and
            // guards against a second one: on screen 2 it appends -2, so later polls there send
            // nothing.
            if ((CardGame.currentScreen == 2 || CardGame.currentScreen == 3) && !screens.contains(-CardGame.currentScreen)) {
                screens.add(-CardGame.currentScreen);
                GameDriver.key(GameDriver.SELECT);
            }
            Thread.sleep(10);
        }
        screens.add(CardGame.currentScreen);
        // Screen 1 may or may not be caught between polls, so its entry is cut from the text: "[0,
        // 1, 2, ...]" becomes "[0, 2, ...]".
        assertEquals("[0, 2, -2, 3, -3, 5, 6, 7, 8, 9, 0, 15]", screens.toString().replace(" 1,", ""));
        assertEquals(true, GameDriver.get("soundOn"));
        assertEquals(GameDriver.text(570360135), new String(((char[][]) GameDriver.get("itemTexts"))[0]));

        // every resource group loads through the game's own loadGroups and leaves no sprite null
        synchronized (CardGame.appDescriptor) {
            while (!(Boolean) GameDriver.call("loadGroups", 63)) {
            }
            for (Field field : CardGame.class.getDeclaredFields()) {
                Class<?> type = field.getType();
                // Strips every array level, so a CardGame[][] field is judged by its element type
                // CardGame.
                while (type.isArray()) {
                    type = type.getComponentType();
                }
                if ((type == CardGame.class || type == BitmapFont.class) && !field.getName().equals("overlaySprite")
                        && java.lang.reflect.Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    assertLoaded(field.getName(), field.get(null));
                }
            }
            assertTrue(((byte[]) GameDriver.get("layoutData")).length >= 500);
            // a red suit's rank is cut from the red half of the rank strip, itself cut from the strip
            Image glyph = Image.createImage(20, 20);
            Method draw = CardGame.class.getDeclaredMethod("drawAt", Graphics.class, int.class, int.class);
            draw.setAccessible(true);
            draw.invoke(((Object[]) GameDriver.get("redRankSprites"))[0], glyph.getGraphics(), 0, 0);
            int[] pixels = new int[400];
            glyph.getRGB(pixels, 0, 20, 0, 0, 20, 20);
            // Passes if any pixel is strongly red with little blue; for example 0xFFC83020 has red
            // 200 and blue 32.
            assertTrue(Arrays.stream(pixels).anyMatch(p -> (p >> 16 & 255) > 150 && (p & 255) < 80));
            GameDriver.call("loadGroups", 12);
        }
    }

    // the arrays held per world load the current world's only
    private static void assertLoaded(String name, Object value) {
        assertNotNull(name, value);
        if (value.getClass().isArray()) {
            // Elements of the named per-world arrays, and one level down those of each
            // cardFaceSets[n], are checked only at worldIndex. With worldIndex 1,
            // cardFaceSets[0][1] is checked but cardFaceSets[0][0] is not.
            boolean perWorld = name.equals("worldBackgrounds") || name.equals("keySprites") || name.matches("cardFaceSets\\[\\d\\]");
            for (int i = 0; i < Array.getLength(value); i++) {
                if (!perWorld || i == CardGame.worldIndex) {
                    assertLoaded(name + "[" + i + "]", Array.get(value, i));
                }
            }
        }
    }
}

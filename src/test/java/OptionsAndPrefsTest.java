/*
 * Checks that the Preferences window shows the option values saved in NSUserDefaults, turns its
 * card controls on and off with the card box, and on closing writes its controls back to the
 * defaults and to the static fields of LuxOptions and LuxWorld. It also checks that a LuxOptions
 * built from the main window's pop-ups keeps each player's name, type, colour and GUI flag at the
 * same index when the order changes. Both tests write to the one shared standard defaults, so each
 * sets the keys it depends on before the code under test reads them.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.apple.cocoa.application.NSColor;
import com.apple.cocoa.foundation.NSUserDefaults;

import java.lang.reflect.Field;
import java.util.Arrays;
import org.junit.Test;

/** The Preferences window and the game options read from it and the main window. */
public class OptionsAndPrefsTest {
    /**
     * The same standard defaults object the code under test reads, so a key set here is what that
     * code loads.
     */
    private final NSUserDefaults defs = NSUserDefaults.standardUserDefaults();

    @Test
    public void preferencesShowSaveAndReloadTheOptions() throws Exception {
        // These keys must be set before show(), because the window is expected to load them:
        // perAttackClick shows row 1 and the delay shows 120.
        defs.setIntegerForKey(0, "useCards");
        defs.setIntegerForKey(1, "perAttackClick");
        defs.setIntegerForKey(0, "armyAdvancement");
        defs.setFloatForKey(120, "agentDelay");
        PrefsController.show();
        // The instance that show() made is reached through a private static field, which is why
        // get(null) works.
        Field singleton = PrefsController.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        PrefsController prefs = (PrefsController) singleton.get(null);
        assertTrue(prefs.prefsWindow.isVisible());
        assertEquals(1, prefs.perAttackClick.selectedRow());
        assertEquals(120, prefs.agentDelay.floatValue(), 0);
        // useCards was 0, so every card control starts disabled.
        assertFalse(prefs.cardSequence.isEnabled() || prefs.cardTransfer.isEnabled() || prefs.whenShowCards.isEnabled());

        // setState alone fires no action, so the click is completed by calling the action with a
        // null sender.
        prefs.useCards.setState(1);
        prefs.useCardsClicked(null);
        assertTrue(prefs.cardSequence.isEnabled() && prefs.whenShowCards.isEnabled());
        prefs.agentDelay.setFloatValue(450);
        prefs.setDelay(null);
        // setDelay updates LuxWorld.delay at once, before the window is closed.
        assertEquals(450, LuxWorld.delay);
        prefs.armyAdvancement.selectCellAtLocation(1, 0);
        prefs.whenShowCards.selectItemAtIndex(2);
        // Closing is what saves: only after it are the defaults and the LuxOptions statics
        // expected to hold the new values.
        prefs.prefsWindow.performClose(null);
        assertFalse(prefs.prefsWindow.isVisible());
        assertEquals(1, defs.integerForKey("useCards"));
        assertEquals(450, defs.floatForKey("agentDelay"), 0);
        assertTrue(LuxOptions.autoAdvance && LuxOptions.attackTillDead);
        assertEquals(2, LuxOptions.whenShowCards);
    }

    /**
     * Builds options for three players (ann and ben Human, cy Quo, only ann under GUI control)
     * after setting the main window's pop-ups. A title the pop-up lacks is ignored and leaves the
     * earlier choice, so these titles must match the nib's items.
     */
    static LuxOptions options(String boardNumber) {
        LuxController lux = LuxController.shared();
        lux.initialArmies.selectItemWithTitle("even");
        lux.initialCountries.selectItemWithTitle("chosen");
        lux.boardSize.selectItemWithTitle("30");
        lux.boardNumber.setStringValue(boardNumber);
        NSColor[] colors = {lux.colors[0].color(), lux.colors[1].color(), lux.colors[2].color()};
        return new LuxOptions(new String[] {"Human", "Human", "Quo"}, new String[] {"ann", "ben", "cy"}, colors,
                new boolean[] {true, false, false});
    }

    @Test
    public void optionsComeFromTheMainWindowAndKeepEachPlayerTogether() {
        // These are read when LuxOptions is built, and a cardTransfer of 2 is expected to come out
        // as true.
        defs.setIntegerForKey(1, "useCards");
        defs.setIntegerForKey(2, "cardTransfer");
        LuxOptions typed = options("1234");
        // "even" is index 2 of the items random, placed, even, and "chosen" gives false.
        assertEquals(2, typed.initialArmies);
        assertFalse(typed.initialCountries);
        assertTrue(typed.useCards && typed.cardTransfer);
        // ensureSeed keeps a parsed number such as 1234. Text that is not a number gives -1, which
        // ensureSeed replaces with some other value.
        typed.ensureSeed();
        assertEquals(1234, typed.boardNumber);
        LuxOptions none = options("not a number");
        assertEquals(-1, none.boardNumber);
        none.ensureSeed();
        assertNotEquals(-1, none.boardNumber);

        // In the copy, only ben's GUI flag is set, the board size stays the text "30", and ben's
        // colour still matches the second colour well.
        LuxOptions forBen = typed.copyWithGuiControlFor("ben");
        assertTrue(Arrays.equals(new boolean[] {false, true, false}, forBen.guiControl));
        assertEquals(30, Integer.parseInt(forBen.boardSize));
        assertEquals(LuxController.stringFromColor(LuxController.shared().colors[1].color()),
                LuxController.stringFromColor(forBen.colorPass()[1]));

        // cy's colour is recorded before shuffling, so it can be checked after the order changes.
        String cyColor = typed.colorPassString[2];
        // With randomStartingPlayer at 1, twenty calls give the order many chances to change. The
        // key is reset to 0 afterwards, so that a further call is expected to leave the order as
        // it is.
        defs.setIntegerForKey(1, "randomStartingPlayer");
        for (int i = 0; i < 20; i++) typed.ensureProperOrder();
        defs.setIntegerForKey(0, "randomStartingPlayer");
        int cy = Arrays.asList(typed.playerNames).indexOf("cy");
        assertEquals("Quo", typed.playerTypes[cy]);
        assertEquals(cyColor, typed.colorPassString[cy]);
        int ann = Arrays.asList(typed.playerNames).indexOf("ann");
        assertTrue(typed.guiControl[ann]);
        String[] order = typed.playerNames.clone();
        typed.ensureProperOrder();
        assertArrayEquals(order, typed.playerNames);
    }
}

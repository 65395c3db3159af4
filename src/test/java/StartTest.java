/*
 * Starts the game in a separate JVM, types six lines into its standard input, and checks what it
 * prints and what it saves. The lines exercise an unknown name, the alert shown for hosting, the
 * Preferences window, setting a check box, closing the front window, and a further action.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import org.junit.Test;

/** The README's start command, with a user's typed lines. */
public class StartTest {
    @Test
    public void theMainWindowShowsAndTypedLinesActOnTheWindows() throws Exception {
        File defaults = File.createTempFile("defaults", ".properties");
        // The file is deleted so the game starts with no saved defaults: the first window printed
        // is expected to show initialArmies at its default, random. The test later reads the file
        // to see what the game wrote.
        defaults.delete();
        // The classpath is relative, so this test must run from the project root.
        Process game = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "-Dlux.defaults=" + defaults, "-cp", "target/classes", "LuxController").redirectErrorStream(true).start();
        // Closing the stream ends the game's input, which makes its run loop exit with status 0.
        // Without closing it, waitFor would never return.
        try (OutputStream in = game.getOutputStream()) {
            in.write("wave\nhostGame\nshowPreferences\noneLessArmy 1\nclose\nshowPlayerInfo\n".getBytes(StandardCharsets.UTF_8));
        }
        // Output is read before waitFor so the child process cannot block on a full output pipe.
        String out = new String(game.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(0, game.waitFor());
        assertTrue(out, out.startsWith("== The Game ==\n  initialArmies: random [random, placed, even]"));
        assertTrue(out, out.contains("No shown window has an outlet or an action named 'wave'"));
        assertTrue(out, out.contains("[Alert] Registration Required: Hosting a network game needs a registered copy"));
        assertTrue(out, out.contains("== Preferences ==\n  randomStartingPlayer: 0"));
        assertTrue(out, out.trim().endsWith("oneLessArmy: 0"));
        // The 1 typed into oneLessArmy is expected in the defaults file by the time the process
        // has exited.
        assertTrue(java.nio.file.Files.readString(defaults.toPath()).contains("oneLessArmy=1"));
        defaults.delete();
    }
}

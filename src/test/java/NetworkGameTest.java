/*
 * Runs real hosts and clients as NetBoss objects in one process over loopback, and checks each
 * side through its chat text, its GameController and recording observers. Messages arrive on other
 * threads, so tests poll with waitFor instead of asserting at once. Saved host settings,
 * System.out and a running server are shared between tests, so setup clears the settings and
 * teardown kills every side.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.apple.cocoa.foundation.NSUserDefaults;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Vector;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** A host behind the lock and its clients on this machine's loopback. */
public class NetworkGameTest {
    /**
     * Every NetBoss a test makes goes here, so shutDown reaches it even when the test fails part
     * way.
     */
    private final List<NetBoss> bosses = new Vector<>();

    @Before
    public void noSavedHostSettings() {
        // Clears the host settings that a successful start saves, so each test's host window
        // begins from the defaults.
        NSUserDefaults defs = NSUserDefaults.standardUserDefaults();
        defs.setIntegerForKey(0, "randomStartingPlayer");
        for (String key : new String[] {"outMessage", "outName", "outNumberPlayers", "outPublic"}) {
            defs.setObjectForKey(null, key);
        }
    }

    /** A server's thread clears the static serverThread as it ends, so the next test waits for it. */
    @After
    public void shutDown() throws InterruptedException {
        // A host window whose start was refused has no chat window, and both loops skip it.
        for (NetBoss boss : bosses) if (boss.chatWindow != null) boss.kill();
        for (NetBoss boss : bosses) {
            if (boss.chatWindow != null && says(boss, "[Starting Lux server")) {
                waitFor(() -> says(boss, "[The LuxServer has shutdown]"));
            }
        }
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 200 times at 50 ms, about 10 seconds; the final check runs once more, so a
        // condition that turns true during the last sleep still passes.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) Thread.sleep(50);
        assertTrue("waited 10 seconds", condition.getAsBoolean());
    }

    static String printed(Runnable action) {
        PrintStream out = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        // System.out is global, so anything any thread prints while action runs is captured too;
        // the old stream is put back even if action throws.
        System.setOut(new PrintStream(captured, true));
        try {
            action.run();
        } finally {
            System.setOut(out);
        }
        return captured.toString();
    }

    /** The host window, made past the shareware lock as no user can. */
    NetBoss hostWindow() throws Exception {
        // The no-argument constructor is called by reflection with its access check turned off, so
        // the window is made without going through NetBoss.host().
        Constructor<NetBoss> behindTheLock = NetBoss.class.getDeclaredConstructor();
        behindTheLock.setAccessible(true);
        NetBoss host = behindTheLock.newInstance();
        bosses.add(host);
        return host;
    }

    /**
     * isPublic goes to the checkbox state, 1 ticked and 0 not; the host is returned only once its
     * chat shows the '/help' hint.
     */
    NetBoss host(String players, int isPublic) throws Exception {
        NetBoss host = hostWindow();
        host.outName.setStringValue("host");
        host.outMessage.setStringValue("a test game");
        host.outNumberPlayers.selectItemWithTitle(players);
        host.outPublic.setState(isPublic);
        host.startHosting(null);
        waitFor(() -> says(host, "[Type '/help'"));
        return host;
    }

    NetBoss join(String name) throws Exception {
        NetBoss client = new NetBoss("127.0.0.1", name);
        bosses.add(client);
        waitFor(() -> says(client, "has joined >>") || says(client, "[Connection") || says(client, "already using"));
        return client;
    }

    /** The host, alice and bob, once the game that alice and bob make three has started. */
    NetBoss[] gameOfThree() throws Exception {
        // With 3 seats, the host plus alice and bob fill the game, and the test waits until both
        // clients have built their world.
        NetBoss host = host("3", 0), alice = join("alice"), bob = join("bob");
        waitFor(() -> started(alice) && started(bob));
        return new NetBoss[] {host, alice, bob};
    }

    static boolean says(NetBoss boss, String text) {
        return boss.textField.string().contains(text);
    }

    static void type(NetBoss boss, String line) {
        boss.chatField.setStringValue(line);
        boss.sendChat(null);
    }

    static boolean started(NetBoss boss) {
        // control stays null until a game starts, and doneCreation is false while takeNewSeed
        // builds a world, so this is true only once a board is in place.
        return boss.control != null && boss.control.doneCreation;
    }

    static String board(NetBoss boss) {
        // A fingerprint of a side's game: the board number, then owner/armies for each country in
        // order; equal strings on two sides mean the same deal and the same state.
        StringBuilder text = new StringBuilder(boss.control.ops.boardNumber + ":");
        for (Country c : boss.control.world.countries) text.append(' ').append(c.getOwner()).append('/').append(c.getArmies());
        return text.toString();
    }

    static class Recorder implements LuxObserver {
        /**
         * A synchronized list, since calls arrive on network threads while the test thread reads
         * them.
         */
        final List<String> calls = Collections.synchronizedList(new Vector<>());
        public void setCountryOwner(int c, int o) { calls.add("owner " + c + " " + o); }
        public void setCountryArmies(int c, int a) { calls.add("armies " + c + " " + a); }
        public void selectCountry(int c) { calls.add("select " + c); }
        public void nextPlayer() { calls.add("next"); }
        public void resetPlayer() { calls.add("reset"); }
        public void gameOver(String text) { calls.add("over " + text); }
        public void explode(int c) { calls.add("explode " + c); }
    }

    @Test
    public void hostWindowTakesSavedSettingsAndRefusesBadStarts() throws Exception {
        NetBoss fresh = hostWindow();
        assertEquals(System.getProperty("user.name"), fresh.outName.stringValue());
        fresh.outName.setStringValue(" ");
        fresh.outMessage.setStringValue("msg");
        assertTrue(printed(() -> fresh.startHosting(null)).contains("You must choose a name."));
        fresh.outName.setStringValue("saved");
        fresh.outMessage.setStringValue(" ");
        assertTrue(printed(() -> fresh.startHosting(null)).contains("You must enter a game message."));
        assertNull(fresh.chatWindow);
        assertNull(NSUserDefaults.standardUserDefaults().objectForKey("outName"));

        NetBoss host = host("4", 0);
        assertTrue(host.chatWindow.isVisible());
        assertTrue(says(host, "port 6619"));
        // While a server runs, a second start from another host window is refused.
        assertTrue(printed(() -> fresh.startHosting(null)).contains("You are already hosting a game."));

        NetBoss again = hostWindow();
        assertEquals("host", again.outName.stringValue());
        assertEquals("a test game", again.outMessage.stringValue());
        assertEquals("4", again.outNumberPlayers.titleOfSelectedItem());
    }

    @Test
    public void joiningNegotiatesAndRefusesBadAddressesAndTakenNames() throws Exception {
        assertTrue(says(join("early"), "[Connection refused]"));
        NetBoss lost = new NetBoss("no-such-host.invalid", "x");
        bosses.add(lost);
        waitFor(() -> says(lost, "[Unknown host: no-such-host.invalid]"));

        NetBoss host = host("4", 0);
        NetBoss alice = join("alice");
        waitFor(() -> says(host, "<< alice has joined from 127.0.0.1 >>") && says(alice, "<< alice has joined >>"));
        NetBoss twin = join("alice");
        waitFor(() -> says(twin, "<< Somebody is already using the name 'alice' >>"));
        waitFor(() -> says(twin, "[Connection terminated by remote host]"));
        assertFalse(says(host, "3 of 4"));
    }

    @Test
    public void chatReachesEveryOtherPlayerAndCommandsAnswer() throws Exception {
        NetBoss host = host("4", 0);
        type(host, "/start");
        assertTrue(says(host, "There must be at least one other player connected to start a game."));
        NetBoss alice = join("alice");
        NetBoss bob = join("bob");
        waitFor(() -> says(alice, "<< bob has joined >>"));
        type(alice, "hello all");
        waitFor(() -> says(host, "alice: hello all") && says(bob, "alice: hello all"));
        type(host, "/users");
        assertTrue(says(host, "<< alice - 127.0.0.1 >>"));
        type(bob, "/users");
        waitFor(() -> says(bob, "<< alice >>") && says(bob, "<< host >>"));
        assertFalse(says(bob, "- 127.0.0.1"));
        type(bob, "/start");
        assertTrue(says(bob, "Only the server can start the game."));
        type(bob, "/help");
        assertTrue(says(bob, " /users   -    show a list of connected people"));
        type(bob, "/dance");
        assertTrue(says(bob, "Unknown command: dance"));
    }

    @Test
    public void desiredPlayersStartTheSameGameEverywhereAndLateJoinersAreGuests() throws Exception {
        NetBoss[] sides = gameOfThree();
        NetBoss host = sides[0], alice = sides[1], bob = sides[2];
        assertEquals(Arrays.asList("host", "alice", "bob"), Arrays.asList(host.control.ops.playerNames));
        assertNotEquals(-1, host.control.ops.boardNumber);
        assertEquals(board(host), board(alice));
        assertEquals(board(host), board(bob));
        // Each client controls only its own seat: alice is seat 1, and the host's seat 0 is not
        // hers.
        assertTrue(alice.control.ops.guiControl[1] && !alice.control.ops.guiControl[0]);

        // The host's board changes before carol joins, and her board must match it, 9 armies
        // included, so a late joiner gets the current state and not only the deal made from the
        // board number.
        host.control.world.setCountryArmies(0, 9);
        NetBoss carol = join("carol");
        waitFor(() -> started(carol) && board(carol).equals(board(host)));
        assertTrue(says(carol, "carol has guest status"));
        assertFalse(carol.control.ops.guiControl[0] || carol.control.ops.guiControl[1] || carol.control.ops.guiControl[2]);
    }

    @Test
    public void everyChangeReachesEveryOtherSideOnce() throws Exception {
        NetBoss[] sides = gameOfThree();
        NetBoss host = sides[0], alice = sides[1], bob = sides[2];
        Recorder[] seen = {new Recorder(), new Recorder(), new Recorder()};
        // Changes are made on alice's side; her own recorder hears them from her ViewManager, and
        // the other two hear them only if the changes reach the host and bob.
        for (int i = 0; i < 3; i++) sides[i].control.viewManager.addObserver(seen[i]);

        LuxWorld world = alice.control.world;
        world.setCountryOwner(4, 2);
        world.setCountryArmies(4, 6);
        alice.control.viewManager.selectCountry(4);
        alice.control.viewManager.explode(4);
        world.nextPlayer();
        world.resetPlayer();
        // doneInitialArmies tells no observer, but it must still move bob's and the host's phase
        // to 3.
        world.doneInitialArmies();
        alice.control.viewManager.gameOver("bob wins");
        List<String> expected = Arrays.asList("owner 4 2", "armies 4 6", "select 4", "explode 4",
                "next", "reset", "over bob wins");
        waitFor(() -> seen[0].calls.size() == 7 && seen[2].calls.size() == 7 && bob.control.world.gamePhase == 3);
        // After the counts reach 7, half a second more lets any repeated delivery show up as an
        // extra call before the lists are compared.
        Thread.sleep(500);
        for (Recorder r : seen) assertEquals(expected, r.calls);
        assertEquals(board(alice), board(host));
        assertEquals(board(alice), board(bob));
        assertEquals(3, host.control.world.gamePhase);
    }

    @Test
    public void aMajorityOfVotesGivesEverySideANewBoard() throws Exception {
        NetBoss[] sides = gameOfThree();
        NetBoss host = sides[0], alice = sides[1], bob = sides[2];
        int first = host.control.ops.boardNumber;
        // On the host, voters are the human seats it does not control, here alice and bob, so 2.
        // One for and one against gives votesFor * 2 = 2, not above 2, so the board stays and the
        // count restarts; two for gives 4 > 2 and a new board on every side.
        alice.passVote(true);
        bob.passVote(false);
        Thread.sleep(500);
        assertEquals(first, host.control.ops.boardNumber);
        alice.passVote(true);
        bob.passVote(true);
        waitFor(() -> bob.control.ops.boardNumber != first && alice.control.ops.boardNumber != first);
        waitFor(() -> board(host).equals(board(alice)) && board(host).equals(board(bob)));
    }

    @Test
    public void aLeaversSeatGoesToAGuestOrTheHostAndLosingTheHostEndsTheGame() throws Exception {
        NetBoss[] sides = gameOfThree();
        NetBoss host = sides[0], alice = sides[1], bob = sides[2];
        NetBoss carol = join("carol");
        waitFor(() -> started(carol));
        // bob leaves while carol is a free guest, so his seat 2 goes to her.
        bob.kill();
        waitFor(() -> carol.control.ops.guiControl[2] && says(carol, "[You have been given control of player 'bob']"));
        assertTrue(says(host, "<< bob has exited >>"));
        // With carol now holding bob's seat, alice's seat 1 ends under the host's control.
        alice.kill();
        waitFor(() -> host.control.ops.guiControl[1]);

        Recorder seen = new Recorder();
        // Added just before the host goes, so the single call it records is the gameOver that
        // lostServer sends.
        carol.control.viewManager.addObserver(seen);
        host.kill();
        waitFor(() -> says(carol, "[Connection terminated by remote host]") && seen.calls.size() == 1);
        assertTrue(seen.calls.get(0).startsWith("over The connection to the host was lost"));
    }

    @Test
    public void closingTheChatShutsTheNetworkButTheDrawerDoesNot() throws Exception {
        NetBoss host = host("4", 0);
        NetBoss alice = join("alice");
        NetBoss bob = join("bob");
        waitFor(() -> says(alice, "<< bob has joined >>"));
        // Hiding the chat into the drawer keeps the network running, since alice's next line still
        // reaches the host.
        host.prepForDrawer();
        assertFalse(host.chatWindow.isVisible());
        type(alice, "still here");
        waitFor(() -> says(host, "alice: still here"));

        // Closing the chat window itself asks 'Close The Network?', captured here from standard
        // output, and then shuts the server and every client connection.
        assertTrue(printed(() -> host.chatWindow.performClose(null)).contains("Close The Network?"));
        waitFor(() -> says(host, "[The LuxServer has shutdown]") && says(alice, "[Connection terminated by remote host]")
                && says(bob, "[Connection terminated by remote host]"));
        assertTrue(says(host, "[Shutting down network]"));
        NetBoss next = host("2", 0);
        assertTrue(says(next, "[Server started"));
    }

    @Test
    public void playerInfoShowsEveryPlayerAndFollowsTheBoard() throws Exception {
        NetBoss host = host("2", 0);
        NetBoss alice = join("alice");
        waitFor(() -> started(alice));
        LuxController lux = LuxController.shared();
        int countries = host.control.world.countries.length;
        String shown = printed(() -> lux.showPlayerInfo(null));
        // The two players are dealt the countries round-robin, so with 40 countries each owns 20,
        // and the income is max(3, 20 / 3) = 6, as calculatePlayerIncome gives.
        int each = countries / 2, income = Math.max(3, each / 3);
        assertTrue(shown, shown.contains(" | host | Human | " + each + " | " + each + " | " + income));
        assertTrue(shown, shown.contains("[RGBA 1.0 0.0 0.0 1.0] | host"));

        PrintStream out = System.out;
        ByteArrayOutputStream later = new ByteArrayOutputStream();
        System.setOut(new PrintStream(later, true));
        try {
            // Giving every country to the host leaves alice owning none, and her row is then
            // expected to show 0 and '-' for income.
            for (int c = 0; c < countries; c++) host.control.world.setCountryOwner(c, 0);
            waitFor(() -> later.toString().contains(" | alice | Human | 0 | 0 | -"));
        } finally {
            System.setOut(out);
        }

        lux.playerInfo.playerInfoWindow.performZoom(null);
        assertEquals(17 * 5.5f, lux.playerInfo.playerInfoWindow.frame().height(), 0.01);
        lux.playerInfo.playerInfoWindow.performClose(null);
        assertFalse(lux.playerInfo.isActive());
        assertEquals("", printed(() -> alice.control.world.setCountryArmies(0, 5)));
    }

    /**
     * Returns the exception's text instead of throwing, so it can be used inside a waitFor
     * condition, which cannot throw a checked exception.
     */
    static String hostList() {
        try {
            return LuxTracker.getHostList();
        } catch (java.io.IOException e) {
            return e.toString();
        }
    }

    @Test
    public void aPublicGameIsListedWithTheTrackerWhileItsServerRuns() throws Exception {
        TrackerStandIn tracker = new TrackerStandIn(0);
        // With the standard HTTP proxy properties pointed at the local tracker server, the host's
        // tracker requests reach it; the port is read back from the server's own address.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + tracker.server.getAddress().getPort());
        try {
            NetBoss host = host("4", 1);
            waitFor(() -> says(host, "[Registered successfully with LuxTracker from address 127.0.0.1]"));
            assertTrue(hostList().contains("<ip>127.0.0.1</ip><name>host</name><message>a test game</message>"));
            host.kill();
            waitFor(() -> says(host, "[The LuxServer has shutdown]") && !hostList().contains("host"));
        } finally {
            System.clearProperty("http.proxyHost");
            tracker.server.stop(0);
        }
    }
}

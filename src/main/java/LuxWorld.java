import java.util.Collections;
import java.util.Random;
import java.util.Vector;

/**
 * The board as it stands in a game: the countries, whose turn it is and the phase. Every change
 * is told to the game's ViewManager.
 */
public class LuxWorld {
    /** The computer players' delay, in milliseconds. */
    static int delay;
    private GameController control;
    private Board board;
    Country[] countries;
    /** 2 while the initial armies are being placed, 3 after. */
    int gamePhase = 2;
    private int currentPlayer;

    public static void setDelay(int ms) {
        delay = ms;
    }

    /**
     * The countries are dealt to the players round-robin, one army each, in an order drawn from
     * the board number, so the host and every client make the same deal without sending it.
     */
    public LuxWorld(GameController control, Board board, int boardNumber) {
        this.control = control;
        this.board = board;
        countries = board.getCountries();
        Vector order = new Vector();
        for (int i = 0; i < countries.length; i++) order.add(countries[i]);
        Collections.shuffle(order, new Random(boardNumber));
        for (int i = 0; i < order.size(); i++) {
            ((Country) order.get(i)).setOwner(i % board.getNumberOfPlayers());
            ((Country) order.get(i)).setArmies(1);
        }
    }

    public Board getBoard() {
        return board;
    }

    public void setCountryOwner(int countryCode, int ownerCode) {
        countries[countryCode].setOwner(ownerCode);
        control.viewManager.setCountryOwner(countryCode, ownerCode);
    }

    public void setCountryArmies(int countryCode, int armies) {
        countries[countryCode].setArmies(armies);
        control.viewManager.setCountryArmies(countryCode, armies);
    }

    /** The turn passes to the next player still in the game. */
    public void nextPlayer() {
        for (int i = 0; i < board.getNumberOfPlayers(); i++) {
            currentPlayer = (currentPlayer + 1) % board.getNumberOfPlayers();
            if (BoardHelper.playerIsStillInTheGame(currentPlayer, countries)) break;
        }
        control.viewManager.nextPlayer();
    }

    public void resetPlayer() {
        currentPlayer = 0;
        control.viewManager.resetPlayer();
    }

    /** Only the first call ends the placing of initial armies and tells the other sides. */
    public void doneInitialArmies() {
        if (gamePhase != 2) return;
        gamePhase = 3;
        control.netBoss.doneInitialArmies();
    }

    /** A third of the countries the player owns, at least 3. */
    public int calculatePlayerIncome(int player) {
        int owned = 0;
        for (CountryEnumerator e = new PlayerEnumerator(player, countries); e.hasNext(); e.next()) owned++;
        return Math.max(3, owned / 3);
    }
}

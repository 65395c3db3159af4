public class BoardHelper {
    /** A player is still in the game while it owns at least one country. */
    public static boolean playerIsStillInTheGame(int player, Country[] countries) {
        return new PlayerEnumerator(player, countries).hasNext();
    }
}

import java.util.Random;
import java.util.Vector;

/**
 * Builds a board from its board number: the countries are placed and linked to their nearest
 * neighbours from java.util.Random(boardNumber), so the same number gives the same board on every
 * machine.
 */
public class LoadBoard {
    /** How many of its nearest countries each country is linked to. */
    private static final int NEIGHBOURS = 3;

    /** boardSize is a number of countries, a title of the main window's boardSize popup. */
    public static Board loadBoard(int boardNumber, String boardSize, int numberOfPlayers) {
        int size = Integer.parseInt(boardSize);
        Random random = new Random(boardNumber);
        double[] x = new double[size], y = new double[size];
        Country[] countries = new Country[size];
        Vector[] adjoining = new Vector[size];
        for (int i = 0; i < size; i++) {
            x[i] = random.nextDouble();
            y[i] = random.nextDouble();
            countries[i] = new Country();
            adjoining[i] = new Vector();
        }
        for (int i = 0; i < size; i++) {
            boolean[] picked = new boolean[size];
            for (int n = 0; n < NEIGHBOURS; n++) {
                int nearest = -1;
                double best = 0;
                for (int j = 0; j < size; j++) {
                    double d = (x[i] - x[j]) * (x[i] - x[j]) + (y[i] - y[j]) * (y[i] - y[j]);
                    if (j != i && !picked[j] && (nearest < 0 || d < best)) {
                        nearest = j;
                        best = d;
                    }
                }
                picked[nearest] = true;
                if (!adjoining[i].contains(countries[nearest])) {
                    adjoining[i].add(countries[nearest]);
                    adjoining[nearest].add(countries[i]);
                }
            }
        }
        for (int i = 0; i < size; i++) {
            countries[i].setAdjoiningList((Country[]) adjoining[i].toArray(new Country[0]));
        }
        return new Board(countries, numberOfPlayers);
    }

    /** Draws board numbers until one gives a board whose countries are all connected. */
    public static int pickGoodSeed(String boardSize) {
        Random random = new Random();
        while (true) {
            int seed = random.nextInt(Integer.MAX_VALUE);
            if (allConnected(loadBoard(seed, boardSize, 0).getCountries())) return seed;
        }
    }

    private static boolean allConnected(Country[] countries) {
        Vector reached = new Vector();
        reached.add(countries[0]);
        for (int i = 0; i < reached.size(); i++) {
            CountryEnumerator neighbours = new NeiborEnumerator((Country) reached.get(i));
            while (neighbours.hasNext()) {
                Country next = neighbours.next();
                if (!reached.contains(next)) reached.add(next);
            }
        }
        return reached.size() == countries.length;
    }
}

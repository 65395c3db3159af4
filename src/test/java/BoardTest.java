/*
 * Builds a 40-country board twice from a board number that pickGoodSeed accepted and checks that
 * both builds link the same countries. It then walks the links outward from country 0, checking
 * that every country has at least 3 distinct neighbours, that every link runs both ways, and that
 * all 40 countries are reached.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

/** Neighbouring countries on the boards they are found on: the same number gives the same board everywhere. */
public class BoardTest {
    /**
     * Turns neighbours into indices on the board's own array, so two separate builds, whose
     * Country objects differ, compare equal by content.
     */
    static List<List<Integer>> links(Board board) {
        List<Country> countries = Arrays.asList(board.getCountries());
        List<List<Integer>> links = new ArrayList<>();
        for (Country c : countries) {
            List<Integer> neighbours = new ArrayList<>();
            for (NeiborEnumerator e = new NeiborEnumerator(c); e.hasNext();) neighbours.add(countries.indexOf(e.next()));
            links.add(neighbours);
        }
        return links;
    }

    @Test
    public void neighboursAreEveryAdjoiningCountryOnceAndBoardsRepeat() {
        int seed = LoadBoard.pickGoodSeed("40");
        List<List<Integer>> links = links(LoadBoard.loadBoard(seed, "40", 3));
        assertEquals(links, links(LoadBoard.loadBoard(seed, "40", 3)));
        List<Integer> reached = new ArrayList<>(List.of(0));
        for (int i = 0; i < reached.size(); i++) {
            List<Integer> neighbours = links.get(reached.get(i));
            assertTrue(neighbours.size() >= 3);
            assertEquals(neighbours.size(), neighbours.stream().distinct().count());
            for (int n : neighbours) {
                assertTrue(links.get(n).contains(reached.get(i)));
                if (!reached.contains(n)) reached.add(n);
            }
        }
        assertEquals(40, reached.size());
    }
}

/*
 * Checks the run rules directly on hand-dealt cells, calling selectTile, markBestRun, hasRun and
 * clearTableCard under the game lock. A single stage of the first type is opened once for the
 * class, and each test redeals the board with GameDriver.deal.
 */
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

// The rules the board rests on, on cells dealt by hand in a stage under way.
public class RulesTest {

    static final int NINE_D = 47, TEN_S = 9, TEN_H = 22, JACK_H = 23, JACK_C = 36, JOKER = 52, TWO_S = 1, THREE_S = 2;

    @BeforeClass
    public static void start() throws Exception {
        GameDriver.start();
        GameDriver.board(0, 1);
    }

    /**
     * Picks the cells in the given order and reads the length markBestRun found, all under the
     * lock so the game thread cannot change the board in between.
     */
    private static int best(int... slots) throws Exception {
        synchronized (CardGame.appDescriptor) {
            for (int slot : slots) {
                CardGame.selectTile(slot);
            }
            CardGame.markBestRun();
            return (Integer) GameDriver.get("bestCount");
        }
    }

    @Test
    public void aRunOfConsecutiveRanksOnNeighbouringCellsIsMarkedAndScored() throws Exception {
        GameDriver.deal(0, NINE_D, 1, TEN_S, 7, JACK_H);
        assertEquals(3, best(0, 1, 7));
        assertEquals("alternating colours double", 3 * 50 * 2, GameDriver.get("bestPoints"));
        // 9♦ then 10♥ is red on red, so this run keeps its plain 3 × 50.
        GameDriver.deal(0, NINE_D, 1, TEN_H, 7, JACK_C);
        assertEquals(3, best(0, 1, 7));
        assertEquals(3 * 50, GameDriver.get("bestPoints"));
        GameDriver.deal(0, JACK_H, 1, TEN_S, 7, NINE_D);
        assertEquals("in any order of picking", 3, best(0, 1, 7));
    }

    @Test
    public void cardsNotNeighbouringOrNotConsecutiveMakeNoRun() throws Exception {
        // Cell 1 between them holds a six.
        GameDriver.deal(0, NINE_D, 2, TEN_S);
        assertEquals("not connected", 0, best(0, 2));
        GameDriver.deal(0, NINE_D, 1, JACK_H);
        assertEquals("a rank missing", 0, best(0, 1));
        GameDriver.deal(0, NINE_D, 1, TEN_S, 2, JACK_C, 3, NINE_D);
        // Nine, ten and jack in cells 0 to 2 give 3; the second nine in cell 3 cannot follow the
        // jack.
        assertEquals("the longest connected run of the picks", 3, best(0, 1, 2, 3));
    }

    @Test
    public void aJokerFillsAGap() throws Exception {
        GameDriver.deal(0, NINE_D, 1, JOKER, 7, JACK_C);
        assertEquals(3, best(0, 1, 7));
        // of two jokers, the one that joins the run is found whichever was picked first
        for (int[] order : new int[][] {{0, 1, 2, 3, 4}, {1, 2, 3, 4, 0}}) {
            // Cells 0 to 2 read 9♦, joker, J♣, a run of 3 with the joker as the ten; the joker in
            // cell 4 only touches 2♠.
            GameDriver.deal(0, NINE_D, 1, JOKER, 2, JACK_C, 3, TWO_S, 4, JOKER + 1);
            assertEquals(3, best(order));
        }
    }

    @Test
    public void theSecondTypeClearsOnlyACardWhoseLowerRankIsGone() throws Exception {
        synchronized (CardGame.appDescriptor) {
            CardGame.gameType = 1;
            // Type 1 and its table are set and undone inside one lock, so the game thread never
            // sees them.
            GameDriver.call("initCardTable");
            assertEquals("the ace starts gone", 0, ((int[]) GameDriver.get("cardFlags"))[0]);
            assertEquals(0, GameDriver.call("clearTableCard", THREE_S));
            // 3♠ yields 0 while 2♠ is on the table; once 2♠ is cleared for 50, 3♠ clears for 50
            // too.
            assertEquals(50, GameDriver.call("clearTableCard", TWO_S));
            assertEquals(50, GameDriver.call("clearTableCard", THREE_S));
            CardGame.gameType = 0;
            GameDriver.call("initCardTable");
        }
    }

    @Test
    public void aStageIsLostWhenNoRunRemains() throws Exception {
        GameDriver.deal(0, NINE_D);
        assertFalse((Boolean) GameDriver.call("hasRun"));
        // A joker in cell 6, below cell 0, pairs with the nine, while sixes next to sixes never
        // form a run.
        GameDriver.deal(0, NINE_D, 6, JOKER);
        assertTrue((Boolean) GameDriver.call("hasRun"));
        GameDriver.deal(0, NINE_D);
        // With no run left, the end of phase 5 moves to subState 6.
        GameDriver.call("setSubState", 5);
        Thread.sleep(700);
        assertEquals(6, CardGame.subState);
    }
}

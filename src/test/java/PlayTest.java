/*
 * Plays whole paths through the game: choosing a type, world and stage, picking runs on the board,
 * spending power-ups, winning, losing and the pause menu. Boards are dealt by hand through
 * GameDriver.deal, so each test knows every card. Fields such as points, cardsRemoved or
 * stageProgress are planted just short of a threshold, so that a single pop crosses it. Timed
 * phases are waited out with Thread.sleep.
 */
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

public class PlayTest {

    // cards are suit * 13 + rank (spades, hearts, clubs, diamonds; rank 0 is the ace)
    static final int NINE_D = 47, TEN_S = 9, JACK_H = 23, TWO_S = 1, THREE_S = 2, THREE_H = 15;

    @BeforeClass
    public static void start() throws Exception {
        GameDriver.start();
    }

    private static byte[] progress() throws Exception {
        return (byte[]) GameDriver.get("stageProgress");
    }

    /**
     * Snapshot of the 30 dealt cards, used to tell whether a restart dealt a new board.
     */
    private static int[] cards() {
        int[] cards = new int[30];
        for (int i = 0; i < 30; i++) {
            cards[i] = CardGame.cells[i].card;
        }
        return cards;
    }

    @Test
    public void playAndTheSecondTypeChooseAGameWhoseWorldSelectOpensReachedWorldsOnly() throws Exception {
        progress()[0] = 0;
        GameDriver.menu();
        GameDriver.choose(570360135);
        GameDriver.waitScreen(37);
        assertEquals(0, CardGame.gameType);
        GameDriver.key(GameDriver.RIGHT);
        assertEquals(1, CardGame.frameIndex);
        GameDriver.key(GameDriver.SELECT);
        GameDriver.waitScreen(41);
        GameDriver.key(GameDriver.SELECT);
        GameDriver.waitScreen(37);
        // With progress 0 this SELECT lands straight on screen 46 at world 0.
        GameDriver.key(GameDriver.SELECT);
        GameDriver.waitScreen(46);
        assertEquals(0, CardGame.worldIndex);
        GameDriver.menu();
        GameDriver.choose(570360235);
        GameDriver.waitScreen(37);
        // 570360235 opens the same chooser with gameType set to 1.
        assertEquals(1, CardGame.gameType);
    }

    @Test
    public void continueOffersTheMapAndThePathWhereOnlyReachedStagesAreSelectable() throws Exception {
        // 13 reads as world 1, stage 3, since the stage number is worldIndex * 10 + stageIndex.
        progress()[0] = 13;
        GameDriver.menu();
        GameDriver.choose(570360136);
        GameDriver.waitScreen(43);
        GameDriver.choose(570360143);
        GameDriver.waitScreen(45);
        assertEquals(1, CardGame.worldIndex);
        GameDriver.keys(GameDriver.RIGHT, GameDriver.LEFT, GameDriver.LEFT);
        assertEquals(0, CardGame.worldIndex);
        GameDriver.keys(GameDriver.RIGHT, GameDriver.SELECT);
        GameDriver.waitScreen(46);
        assertEquals(3, CardGame.stageIndex);
        // RIGHT cannot pass stage 3, the last one reached, so the LEFT after it gives 2, and 1 *
        // 10 + 2 is 12.
        GameDriver.keys(GameDriver.RIGHT, GameDriver.LEFT);
        assertEquals(2, CardGame.stageIndex);
        GameDriver.key(GameDriver.SELECT);
        GameDriver.waitScreen(50);
        assertEquals(12, CardGame.worldIndex * 10 + CardGame.stageIndex);
    }

    @Test
    public void aRunPickedOnTheBoardPopsScoresClearsTheTableAndIsDealtAgain() throws Exception {
        GameDriver.board(0, 1);
        // Cells 0, 1 and 7 hold 9♦, 10♠ and J♥, with cell 7 below cell 1 on the six-wide board; 2♠
        // and 3♥ in cells 28 and 29 leave a run on the board after the pop.
        GameDriver.deal(0, NINE_D, 1, TEN_S, 7, JACK_H, 28, TWO_S, 29, THREE_H);
        // Cell 5 gets kind 4 and a full timer of 20000, so the later check can see its clock run
        // down while cells are picked.
        CardGame.cells[5].kind = 4;
        CardGame.cells[5].reset();
        GameDriver.pick(0, 1);
        // Two consecutive picks already form a marked run, state 3.
        assertEquals(3, CardGame.cells[0].state);
        assertEquals("blocked: no neighbour picked", 1, CardGame.cells[3].state);
        // FIRE again on cell 1, where the cursor still is, drops that pick.
        GameDriver.key(GameDriver.FIRE);
        assertEquals("dropped", 0, CardGame.cells[1].state);
        GameDriver.pick(1, 7);
        assertTrue(CardGame.cells[5].timer < 20000);
        GameDriver.key(GameDriver.SELECT);
        assertEquals(5, CardGame.subState);
        // Three cards at 50 each, doubled because red, black and red alternate: 300.
        assertEquals(3 * 50 * 2, GameDriver.get("points"));
        assertEquals(3, GameDriver.get("cardsRemoved"));
        assertEquals(0, ((int[]) GameDriver.get("cardFlags"))[NINE_D]);
        // NINE_D is 3 * 13 + 8, so its pop shows in the diamonds entry, suit 3, which reads 12.
        assertEquals(12, ((int[]) GameDriver.get("foundationSizes"))[3]);
        Thread.sleep(700);
        // Once the sparkle phase, subState 5, is over, play resumes and the popped cells are free
        // again.
        assertEquals(0, CardGame.subState);
        assertEquals(0, CardGame.cells[0].state);
        GameDriver.key(GameDriver.SELECT);
        assertEquals("a popped run pops once", 3, GameDriver.get("cardsRemoved"));
        GameDriver.key(GameDriver.ZERO);
        assertEquals(1, CardGame.subState);
        GameDriver.key(GameDriver.ZERO);
        assertEquals(0, CardGame.subState);
    }

    @Test
    public void theFirstStageTeachesWithTipsPointingAtTheBoard() throws Exception {
        // Stage 0 is entered by hand instead of through GameDriver.board, which would click the
        // tips away before they could be checked.
        CardGame.gameType = 0;
        GameDriver.call("playStage", 0);
        GameDriver.waitScreen(50);
        GameDriver.key(GameDriver.SELECT);
        GameDriver.waitScreen(28);
        assertEquals(570360197, CardGame.tipId);
        assertEquals(7, GameDriver.get("layoutMode"));
        // tipCell equal to the cursor ties the first tip to the cell under the cursor.
        assertEquals(CardGame.cursor, GameDriver.get("tipCell"));
        while (CardGame.tipId != 0) {
            GameDriver.key(GameDriver.SELECT);
        }
        GameDriver.deal(0, NINE_D, 1, TEN_S);
        GameDriver.pick(0, 1);
        // The first run picked brings the next tip; two SELECTs move on to the one after it.
        assertEquals(570360200, CardGame.tipId);
        GameDriver.key(GameDriver.SELECT);
        GameDriver.key(GameDriver.SELECT);
        assertEquals(570360201, CardGame.tipId);
    }

    @Test
    public void aCollectedPowerUpIsChosenInTheDialogAndAppliedOnTheBoard() throws Exception {
        GameDriver.board(0, 1);
        int[] powerUps = (int[]) GameDriver.get("powerUpCounts");
        powerUps[0] = 1;
        int[] deck = (int[]) GameDriver.get("deck");
        for (int i = (Integer) GameDriver.get("deckPos"); i < 55; i++) {
            if (deck[i] >= 52) {
                deck[i] = deck[0];
                deck[0] = 52;
            }
        }
        GameDriver.key(GameDriver.BACK);
        GameDriver.waitScreen(29);
        GameDriver.choose(570360230);
        GameDriver.waitScreen(49);
        GameDriver.key(GameDriver.FIRE);
        GameDriver.waitScreen(28);
        assertEquals(7, CardGame.subState);
        // Kind 13 is planted on the target cell to show the power-up clears any special kind when
        // it turns the cell into a joker.
        CardGame.cells[CardGame.cursor].kind = 13;
        GameDriver.key(GameDriver.FIRE);
        assertTrue(CardGame.cells[CardGame.cursor].card >= 52);
        assertEquals("a joker has no special kind", -1, CardGame.cells[CardGame.cursor].kind);
        assertEquals(0, powerUps[0]);
        assertEquals(0, CardGame.subState);

        // chosen while a popped run sparkles, a power-up leaves the new deal and the stage's end to come
        powerUps[0] = 1;
        GameDriver.deal(0, NINE_D, 1, TEN_S, 28, TWO_S, 29, THREE_H);
        GameDriver.pick(0, 1);
        // BACK follows SELECT two frames later, before the sparkle phase can end.
        GameDriver.keys(GameDriver.SELECT, GameDriver.BACK);
        GameDriver.waitScreen(29);
        GameDriver.choose(570360230);
        GameDriver.waitScreen(49);
        GameDriver.key(GameDriver.FIRE);
        GameDriver.waitScreen(28);
        Thread.sleep(700);
        assertEquals(0, CardGame.subState);
        assertEquals(0, CardGame.cells[0].state);

        // Pop in the second type takes a card off the table only if its lower rank is gone
        GameDriver.board(1, 1);
        powerUps[1] = 1;
        // 2♠ in cell 0 is picked but never popped, so it stays on the table while the power-up
        // aims at 3♠ in cell 2.
        GameDriver.deal(0, TWO_S, 1, THREE_H, 2, THREE_S);
        GameDriver.pick(0, 1);
        GameDriver.key(GameDriver.BACK);
        GameDriver.waitScreen(29);
        GameDriver.choose(570360230);
        GameDriver.waitScreen(49);
        // frameIndex 1 selects the second power-up in the dialog, the one counted in powerUps[1].
        CardGame.frameIndex = 1;
        GameDriver.key(GameDriver.FIRE);
        GameDriver.waitScreen(28);
        GameDriver.pick(2);
        assertEquals(0, powerUps[1]);
        // Bit value 1 of cardFlags set means the card is still on the table; the power-up is spent
        // even though it cleared nothing.
        assertEquals("the three of spades stays", 1, ((int[]) GameDriver.get("cardFlags"))[THREE_S] & 1);
    }

    @Test
    public void aWonStageShowsTheResultsSavesTheProgressAndOffersTheNextStage() throws Exception {
        progress()[0] = 1;
        GameDriver.board(0, 1);
        // Points one below pointsGoal let the 200 from 9♦ and 10♠, 2 × 50 doubled for alternating
        // colours, win the stage.
        GameDriver.set("points", (Integer) GameDriver.get("pointsGoal") - 1);
        GameDriver.deal(0, NINE_D, 1, TEN_S);
        GameDriver.pick(0, 1);
        GameDriver.key(GameDriver.SELECT);
        GameDriver.waitScreen(51);
        assertEquals(2, progress()[0]);
        assertEquals(4, ((byte[]) GameDriver.get("medals"))[0] & 4);
        String results = new String((char[]) GameDriver.get("bodyChars"));
        assertTrue(results, results.contains(String.valueOf(GameDriver.get("points"))));
        progress()[0] = 0;
        // Zeroing progress in memory and reloading shows the win was written to the record store.
        GameDriver.call("loadSettings");
        assertEquals("read back from the record", 2, progress()[0]);
        GameDriver.key(GameDriver.SELECT);
        GameDriver.waitScreen(40);
        GameDriver.choose(570360065);
        GameDriver.waitScreen(50);
        assertEquals(2, CardGame.stageIndex);
        GameDriver.menu();
        GameDriver.choose(570360136);
        GameDriver.waitScreen(43);
        // 570360142 on screen 43 resumes at the saved progress: stage 2 of world 0.
        GameDriver.choose(570360142);
        GameDriver.waitScreen(50);
        assertEquals(2, CardGame.worldIndex * 10 + CardGame.stageIndex);
    }

    @Test
    public void aLostStageShowsTheBannerAndOffersToRetry() throws Exception {
        GameDriver.board(0, 1);
        // With cardBudget - 2 already removed, popping two cards brings cardsRemoved to cardBudget
        // exactly.
        GameDriver.set("cardsRemoved", (Integer) GameDriver.get("cardBudget") - 2);
        GameDriver.deal(0, NINE_D, 1, TEN_S);
        GameDriver.pick(0, 1);
        GameDriver.key(GameDriver.SELECT);
        Thread.sleep(700);
        assertEquals(6, CardGame.subState);
        GameDriver.waitScreen(52);
        GameDriver.choose(570360065);
        GameDriver.waitScreen(50);
        assertEquals(1, CardGame.stageIndex);
        assertEquals(0, GameDriver.get("cardsRemoved"));
    }

    @Test
    public void thePauseMenuResumesRestartsAndQuits() throws Exception {
        GameDriver.board(0, 1);
        // The deal is kept to show that resuming keeps the board and restarting replaces it.
        int[] dealt = cards();
        GameDriver.key(GameDriver.BACK);
        GameDriver.waitScreen(29);
        GameDriver.choose(570360138);
        GameDriver.waitScreen(38);
        GameDriver.key(GameDriver.BACK);
        GameDriver.waitScreen(29);
        GameDriver.choose(570360146);
        GameDriver.waitScreen(28);
        assertArrayEquals("the board kept", dealt, cards());
        GameDriver.key(GameDriver.BACK);
        GameDriver.choose(570360147);
        GameDriver.waitScreen(48);
        GameDriver.choose(570360065);
        GameDriver.waitScreen(50);
        GameDriver.key(GameDriver.SELECT);
        GameDriver.waitScreen(28);
        // Two cards are folded into one number, so 47 and 9 give 4709; it is unique because every
        // card is below 100.
        assertNotEquals(dealt[0] * 100 + dealt[1], cards()[0] * 100 + cards()[1]);
        GameDriver.key(GameDriver.BACK);
        // 570360144 asks on screen 47, and 570360065 there returns to the main menu, screen 15.
        GameDriver.choose(570360144);
        GameDriver.waitScreen(47);
        GameDriver.choose(570360065);
        GameDriver.waitScreen(15);
    }

    @Test
    public void aJokerIsDealtNoSpecialKind() throws Exception {
        GameDriver.board(0, 27);
        // 1800 redeals, 60 rounds of 30 cells, give jokers many chances to turn up.
        for (int round = 0; round < 60; round++) {
            for (int slot = 0; slot < 30; slot++) {
                GameDriver.call("returnToDeck", CardGame.cells[slot].card);
                // kind is cleared before each deal, so a -1 after it comes from dealCard and not
                // from what the cell held before.
                CardGame.cells[slot].kind = -1;
                GameDriver.call("dealCard", slot, false);
                if (CardGame.cells[slot].card >= 52) {
                    assertEquals(-1, CardGame.cells[slot].kind);
                }
            }
        }
    }
}

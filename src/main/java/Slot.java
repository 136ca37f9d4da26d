// One cell of the board: the card dealt to it (52..54 are jokers), its special kind (-1 for none),
// its state (0 free, 1 blocked, 2 picked, 3 in the marked run, 4 popped, 5 frozen) and its timer.
public final class Slot {

    public int card;
    public int kind = -1;
    public int state;
    public int timer;

    // restarts the clock of a timed cell
    public void reset() {
        // Tests treat a timer under 20000 as time that has run since this reset.
        timer = 20000;
    }
}

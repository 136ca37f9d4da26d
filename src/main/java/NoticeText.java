// The line shown after the game was interrupted, in each language; all of them before one is chosen.
public final class NoticeText {

    /**
     * Seven entries, English first; a line is picked by its position.
     */
    public static final String[] lines = {
        "Press any key to continue",
        "Appuyez sur une touche",
        "Beliebige Taste drücken",
        "Premi un tasto qualsiasi",
        "Pulsa cualquier tecla",
        "Prima qualquer tecla",
        "Druk op een toets"
    };
}

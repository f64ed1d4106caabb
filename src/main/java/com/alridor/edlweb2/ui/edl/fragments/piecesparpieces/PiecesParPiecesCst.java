/*
 * Constants shared by the room-by-room screens: page indices, the event kinds rows report, and the
 * element kinds a list can show.
 */
package com.alridor.edlweb2.ui.edl.fragments.piecesparpieces;

public class PiecesParPiecesCst {
    public static final int PAGE_EQUIPEMENT = 0;
    public static final int PAGE_MEUBLE = 1;
    public static final int PAGE_ELEC = 2;
    public static final int PAGE_PLOMBERIE = 3;

    public enum EventType {
        CLICK,
        LONGCLIK,
        MORE,
        GALLERY
    }

    public enum TypeElement {
        EQUIPEMENT,
        MEUBLE,
        ELEC,
        PLOMBERIE
    }
}

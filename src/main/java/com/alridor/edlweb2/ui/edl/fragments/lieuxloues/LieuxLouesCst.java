/*
 * Holds the integer codes shared by the rented-unit screens: page indexes, the general-page row
 * numbers that EditGeneralDialog switches on, the result code it sends on save, and an enum of
 * event kinds.
 */
package com.alridor.edlweb2.ui.edl.fragments.lieuxloues;

public class LieuxLouesCst {

    public static final int PAGE_GENERAL = 0;
    public static final int PAGE_VERIF = 1;
    public static final int PAGE_EXTERIEUR = 2;
    public static final int PAGE_COMPTEUR = 3;
    public static final int PAGE_CHAUFFAGE = 4;
    public static final int PAGE_EAUCHAUDE = 5;

    public static class General
    {
        /**
         * These values are what the dialog receives as itemRow; the surface rows 3, 12 and 13
         * share a decimal input, and rows 4 to 10 share a 50-character text input.
         */
        public static final int ROW_NIVEAUX = 0;
        public static final int ROW_SITUATION_PORTE = 1;
        public static final int ROW_NBPIECE = 2;
        public static final int ROW_SURFACE = 3;
        public static final int ROW_ETAGE = 4;
        public static final int ROW_NUM_APPART = 5;
        public static final int ROW_NUM_PARKING = 6;
        public static final int ROW_NUM_GARAGE = 7;
        public static final int ROW_NUM_BOX = 8;
        public static final int ROW_NUM_CAVE = 9;
        public static final int ROW_CODE_ACCES = 10;
        public static final int ROW_OBS = 11;
        public static final int ROW_SURFACE_VENTE = 12;
        public static final int ROW_SURFACE_TERRASSE = 13;
    }

    public final static int EVENT_ID_GENERAL_SAVE = 3;

    public static enum EventType {
        CLICK,
        LONGCLIK,
        MORE,
        GALLERY

    }
}

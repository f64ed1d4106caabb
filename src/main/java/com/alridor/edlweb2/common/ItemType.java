/*
 * Thirteen item categories as enum constants, each usable as a type tag.
 */
package com.alridor.edlweb2.common;

public enum ItemType {
    VERIF, //Compteurs, Piece
    EXTERIEUR,
    COMPTEUR,
    CHAUFFAGE,
    EAU_CHAUDE,
    NIVEAU,
    PIECE,
    EQUIPEMENT,
    MEUBLE,
    ELECTRICITE,
    PLOMBERIE,
    CLE,
    PHOTO
}

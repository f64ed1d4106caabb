package com.alridor.edlweb2.common;

/**
 * Kind of change made to a Cond, an Ok or a photo.
 */
public enum EventType {
    ADD, // Ajout d'un Cond, d'une Ok
    RENAME, //Modification du titre dans le CondFrag
    DELETE, //Suppression d'un Cond, d'une Ok
    EDIT_INTITULE, //Modification de l'intitule du Cond
    SET_FIXE, //Mettre le Cond en Fixe
    UNSET_FIXE, //Supprimer le "Fixe" du Cond
    PHOTO //Prise, Modif d'une photo. Modif d'un tag de la photo
}

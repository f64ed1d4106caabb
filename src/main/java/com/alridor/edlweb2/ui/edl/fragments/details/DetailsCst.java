package com.alridor.edlweb2.ui.edl.fragments.details;

/**
 * Kinds used by the element details screens. Enums, so they travel in intents and arguments as
 * Serializable values.
 */
public class DetailsCst {

    /** Kind of element whose details are shown. */
    public enum ElementType { MEUBLE, ELECTRICITE, CHAUFFAGE, COMPTEUR, EQUIPEMENT, EAUCHAUDE, EXTERIEUR, PLOMBERIE }

    /** Row of the details list. */
    public enum DataType { SURFACE, NATURE, ETAT, FONCTIONNEMENT, DETAIL, PLOMBERIE, DEGRADATION, PHOTO, QUANTITE, RELEVE, NUM_SERIE, FOURNISSEUR, TYPE_COMPTEUR }

    /** Text edited in DetailsEditFragment. */
    public enum DetailsEditConf { NATURE, ETATGENERAL, FONCTIONNEMENT, DETAIL, PLOMBERIE, FOURNISSEUR }

    /** List of suggestions shown in one tab of DetailsEditFragment. */
    public enum PageType { NATURE, MARQUE, COULEUR, ETATGENERAL, FONCTIONNEMENT, DETAIL, PLOMBERIE, FOURNISSEUR }
}

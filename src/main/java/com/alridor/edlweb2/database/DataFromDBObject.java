package com.alridor.edlweb2.database;

import com.alridor.edlweb2.database.dico.DicoDefinition;
import com.alridor.edlweb2.database.edl.DBElement;
import com.alridor.edlweb2.database.edl.common.Definition;
import com.alridor.edlweb2.database.edl.piecesparpieces.Electricite;
import com.alridor.edlweb2.database.edl.piecesparpieces.Equipement;
import com.alridor.edlweb2.database.edl.piecesparpieces.Meuble;
import com.alridor.edlweb2.database.edl.piecesparpieces.Plomberie;

import java.text.DecimalFormat;

/**
 * Turns database objects into display strings and copies dictionary definitions into new
 * Definition objects. The element methods accept only the subclasses they test for and throw
 * IllegalArgumentException for any other type.
 */
public class DataFromDBObject {

	public static String getSurface(DBElement object) {
		if (object instanceof Equipement) {
			Equipement eq = (Equipement) object;
			if (eq.getSurface() != 0) {
				// The pattern prints up to two decimals: 12.5 gives "12.5 m²" and 20.0 gives "20
				// m²".
				DecimalFormat df = new DecimalFormat("#.##");
				return df.format(eq.getSurface()) + " m²";
			} else {
				// A surface of 0 is shown as not filled in.
				return "Non renseignée";
			}
		} else {
			throw new IllegalArgumentException("DBObject type not handled");

		}
	}
	
	public static String getQuantite(DBElement object) {
		int quantite = 0;
		if (object instanceof Meuble) {
			Meuble meuble = (Meuble) object;
			quantite = meuble.getQuantite();
		} else if (object instanceof Electricite) {
			Electricite el = (Electricite) object;
			quantite = el.getQuantite();
		} else if (object instanceof Plomberie) {
			Plomberie plomb = (Plomberie) object;
			quantite = plomb.getQuantite();
		} else {
			throw new IllegalArgumentException("DBObject type not handled");

		}
		// A quantity of 0 is shown as an empty string; 3 gives "3".
		return quantite == 0 ? "" : String.valueOf(quantite);
	}

	// ******** STATIC
	public static String getDegradationCount(int degradationCount) {
		// A count of 3 gives "3 dégradation(s)", and 0 or a negative count gives "Aucune
		// dégradation".
		return degradationCount > 0 ? String.format("%d dégradation(s)", degradationCount) : "Aucune dégradation";
	}
	
	public static String getPhotosText(int photosCount) {
		// A count of 2 gives "2 photo(s)", and 0 or below gives "Aucune photo".
		return photosCount > 0 ? photosCount + " photo(s)" : "Aucune photo";
	}
	
	public static Definition definitonFromDicoDef(DicoDefinition dd) {
		// The new Definition shares the dictionary entry's handler and receives the designation,
		// idd, order and every flag copied below.
		Definition def = new Definition(dd.getDbHandler());

		def.setDesignation(dd.getDesignation());
		def.setIdd(dd.getIdd());
		def.setOrdre(dd.getOrdre());
		def.setDepuisMobile(dd.isDepuisMobile());
		def.setStandard(dd.isStandard());
		def.setActiverFonctionnement(dd.isActiverFonctionnement());
		def.setActiverMarque(dd.isActiverMarque());
		def.setActiverPlomberie(dd.isActiverPlomberie());
		
		return def;
	}

}

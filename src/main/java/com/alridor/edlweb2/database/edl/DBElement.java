/*
 * Abstract DBObject subclass that gives each element a Definition, a Description and a selection
 * flag, all held only in memory here with plain accessors; it declares no columns or save hooks,
 * so subclasses supply those.
 */
package com.alridor.edlweb2.database.edl;

import com.alridor.edlweb2.database.DBHandler;
import com.alridor.edlweb2.database.DBObject;
import com.alridor.edlweb2.database.edl.common.Definition;
import com.alridor.edlweb2.database.edl.common.Description;

public abstract class DBElement extends DBObject {

    protected Definition definition;
    protected Description description;

    /**
     * Not written to any column by this class, so a selection lasts only as long as the object.
     */
    protected boolean isSelected;

    public DBElement(DBHandler handler) {
        super(handler);
    }

    public DBElement(DBHandler handler, long id) {
        super(handler, id);
    }


    public Definition getDefinition() {
        return definition;
    }

    public Description getDescription() {
        return description;
    }

    public void setDefinition(Definition definition) {
        this.definition = definition;
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}

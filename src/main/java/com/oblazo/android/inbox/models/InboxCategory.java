package com.oblazo.android.inbox.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Object that contains the category information.
 */
public final class InboxCategory {
    /**
     * Code and id are read from the upper-case keys "CODE" and "ID", while name uses lower-case
     * "name". JSON keys are case-sensitive, so lower-case "code" or "id" are not read.
     */
    private final String CODE = "CODE";
    private String code;
    private final String ID = "ID";

    public final String getCODE() {
        return this.CODE;
    }

    /**
     * Gets the category code
     * @return String: Category code.
     */
    public final String getCode() {
        return this.code;
    }

    public final String getID() {
        return this.ID;
    }

    /**
     * Gets the category id
     * @return Integer: category id.
     */
    public final Integer getId() {
        return this.id;
    }

    public final String getNAME() {
        return this.NAME;
    }

    /**
     * Gets the category name
     * @return String: Category name.
     */
    public final String getName() {
        return this.name;
    }
    private Integer id;
    private String name;
    private final String NAME = "name";

    /**
     * Creates a new category from an oblazo response.
     * @param json Json object with data.
     * @throws JSONException JSON exception
     */
    public InboxCategory(JSONObject json) throws JSONException {
        // A null json or any absent key leaves the matching field null.
        if (json != null) {
            if (json.has(getID())) {
                // Throws JSONException if the value can't be read as an int.
                setId(Integer.valueOf(json.getInt(getID())));
            }
            if (json.has(getCODE())) {
                setCode(json.getString(getCODE()));
            }
            if (json.has(getNAME())) {
                setName(json.getString(getNAME()));
            }
        }
    }

    public final void setCode(String code) {
        this.code = code;
    }

    public final void setId(Integer id) {
        this.id = id;
    }

    public final void setName(String name) {
        this.name = name;
    }
}

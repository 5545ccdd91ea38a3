/*
 * Base for typed data items; its JSON form holds only the type's ordinal under "DataType".
 */
package com.melridor.fit.ui.data;

import com.melridor.fit.constant.RecordType;

import org.json.JSONException;
import org.json.JSONObject;

public class DataItem {
    public RecordType type;
    public void setType(RecordType type) {
        this.type = type;
    }

    public String toJson() {

        JSONObject rootJson = new JSONObject();

        try {
            // A null type is written as 0, which fromJson reads back as the first RecordType
            // constant.
            if (type == null) {
                rootJson.put("DataType", 0);
            } else {
                rootJson.put("DataType", type.ordinal());
            }
        } catch (JSONException ex) {
        }

        return rootJson.toString();
    }

    public void fromJson(JSONObject root) {
        // A missing key gives 0; an ordinal past RecordType's last constant throws
        // ArrayIndexOutOfBoundsException.
        type = RecordType.values()[root.optInt("DataType")];
    }
}

package com.velnotra.saltlakecomiccon.model;

import com.velnotra.saltlakecomiccon.utils.Utils;

import java.util.Map;

/**
 * An app reward: completing an action of the given type (a count of meta items for some types,
 * or scanning the code in value for promo codes) earns points. Numbers may arrive as strings or
 * Doubles.
 */
public class Goal {

    public int id;
    public int type;
    public int points;
    public int meta;
    public String name;
    public String value;

    public Goal(Map<String, Object> data) {
        this.id = Utils.doubleFromStringOrDouble(data.get("id")).intValue();
        this.type = Utils.doubleFromStringOrDouble(data.get("type")).intValue();
        this.points = Utils.doubleFromStringOrDouble(data.get("points")).intValue();
        this.meta = Utils.doubleFromStringOrDouble(data.get("meta")).intValue();
        this.name = (String) data.get("name");
        this.value = data.get("value") != null ? data.get("value").toString() : null;
    }
}

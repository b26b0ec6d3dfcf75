// Small working replacement for xUtils 2's Selector: a query for the first row of an entity table matching one condition.
package com.lidroid.xutils.db.sqlite;

public class Selector {
    public final Class<?> entityType;
    public String column;
    public String op;
    public Object value;

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Selector where(String column, String op, Object value) {
        this.column = column;
        this.op = op;
        this.value = value;
        return this;
    }
}

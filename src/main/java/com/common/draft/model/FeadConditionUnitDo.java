/*
 * One comparison: an entity property, a Comparator, and the value to compare with. The IS_*
 * comparators ignore the value; FeadComparator casts it to a Collection for IN, a String for LIKE
 * and a Comparable for GREATER_THAN and LESS_THAN.
 */
package com.common.draft.model;

public class FeadConditionUnitDo {

    private String property;

    private Comparator comparator;

    private Object value;

    public String getProperty() {
        return property;
    }

    public void setProperty(String property) {
        this.property = property;
    }

    public Comparator getComparator() {
        return comparator;
    }

    public void setComparator(Comparator comparator) {
        this.comparator = comparator;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}

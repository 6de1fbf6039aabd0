package com.common.draft.model;

/**
 * How a FeadConditionUnitDo compares its property. The IS_* comparators take no value.
 */
public enum Comparator {
    /**
     * IN expects a Collection value, LIKE a String, and the others a Comparable.
     */
    EQUAL, NOT_EQUAL, GREATER_THAN, LESS_THAN, LIKE, IN, IS_NULL, IS_NOT_NULL, IS_EMPTY, IS_NOT_EMPTY
}

/*
 * Holds one query description for BaseDao: the entity class to read, units that must all hold,
 * units of which at least one must hold, sort directions keyed by property, and grouping
 * properties. The tests expect the two lists to be joined as (every and-unit) and (any or-unit),
 * with a null list adding no restriction. FeadComparator turns each unit into HQL or a criteria
 * predicate.
 */
package com.common.draft.model;

import java.util.HashMap;
import java.util.List;

public class FeadConditionDo {

    @SuppressWarnings("rawtypes")
    private Class classType;

    private List<FeadConditionUnitDo> andCondition;

    private List<FeadConditionUnitDo> orCondition;

    /**
     * A HashMap keeps no order among its keys, so with several sort properties this map does not
     * fix which one sorts first.
     */
    private HashMap<String, FeadSort> orderBy;

    private List<String> groupBy;

    /**
     * A raw Class, since BaseDao passes it where a Class of the query's result type is expected.
     */
    @SuppressWarnings("rawtypes")
    public Class getClassType() {
        return classType;
    }

    @SuppressWarnings("rawtypes")
    public void setClassType(Class classType) {
        this.classType = classType;
    }

    public List<FeadConditionUnitDo> getAndCondition() {
        return andCondition;
    }

    public void setAndCondition(List<FeadConditionUnitDo> andCondition) {
        this.andCondition = andCondition;
    }

    public List<FeadConditionUnitDo> getOrCondition() {
        return orCondition;
    }

    public void setOrCondition(List<FeadConditionUnitDo> orCondition) {
        this.orCondition = orCondition;
    }

    public HashMap<String, FeadSort> getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(HashMap<String, FeadSort> orderBy) {
        this.orderBy = orderBy;
    }

    public List<String> getGroupBy() {
        return groupBy;
    }

    public void setGroupBy(List<String> groupBy) {
        this.groupBy = groupBy;
    }
}

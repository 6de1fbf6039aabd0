package com.common.draft;

import com.common.draft.model.FeadConditionUnitDo;

import java.util.Collection;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.Path;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

/**
 * Turns one FeadConditionUnitDo into HQL or into a criteria predicate by the same rule, so that
 * both select the same rows. IS_EMPTY and IS_NOT_EMPTY compare with the empty string.
 */
public class FeadComparator {

    /**
     * The HQL of one condition on the bare property name. A value comparator puts one placeholder
     * named after the property, since BaseDao.getCountByHql binds values by property name.
     */
    public static String parseConditionStr(FeadConditionUnitDo conditionUnitDo) {
        // A null comparator makes the switch throw NullPointerException, as the enum switch needs
        // a constant.
        String property = conditionUnitDo.getProperty();
        switch (conditionUnitDo.getComparator()) {
            case EQUAL:
                return String.format("%1$s = :%1$s", property);
            case NOT_EQUAL:
                return String.format("%1$s <> :%1$s", property);
            case GREATER_THAN:
                return String.format("%1$s > :%1$s", property);
            case LESS_THAN:
                return String.format("%1$s < :%1$s", property);
            case LIKE:
                return String.format("%1$s like :%1$s", property);
            // IN needs a Collection value for the list in parentheses.
            case IN:
                return String.format("%1$s in (:%1$s)", property);
            // The IS_* forms have no placeholder, so nothing is bound for them and their value is
            // never read.
            case IS_NULL:
                return String.format("%s is null", property);
            case IS_NOT_NULL:
                return String.format("%s is not null", property);
            case IS_EMPTY:
                return String.format("%s = ''", property);
            // Only IS_NOT_EMPTY reaches here; every other comparator has its own case. In SQL a
            // null note is not <> '', so null rows drop out too.
            default:
                return String.format("%s <> ''", property);
        }
    }

    /**
     * Returns null for a value comparator whose value is null, so that the condition is dropped.
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public static Predicate parseCondition(FeadConditionUnitDo conditionUnitDo, CriteriaBuilder builder, Root<?> root) {
        Path path = root.get(conditionUnitDo.getProperty());
        switch (conditionUnitDo.getComparator()) {
            case IS_NULL:
                return builder.isNull(path);
            case IS_NOT_NULL:
                return builder.isNotNull(path);
            case IS_EMPTY:
                return builder.equal(path, "");
            case IS_NOT_EMPTY:
                return builder.notEqual(path, "");
            // The value comparators go on to the second switch, after the null check.
            default:
                break;
        }

        Object value = conditionUnitDo.getValue();
        // Returns null rather than comparing with null, so the caller can leave the condition out.
        if (value == null) {
            return null;
        }
        switch (conditionUnitDo.getComparator()) {
            case EQUAL:
                return builder.equal(path, value);
            case NOT_EQUAL:
                return builder.notEqual(path, value);
            case GREATER_THAN:
                // The value must be Comparable and of the property's type, as in the HQL form.
                return builder.greaterThan(path, (Comparable) value);
            case LESS_THAN:
                return builder.lessThan(path, (Comparable) value);
            case LIKE:
                // The caller supplies the wildcards, e.g. "%a%".
                return builder.like(path, (String) value);
            default:
                // Only IN reaches here; a non-Collection value throws ClassCastException.
                return path.in((Collection<?>) value);
        }
    }
}

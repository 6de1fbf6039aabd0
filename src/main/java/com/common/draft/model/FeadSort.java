/*
 * Sort direction for one property in FeadConditionDo's orderBy map.
 */
package com.common.draft.model;

public enum FeadSort {
    ASC, DESC
}

/*
 * Orders Mulu items by their timestamp strings parsed as longs, and DESC reverses the order. An
 * item whose timestamp is null or not numeric makes parseLong throw during the sort.
 */
package com.af.aq_chooseflie.utils;

import com.af.aq_chooseflie.model.Mulu;

import java.util.Comparator;

/**
 * 按时间排序，DESC 为最新在前
 */
public class SortComparator implements Comparator<Mulu> {
    public enum SortEnum {
        DESC
    }

    private final SortEnum mSortEnum;

    public SortComparator(SortEnum sortEnum, String field) {
        this.mSortEnum = sortEnum;
    }

    @Override
    public int compare(Mulu o1, Mulu o2) {
        int result = Long.compare(Long.parseLong(o1.getTimestamp()), Long.parseLong(o2.getTimestamp()));
        // Negation is exact because Long.compare returns only -1, 0 or 1.
        return mSortEnum == SortEnum.DESC ? -result : result;
    }
}

/*
 * Aggregates the data-binding mappers. a() returns two new mapper instances on each call: one from
 * the base-adapters library and one from the chad library.
 */
package com.nornerix.assistant.helper;

import android.util.SparseIntArray;

import androidx.databinding.c;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends c {
    static {
        new SparseIntArray(0);
    }

    @Override
    public List<c> a() {
        ArrayList<c> result = new ArrayList<>(2);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        result.add(new com.chad.library.DataBinderMapperImpl());
        return result;
    }
}

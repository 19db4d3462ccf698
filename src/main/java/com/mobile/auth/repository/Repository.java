package com.mobile.auth.repository;

/**
 * Where a data source keeps its records.
 */
public interface Repository<T> {
}

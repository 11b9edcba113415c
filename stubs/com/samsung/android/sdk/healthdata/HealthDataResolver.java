// Stand-in for the Samsung Health data SDK (not served by any registry): inserts and reads records of the in-memory store.
package com.samsung.android.sdk.healthdata;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

public class HealthDataResolver {

    /**
     * The store and handler are ignored. Results are produced synchronously on the caller's
     * thread, unlike the Samsung Health SDK, which delivers them through the handler.
     */
    public HealthDataResolver(HealthDataStore store, Handler handler) {
    }

    public void insert(InsertRequest request) {
        // Rows are stored without permission or field checks and nothing is returned, unlike the
        // SDK, whose insert gives a result holder.
        HealthDataStore.insert(request.mDataType, request.mRows);
    }

    // The stored records of the type that pass the request's filter, with the requested properties as columns.
    public HealthResultHolder<ReadResult> read(ReadRequest request) {
        MatrixCursor cursor = new MatrixCursor(request.mProperties);
        for (HealthData data : HealthDataStore.read(request.mDataType)) {
            if (request.mFilter != null && !request.mFilter.matches(data)) continue;
            Object[] row = new Object[request.mProperties.length];
            for (int i = 0; i < row.length; i++) {
                // Only values put on the record are found. The SDK's own common properties and the
                // device set by setSourceDevice come back as null columns in this stub.
                row[i] = data.get(request.mProperties[i]);
            }
            cursor.addRow(row);
        }
        return new HealthResultHolder<>(new ReadResult(cursor));
    }

    public static class InsertRequest {
        private final String mDataType;
        private final List<HealthData> mRows = new ArrayList<>();

        private InsertRequest(String dataType) {
            mDataType = dataType;
        }

        public void addHealthData(HealthData data) {
            mRows.add(data);
        }

        public static class Builder {
            private String mDataType;

            public Builder setDataType(String dataType) {
                mDataType = dataType;
                return this;
            }

            public InsertRequest build() {
                return new InsertRequest(mDataType);
            }
        }
    }

    // A condition on a record's properties.
    public abstract static class Filter {
        abstract boolean matches(HealthData data);

        public static Filter and(Filter first, Filter... others) {
            return new Filter() {
                boolean matches(HealthData data) {
                    for (Filter f : others) if (!f.matches(data)) return false;
                    return first.matches(data);
                }
            };
        }

        public static <T extends Comparable<T>> Filter greaterThanEquals(String property, T value) {
            return new Filter() {
                @SuppressWarnings("unchecked")
                boolean matches(HealthData data) {
                    Object v = data.get(property);
                    return v != null && ((T) v).compareTo(value) >= 0;
                }
            };
        }

        public static <T extends Comparable<T>> Filter lessThanEquals(String property, T value) {
            return new Filter() {
                @SuppressWarnings("unchecked")
                boolean matches(HealthData data) {
                    Object v = data.get(property);
                    return v != null && ((T) v).compareTo(value) <= 0;
                }
            };
        }
    }

    public static class ReadRequest {
        private final String mDataType;
        private final String[] mProperties;
        private final Filter mFilter;

        private ReadRequest(String dataType, String[] properties, Filter filter) {
            mDataType = dataType;
            mProperties = properties;
            mFilter = filter;
        }

        public static class Builder {
            private String mDataType;
            private String[] mProperties;
            private Filter mFilter;

            public Builder setDataType(String dataType) {
                mDataType = dataType;
                return this;
            }

            public Builder setProperties(String[] properties) {
                mProperties = properties;
                return this;
            }

            public Builder setFilter(Filter filter) {
                mFilter = filter;
                return this;
            }

            public ReadRequest build() {
                return new ReadRequest(mDataType, mProperties, mFilter);
            }
        }
    }

    public static class ReadResult {
        private final Cursor mCursor;

        private ReadResult(Cursor cursor) {
            mCursor = cursor;
        }

        public Cursor getResultCursor() {
            return mCursor;
        }
    }
}

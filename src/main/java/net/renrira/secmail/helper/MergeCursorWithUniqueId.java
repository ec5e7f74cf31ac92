package net.renrira.secmail.helper;

import android.database.AbstractCursor;
import android.database.Cursor;

import java.util.Arrays;
import java.util.Comparator;

/**
 * The rows of several cursors (one per account) merged in comparator order, with an added "_id" column that
 * stays unique across them: the index of the source cursor in the high bits and the row's own id (column 0)
 * in the low bits. Null cursors (not loaded yet) are skipped.
 */
public final class MergeCursorWithUniqueId extends AbstractCursor {
    private static final int CURSOR_SHIFT = 48;

    private final Cursor[] cursors;
    private final int[] rowCursor;
    private final int[] rowPosition;
    private final String[] columnNames;
    private final int idColumn;
    private Cursor active;
    private int activeIndex;

    public MergeCursorWithUniqueId(Cursor[] cursors, Comparator<Cursor> comparator) {
        this.cursors = cursors;
        int total = 0;
        String[] names = new String[0];
        for (Cursor cursor : cursors) {
            if (cursor != null) {
                total += cursor.getCount();
                names = cursor.getColumnNames();
            }
        }
        columnNames = Arrays.copyOf(names, names.length + 1);
        idColumn = names.length;
        columnNames[idColumn] = "_id";

        rowCursor = new int[total];
        rowPosition = new int[total];
        int[] next = new int[cursors.length];
        for (int row = 0; row < total; row++) {
            int best = -1;
            for (int i = 0; i < cursors.length; i++) {
                if (cursors[i] == null || next[i] >= cursors[i].getCount()) {
                    continue;
                }
                if (best >= 0) {
                    cursors[i].moveToPosition(next[i]);
                    cursors[best].moveToPosition(next[best]);
                    if (comparator.compare(cursors[i], cursors[best]) >= 0) {
                        continue;
                    }
                }
                best = i;
            }
            rowCursor[row] = best;
            rowPosition[row] = next[best]++;
        }
    }

    @Override
    public boolean onMove(int oldPosition, int newPosition) {
        activeIndex = rowCursor[newPosition];
        active = cursors[activeIndex];
        return active.moveToPosition(rowPosition[newPosition]);
    }

    @Override
    public int getCount() {
        return rowCursor.length;
    }

    @Override
    public String[] getColumnNames() {
        return columnNames;
    }

    @Override
    public String getString(int column) {
        return column == idColumn ? String.valueOf(getLong(column)) : active.getString(column);
    }

    @Override
    public short getShort(int column) {
        return (short) getLong(column);
    }

    @Override
    public int getInt(int column) {
        return (int) getLong(column);
    }

    @Override
    public long getLong(int column) {
        if (column == idColumn) {
            return ((long) activeIndex << CURSOR_SHIFT) + active.getLong(0);
        }
        return active.getLong(column);
    }

    @Override
    public float getFloat(int column) {
        return active.getFloat(column);
    }

    @Override
    public double getDouble(int column) {
        return active.getDouble(column);
    }

    @Override
    public int getType(int column) {
        return column == idColumn ? FIELD_TYPE_INTEGER : active.getType(column);
    }

    @Override
    public boolean isNull(int column) {
        return column != idColumn && active.isNull(column);
    }
}

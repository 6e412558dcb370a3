/*
 * Implements EventDAO with Room for the calendar_events table: a single-row lookup, a delete by a
 * list of ids, insert-or-replace, update, and two Flows of event lists. Each write runs inside a
 * transaction that commits only when setTransactionSuccessful is reached, so an exception rolls
 * the change back. Reads map each row to CalendarEvents by column name, turning NULL text columns
 * into null and reading the numeric columns directly. The Flow queries rerun whenever Room reports
 * a change to calendar_events, and their prepared statement lives as long as the Flow's Callable.
 */
package info.myapp.allemailaccess.calendar.data.db;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import info.myapp.allemailaccess.calendar.data.model.CalendarEvents;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlinx.coroutines.flow.Flow;

@SuppressWarnings({"unchecked", "deprecation"})
public final class EventDAO_Impl implements EventDAO {
  // Shared by every query and transaction; both adapters are bound to it.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<CalendarEvents> __insertionAdapterOfCalendarEvents;

  private final EntityDeletionOrUpdateAdapter<CalendarEvents> __updateAdapterOfCalendarEvents;

  public EventDAO_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    // Built once and reused; its statement is compiled from the insert SQL and bound per entity.
    this.__insertionAdapterOfCalendarEvents = new EntityInsertionAdapter<CalendarEvents>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // nullif turns an event id of 0 into NULL; OR REPLACE makes a row whose key already exists
        // be replaced rather than rejected.
        return "INSERT OR REPLACE INTO `calendar_events` (`event_id`,`event_title`,`event_start_time`,`event_duration`,`event_date`,`event_description`,`event_type`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final CalendarEvents entity) {
        // Parameter order must match the column list: id, title, start time, duration, date,
        // description, type.
        statement.bindLong(1, entity.getEventId());
        // Nullable text fields get bindNull; the numeric fields are bound as longs without a null
        // check.
        if (entity.getEventTitle() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getEventTitle());
        }
        statement.bindLong(3, entity.getEventStartTime());
        statement.bindLong(4, entity.getEventDuration());
        statement.bindLong(5, entity.getEventDate());
        if (entity.getEventDescription() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getEventDescription());
        }
        if (entity.getEventType() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getEventType());
        }
      }
    };
    this.__updateAdapterOfCalendarEvents = new EntityDeletionOrUpdateAdapter<CalendarEvents>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // OR ABORT stops the statement on a constraint conflict; the row to change is picked by
        // the eighth parameter.
        return "UPDATE OR ABORT `calendar_events` SET `event_id` = ?,`event_title` = ?,`event_start_time` = ?,`event_duration` = ?,`event_date` = ?,`event_description` = ?,`event_type` = ? WHERE `event_id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final CalendarEvents entity) {
        statement.bindLong(1, entity.getEventId());
        if (entity.getEventTitle() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getEventTitle());
        }
        statement.bindLong(3, entity.getEventStartTime());
        statement.bindLong(4, entity.getEventDuration());
        statement.bindLong(5, entity.getEventDate());
        if (entity.getEventDescription() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getEventDescription());
        }
        if (entity.getEventType() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getEventType());
        }
        // The WHERE key is the entity's own id, so the row is matched by the same id it writes
        // back.
        statement.bindLong(8, entity.getEventId());
      }
    };
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // No type converters are needed because every mapped field is a number or a string.
    return Collections.emptyList();
  }

  @Override
  public void deleteById(final long... id) {
    // Room's check that this blocking call is not made inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // IN takes one placeholder per id, e.g. "IN (?,?)" for two ids.
    _stringBuilder.append("DELETE FROM calendar_events WHERE event_id IN (");
    StringUtil.appendPlaceholders(_stringBuilder, id.length);
    _stringBuilder.append(")");
    // The SQL text depends on how many ids are passed, so the statement is compiled on each call.
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    // Ids bind to placeholders 1 to n in array order; for {4, 7}, 4 goes to index 1 and 7 to index
    // 2.
    for (long _item : id) {
      _stmt.bindLong(_argIndex, _item);
      _argIndex++;
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      // Reached only if the delete did not throw; without it endTransaction rolls the delete back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public CalendarEvents getEventById(final long id) {
    final String _sql = "SELECT * FROM calendar_events WHERE event_id LIKE ?";
    // Acquires a pooled statement with one argument slot; the release in the finally block returns
    // it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    // Queries on the calling thread with no cursor copy and no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are found by name, so the mapping survives column reordering; a missing column
      // throws.
      final int _cursorIndexOfEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "event_id");
      final int _cursorIndexOfEventTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "event_title");
      final int _cursorIndexOfEventStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "event_start_time");
      final int _cursorIndexOfEventDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "event_duration");
      final int _cursorIndexOfEventDate = CursorUtil.getColumnIndexOrThrow(_cursor, "event_date");
      final int _cursorIndexOfEventDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "event_description");
      final int _cursorIndexOfEventType = CursorUtil.getColumnIndexOrThrow(_cursor, "event_type");
      final CalendarEvents _result;
      // Only the first row is read; with no match the method returns null.
      if (_cursor.moveToFirst()) {
        final int _tmpEventId;
        _tmpEventId = _cursor.getInt(_cursorIndexOfEventId);
        final String _tmpEventTitle;
        // Text columns can be NULL and are checked first; numeric columns are read with getInt or
        // getLong directly.
        if (_cursor.isNull(_cursorIndexOfEventTitle)) {
          _tmpEventTitle = null;
        } else {
          _tmpEventTitle = _cursor.getString(_cursorIndexOfEventTitle);
        }
        final long _tmpEventStartTime;
        _tmpEventStartTime = _cursor.getLong(_cursorIndexOfEventStartTime);
        final long _tmpEventDuration;
        _tmpEventDuration = _cursor.getLong(_cursorIndexOfEventDuration);
        final long _tmpEventDate;
        _tmpEventDate = _cursor.getLong(_cursorIndexOfEventDate);
        final String _tmpEventDescription;
        if (_cursor.isNull(_cursorIndexOfEventDescription)) {
          _tmpEventDescription = null;
        } else {
          _tmpEventDescription = _cursor.getString(_cursorIndexOfEventDescription);
        }
        final String _tmpEventType;
        if (_cursor.isNull(_cursorIndexOfEventType)) {
          _tmpEventType = null;
        } else {
          _tmpEventType = _cursor.getString(_cursorIndexOfEventType);
        }
        _result = new CalendarEvents(_tmpEventId,_tmpEventTitle,_tmpEventStartTime,_tmpEventDuration,_tmpEventDate,_tmpEventDescription,_tmpEventType);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Flow<List<CalendarEvents>> getEventsList() {
    final String _sql = "SELECT * FROM calendar_events ORDER BY event_date ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // createFlow reruns call() each time calendar_events changes and emits a fresh list; false
    // means the query does not run in a transaction.
    return CoroutinesRoom.createFlow(__db, false, new String[]{"calendar_events"}, new Callable<List<CalendarEvents>>() {
      @Override
      protected void finalize() {
        _statement.release();
      }

      @Override
      @NonNull
      public List<CalendarEvents> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "event_id");
          final int _cursorIndexOfEventTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "event_title");
          final int _cursorIndexOfEventStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "event_start_time");
          final int _cursorIndexOfEventDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "event_duration");
          final int _cursorIndexOfEventDate = CursorUtil.getColumnIndexOrThrow(_cursor, "event_date");
          final int _cursorIndexOfEventDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "event_description");
          final int _cursorIndexOfEventType = CursorUtil.getColumnIndexOrThrow(_cursor, "event_type");
          // Presized to the row count so the list does not grow while filling.
          final List<CalendarEvents> _result = new ArrayList<CalendarEvents>(_cursor.getCount());
          // Rows arrive sorted by event_date ascending, and the list keeps that order.
          while (_cursor.moveToNext()) {
            final CalendarEvents _item;
            final int _tmpEventId;
            _tmpEventId = _cursor.getInt(_cursorIndexOfEventId);
            final String _tmpEventTitle;
            if (_cursor.isNull(_cursorIndexOfEventTitle)) {
              _tmpEventTitle = null;
            } else {
              _tmpEventTitle = _cursor.getString(_cursorIndexOfEventTitle);
            }
            final long _tmpEventStartTime;
            _tmpEventStartTime = _cursor.getLong(_cursorIndexOfEventStartTime);
            final long _tmpEventDuration;
            _tmpEventDuration = _cursor.getLong(_cursorIndexOfEventDuration);
            final long _tmpEventDate;
            _tmpEventDate = _cursor.getLong(_cursorIndexOfEventDate);
            final String _tmpEventDescription;
            if (_cursor.isNull(_cursorIndexOfEventDescription)) {
              _tmpEventDescription = null;
            } else {
              _tmpEventDescription = _cursor.getString(_cursorIndexOfEventDescription);
            }
            final String _tmpEventType;
            if (_cursor.isNull(_cursorIndexOfEventType)) {
              _tmpEventType = null;
            } else {
              _tmpEventType = _cursor.getString(_cursorIndexOfEventType);
            }
            _item = new CalendarEvents(_tmpEventId,_tmpEventTitle,_tmpEventStartTime,_tmpEventDuration,_tmpEventDate,_tmpEventDescription,_tmpEventType);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }
    });
  }

  @Override
  public Flow<List<CalendarEvents>> getUpComingEventsList(final long eventDate) {
    // The argument is compared with event_start_time, not event_date; for eventDate 1000, events
    // starting at 1000 or later are returned, earliest first.
    final String _sql = "SELECT * FROM calendar_events WHERE event_start_time >= ? ORDER BY event_start_time ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, eventDate);
    // Like getEventsList, each change to calendar_events re-queries, using the argument bound once
    // above.
    return CoroutinesRoom.createFlow(__db, false, new String[]{"calendar_events"}, new Callable<List<CalendarEvents>>() {
      @Override
      protected void finalize() {
        _statement.release();
      }

      @Override
      @NonNull
      public List<CalendarEvents> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "event_id");
          final int _cursorIndexOfEventTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "event_title");
          final int _cursorIndexOfEventStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "event_start_time");
          final int _cursorIndexOfEventDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "event_duration");
          final int _cursorIndexOfEventDate = CursorUtil.getColumnIndexOrThrow(_cursor, "event_date");
          final int _cursorIndexOfEventDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "event_description");
          final int _cursorIndexOfEventType = CursorUtil.getColumnIndexOrThrow(_cursor, "event_type");
          // Same row mapping as getEventsList.
          final List<CalendarEvents> _result = new ArrayList<CalendarEvents>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final CalendarEvents _item;
            final int _tmpEventId;
            _tmpEventId = _cursor.getInt(_cursorIndexOfEventId);
            final String _tmpEventTitle;
            if (_cursor.isNull(_cursorIndexOfEventTitle)) {
              _tmpEventTitle = null;
            } else {
              _tmpEventTitle = _cursor.getString(_cursorIndexOfEventTitle);
            }
            final long _tmpEventStartTime;
            _tmpEventStartTime = _cursor.getLong(_cursorIndexOfEventStartTime);
            final long _tmpEventDuration;
            _tmpEventDuration = _cursor.getLong(_cursorIndexOfEventDuration);
            final long _tmpEventDate;
            _tmpEventDate = _cursor.getLong(_cursorIndexOfEventDate);
            final String _tmpEventDescription;
            if (_cursor.isNull(_cursorIndexOfEventDescription)) {
              _tmpEventDescription = null;
            } else {
              _tmpEventDescription = _cursor.getString(_cursorIndexOfEventDescription);
            }
            final String _tmpEventType;
            if (_cursor.isNull(_cursorIndexOfEventType)) {
              _tmpEventType = null;
            } else {
              _tmpEventType = _cursor.getString(_cursorIndexOfEventType);
            }
            _item = new CalendarEvents(_tmpEventId,_tmpEventTitle,_tmpEventStartTime,_tmpEventDuration,_tmpEventDate,_tmpEventDescription,_tmpEventType);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }
    });
  }

  @Override
  public long insert(final CalendarEvents calenderEvent) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the row id of the inserted or replacing row.
      final long _result = __insertionAdapterOfCalendarEvents.insertAndReturnId(calenderEvent);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateEvent(final CalendarEvents calendarEvent) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds the entity and runs the update; if no row has its id, nothing changes.
      __updateAdapterOfCalendarEvents.handle(calendarEvent);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}

/*
 * Round-trips each greenDAO entity through its DAO on a SQLite schema under Robolectric. Each test
 * hands roundTrip a DAO from the shared session and a blank entity. roundTrip fills every field by
 * reflection, inserts the entity, reloads it through a second session that has no identity scope,
 * and updates it. It then compares the raw rows, read with a plain SELECT, before and after.
 */
package com.dalderen.models.daos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.dalderen.chat.model.ChatContact;
import com.dalderen.chat.model.ChatMessage;
import com.dalderen.chat.model.Comment;
import com.dalderen.chat.model.Notification;
import com.dalderen.chat.model.OutgoingRequest;
import com.dalderen.chat.model.Post;
import com.dalderen.chat.model.SearchHistory;
import com.dalderen.chat.model.User;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Each DAO writes its entity to SQLite and reads it back into a new entity: a binder or reader
 * that takes another column's place, or leaves one out, shows as a changed row.
 */
@RunWith(RobolectricTestRunner.class)
public class DaoRoundTripTest {

    /**
     * Built fresh before each test from a new helper and database.
     */
    private DaoSession session;

    @Before
    public void createTables() {
        // A null name asks for a database with no file; getWritableDb opens it for the master and
        // session.
        DaoMaster.SchemaOpenHelper helper = new DaoMaster.SchemaOpenHelper(RuntimeEnvironment.getApplication(), null) {
        };
        session = new DaoMaster(helper.getWritableDb()).newSession();
    }

    @Test
    public void post() throws Exception {
        roundTrip(session.getPostDao(), new Post());
    }

    @Test
    public void notification() throws Exception {
        roundTrip(session.getNotificationDao(), new Notification());
    }

    @Test
    public void user() throws Exception {
        roundTrip(session.getUserDao(), new User());
    }

    @Test
    public void searchHistory() throws Exception {
        roundTrip(session.getSearchHistoryDao(), new SearchHistory());
    }

    @Test
    public void comment() throws Exception {
        roundTrip(session.getCommentDao(), new Comment());
    }

    @Test
    public void pendingMessageAck() throws Exception {
        // The pending-ack DAO stores OutgoingRequest entities.
        roundTrip(session.getPendingMessageAckDao(), new OutgoingRequest());
    }

    @Test
    public void chatContact() throws Exception {
        roundTrip(session.getChatContactDao(), new ChatContact());
    }

    @Test
    public void chatMessage() throws Exception {
        roundTrip(session.getChatMessageDao(), new ChatMessage());
    }

    /**
     * Gives every field of the entity its own value, inserts it, loads the row into a new entity
     * (no cache) and writes that back over the row: the row must come out as it went in, with
     * every column written and no two text columns taken from one field.
     */
    private <T> void roundTrip(AbstractDao<T, Long> dao, T entity) throws Exception {
        // n counts every field seen, whether set or not, so values stay distinct across fields
        // declared in superclasses too.
        int n = 0;
        // Walks up to Object so that inherited fields are filled as well.
        for (Class<?> type = entity.getClass(); type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                Object value = value(field.getType(), field.getName(), n++);
                // Static and final fields are skipped, as are fields whose type value has no case
                // for; those keep whatever the constructor gave them.
                if (value != null && !Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                    field.setAccessible(true);
                    field.set(entity, value);
                }
            }
        }
        // insert returns the new row's key, and row then looks that key up by _id.
        long key = dao.insert(entity);
        Map<String, String> written = row(dao, key);

        // With IdentityScopeType.None there is no entity cache, so load must build a new object
        // through the DAO's reader instead of handing back the entity just inserted.
        @SuppressWarnings("unchecked")
        AbstractDao<T, Long> fresh = (AbstractDao<T, Long>) new DaoMaster(session.getDatabase())
                .newSession(IdentityScopeType.None).getDao(entity.getClass());
        T loaded = fresh.load(key);
        // Writing the loaded entity back runs the binder on values the reader produced, so a
        // column the reader dropped or misplaced changes the row.
        fresh.update(loaded);

        // Rows are TreeMaps from column name to text, so the comparison ignores column order.
        assertEquals(written, row(dao, key));
        // No column may be NULL: each must be bound from a field that got a value.
        assertFalse(written.toString(), written.containsValue(null));
        Set<String> texts = new HashSet<>();
        for (Map.Entry<String, String> column : written.entrySet()) {
            // Number-only values are left out of the duplicate check, since booleans stored as 0
            // or 1 and numeric columns can coincide; every other text must be unique.
            if (!column.getValue().matches("-?\\d+")) {
                assertTrue(column.getKey() + " repeats a value: " + written, texts.add(column.getValue()));
            }
        }
    }

    private Map<String, String> row(AbstractDao<?, Long> dao, long key) {
        Map<String, String> row = new TreeMap<>();
        // Reads the row straight from SQLite, bypassing the DAO, with the key bound as an
        // argument.
        try (Cursor cursor = session.getDatabase().rawQuery("SELECT * FROM \"" + dao.getTablename() + "\" WHERE _id = ?",
                new String[]{String.valueOf(key)})) {
            // Fails the test when no row has that key.
            assertTrue(cursor.moveToFirst());
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                // getString gives every column as text, so numbers compare in decimal form and a
                // NULL stays null.
                row.put(cursor.getColumnName(i), cursor.getString(i));
            }
        }
        return row;
    }

    /** A value of the field's type that no other field has, or null for a type no column holds. */
    private static Object value(Class<?> type, String name, int n) {
        // A String field named title that is the fourth field seen (n = 3) gets "title-3".
        if (type == String.class) {
            return name + "-" + n;
        } else if (type == long.class || type == Long.class) {
            // The counter offsets numbers so that no two fields share one: the field at n = 5 gets
            // 1005 as a long or 105 as an int.
            return 1000L + n;
        } else if (type == int.class || type == Integer.class) {
            return 100 + n;
        } else if (type == boolean.class || type == Boolean.class) {
            return n % 2 == 0;
        } else if (type == Date.class) {
            // Dates step one minute apart per counter value from a fixed instant.
            return new Date(1_600_000_000_000L + n * 60_000L);
        } else if (type == List.class) {
            // Lists and maps get contents built from the field name, so their stored form differs
            // from other fields'.
            return Arrays.asList(name + "-a", name + "-b");
        } else if (type == Map.class) {
            Map<String, Object> map = new HashMap<>();
            map.put("key", name + "-" + n);
            return map;
        }
        // Any other type stays unset.
        return null;
    }
}

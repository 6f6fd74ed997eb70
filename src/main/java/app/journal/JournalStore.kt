/*
 * Keeps a text journal of timestamped entries in a SQLite table, opened lazily through the app
 * context on first use. Each open removes entries more than fourteen days old. Entries are
 * appended one at a time and read in rowid order, in pages of up to 100. A caller drops a page's
 * rows by passing its lastRowId to deleteUpTo.
 */
package app.journal

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import app.sdk.abtesting.AbTestingSettings
import java.util.Calendar

object JournalStore {

    private val database by lazy {
        JournalOpenHelper(AbTestingSettings.appContext).writableDatabase
    }

    private class JournalOpenHelper(context: Context) : SQLiteOpenHelper(context, "oz-persist", null, 1) {
        override fun onCreate(db: SQLiteDatabase) {
            db.execSQL("CREATE TABLE journal (timestamp INTEGER NOT NULL, entry TEXT NOT NULL)")
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

        // Drops entries older than two weeks.
        override fun onOpen(db: SQLiteDatabase) {
            // The cutoff is in epoch milliseconds, so append must be given milliseconds for this
            // pruning to match.
            val time = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -14) }.timeInMillis
            db.delete("journal", "timestamp < ?", arrayOf(time.toString()))
        }
    }

    fun append(timestamp: Long, entry: String) {
        database.insert("journal", null, ContentValues().apply {
            put("timestamp", timestamp)
            put("entry", entry)
        })
    }

    fun deleteUpTo(rowId: Long) {
        // Removes every rowid up to and including rowId. With the -1 of an empty page nothing is
        // removed, since rowids SQLite assigns itself are positive.
        database.delete("journal", "rowid <= ?", arrayOf(rowId.toString()))
    }

    class JournalPage(
        val entries: List<String>,
        val lastRowId: Long,
        val hasMore: Boolean,
    )

    fun readPage(): JournalPage {
        // One row more than a page is read to tell whether more entries remain.
        val readEntries = database.query(
            /* table = */  "journal",
            /* columns = */ arrayOf("rowid", "entry"),
            /* selection = */  null,
            /* selectionArgs = */  null,
            /* groupBy = */  null,
            /* having = */null,
            /* orderBy = */"rowid ASC",
            /* limit = */"101",
        )?.use { cursor ->
            generateSequence { cursor.takeIf { cursor.moveToNext() } }.map { it.getLong(0) to it.getString(1)!! }
                .toList()
        } ?: emptyList()
        /**
         * When 101 rows are read, hasMore is true and the 101st row is left out. lastRowId is the
         * rowid of the last returned entry, or -1 when the table is empty.
         */
        return JournalPage(
            hasMore = readEntries.size > 100,
            lastRowId = readEntries.asSequence().take(100).lastOrNull()?.first ?: -1L,
            entries = readEntries.asSequence().take(100).map { it.second }.toList(),
        )
    }
}

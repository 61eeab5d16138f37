/*
 * Offers the same store, read and delete calls as DatabaseStorage, but routes them through the
 * ContentResolver to the provider's datatable and fb_event_table URIs. Writes build ContentValues
 * rows. Reads map cursor rows into TrackPoint or FBEvent objects in ascending _id order. Errors
 * are logged and swallowed rather than thrown: writes and deletes just do nothing, and reads
 * return null. URIs and the batch authority come from ProviderUtils, whose AUTHORITY is set when
 * the provider starts.
 */
package com.ixridor.adformtrackingsdk.database;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;

import com.ixridor.adformtrackingsdk.TrackPoint;
import com.ixridor.adformtrackingsdk.entities.FBEvent;
import com.ixridor.adformtrackingsdk.exceptions.TrackingHandlerException;
import com.ixridor.adformtrackingsdk.interfaces.CustomVars;
import com.ixridor.adformtrackingsdk.utils.Serializer;
import com.ixridor.adformtrackingsdk.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

@Deprecated
public class DatabaseStorageUtil {

    private Context context;

    public DatabaseStorageUtil(Context context) {
        this.context = context;
    }

    public void batchDelete(ArrayList<? extends CustomVars> items) {
        // A null or empty list sends nothing.
        if (items != null && items.size() != 0) {
            ArrayList<ContentProviderOperation> cpo = new ArrayList<>();

            for (CustomVars item : items) {
                Utils.w("Marking for deletion: " + item);
                // One delete per item on the table URI, with the id bound as a selection argument
                // rather than joined into the text.
                cpo.add(ContentProviderOperation
                        .newDelete(ProviderUtils.getUri("fb_event_table"))
                        .withSelection("_id=?", new String[]{String.valueOf(item.getId())})
                        .build());
            }

            ContentResolver cr = context.getContentResolver();
            try {
                // All deletes go in one applyBatch call; a failure is printed and not passed to
                // the caller.
                cr.applyBatch(ProviderUtils.AUTHORITY, cpo);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (OperationApplicationException e) {
                e.printStackTrace();
            }
        }
    }

    public void delete(TrackPoint trackPoint) {
        // A point whose id is -1 is skipped.
        if (trackPoint != null && trackPoint.getId() != -1) {
            try {
                ContentResolver cr = context.getContentResolver();
                // Uses the table URI with an id selection, so the provider takes its whole-table
                // branch with "_id == N" as the filter.
                cr.delete(ProviderUtils.getUri("datatable"), "_id == " + trackPoint.getId(), null);
            } catch (Exception e) {
                Utils.d("Error deleting TrackPoint: " + e);
            }
        }
    }

    public ArrayList<FBEvent> getAllEvents() {
        ArrayList<FBEvent> fbEvents = new ArrayList<>();

        Cursor cursor = null;

        try {
            ContentResolver cr = context.getContentResolver();
            cursor = cr.query(ProviderUtils.getUri("fb_event_table"), FbEventTable.ALL_COLUMNS, null, null, "_id ASC");

            // A null cursor comes back when no provider answers the URI; it is reported through
            // the catch below.
            if (cursor == null) {
                throw new TrackingHandlerException("No content provider found! Have you declared it in strings.xml and AndroidManifest.xml files? ");
            }

            while (cursor.moveToNext()) {
                fbEvents.add(new FBEvent(cursor));
            }

        } catch (NullPointerException e) {
            e.printStackTrace();
            // On any error the caller gets null, not a partial list, while an empty table gives an
            // empty list.
            return null;
        } catch (TrackingHandlerException e) {
            Utils.e(e.getMessage());
            return null;
        } catch (Exception e) {
            if (e.getMessage() != null) {
                Utils.d(e.getMessage());
            }
            return null;
        } finally {
            // Runs on every path, including the early returns, so the cursor is always closed once
            // opened.
            if (cursor != null) {
                cursor.close();
            }

        }

        return fbEvents;
    }

    public TrackPoint getFirstTrackPoint() {
        Cursor cursor = null;

        try {
            ContentResolver cr = context.getContentResolver();
            // The LIMIT rides in the sort order text, so only the row with the smallest _id is
            // fetched.
            cursor = cr.query(ProviderUtils.getUri("datatable"), DataTable.ALL_COLUMNS, null, null, "_id ASC LIMIT 1");

            if (cursor == null) {
                throw new TrackingHandlerException("No content provider found! Have you declared it in strings.xml and AndroidManifest.xml files? ");
            }

            // An empty table gives null, the same result as an error.
            if (cursor.getCount() == 0) {
                return null;
            }

            cursor.moveToFirst();
            return new TrackPoint(cursor);

        } catch (NullPointerException e) {
            e.printStackTrace();
            return null;
        } catch (TrackingHandlerException e) {
            Utils.e(e.getMessage());
            return null;
        } catch (Exception e) {
            if (e.getMessage() != null) {
                Utils.d(e.getMessage());
            }
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public void write(TrackPoint trackPoint) {
        if (trackPoint != null) {
            try {
                ContentValues cv = trackPoint.getContentValues();
                ContentResolver cr = context.getContentResolver();
                cr.insert(ProviderUtils.getUri("datatable"), cv);
            } catch (Exception e) {
                Utils.d("Error writing TrackPoint: " + e);
            }
        }
    }

    public void write(String eventName, Double valueToSum, HashMap<String, Object> extras) {
        // Without an event name or context nothing is written.
        if (eventName != null && context != null) {
            try {
                final ContentValues cv = new ContentValues();
                cv.put("event_name", eventName);

                // A null sum is left out of the row entirely.
                if (valueToSum != null) {
                    cv.put("value_to_sum", valueToSum);
                }

                // Stored in seconds, like the in-memory FBEvent.
                cv.put("log_time", System.currentTimeMillis() / 1000);
                cv.put("ui", Utils.getApplicationName(context));
                // All extras go into one column as a single serialized value.
                cv.put("parameters", Serializer.serializeExtras(extras));
                final ContentResolver cr = context.getContentResolver();
                cr.insert(ProviderUtils.getUri("fb_event_table"), cv);
            } catch (Exception e) {
                Utils.d("Error writing FbEvent: " + e);
            }
        }
    }
}

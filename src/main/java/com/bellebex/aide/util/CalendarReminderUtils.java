/*
 * Creates, deletes and looks up events in the device calendar, matching them by title.
 * addCalendarEvent first gets a calendar id: it reuses the first calendar found, or adds a local
 * account named by the constants below. It then inserts an event and a reminder linked to the new
 * event's id. If no calendar id is available, or the event insert returns no URI, it stops and
 * adds nothing more. Delete and lookup match the exact title in every calendar, not only the one
 * this class adds.
 */
package com.bellebex.aide.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import java.util.TimeZone;

/**
 * Server-opening reminders in the system calendar. An event is known by its title; it lasts an
 * hour from the start time and alerts 10 minutes before.
 */
public class CalendarReminderUtils {

    /**
     * Used only when the device has no calendar and addCalendarAccount has to create a local one.
     */
    private static final String CALENDARS_NAME = "aide";
    private static final String CALENDARS_ACCOUNT_NAME = "aide@bellebex.com";
    private static final String CALENDARS_DISPLAY_NAME = "游戏助手";

    /**
     * The id of the first calendar account, or -1 if there is none.
     */
    private static long checkCalendarAccount(Context context) {
        // Returns the id of the first row the provider gives, which may be any calendar on the
        // device, not necessarily the one this class adds.
        Cursor cursor = context.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI,
                new String[]{CalendarContract.Calendars._ID}, null, null, null);
        if (cursor == null) {
            return -1;
        }
        try {
            if (cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
            return -1;
        } finally {
            // Runs on both return paths, so the cursor is closed either way.
            cursor.close();
        }
    }

    /**
     * Adds a local calendar account and returns its id, or -1 if it could not be added.
     */
    private static long addCalendarAccount(Context context) {
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Calendars.NAME, CALENDARS_NAME);
        values.put(CalendarContract.Calendars.ACCOUNT_NAME, CALENDARS_ACCOUNT_NAME);
        values.put(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL);
        values.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, CALENDARS_DISPLAY_NAME);
        values.put(CalendarContract.Calendars.VISIBLE, 1);
        values.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
        values.put(CalendarContract.Calendars.OWNER_ACCOUNT, CALENDARS_ACCOUNT_NAME);
        values.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
        values.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, TimeZone.getDefault().getID());
        // The account name and type are repeated as query parameters and the call is marked as
        // coming from a sync adapter, as the calendar provider requires for inserting calendars.
        Uri uri = CalendarContract.Calendars.CONTENT_URI.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, CALENDARS_ACCOUNT_NAME)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL)
                .build();
        Uri result = context.getContentResolver().insert(uri, values);
        // The new row id is the URI's last path segment: a URI ending in "/7" gives 7.
        return result == null ? -1 : Long.parseLong(result.getLastPathSegment());
    }

    /**
     * Reuses an existing calendar if there is one, so repeated calls do not add more accounts.
     */
    private static long checkAndAddCalendarAccount(Context context) {
        long id = checkCalendarAccount(context);
        if (id >= 0) {
            return id;
        }
        return addCalendarAccount(context);
    }

    /**
     * Adds an event with a reminder. startTime is the start as Unix time in seconds.
     */
    public static void addCalendarEvent(Context context, String title, String description, String startTime) {
        long calId = checkAndAddCalendarAccount(context);
        // A negative id means no calendar was found or created, so nothing is inserted.
        if (calId < 0) {
            return;
        }
        // Seconds to milliseconds: "3600" gives 3,600,000. Text that is not a number throws
        // NumberFormatException.
        long start = Long.parseLong(startTime) * 1000L;
        ContentValues event = new ContentValues();
        event.put(CalendarContract.Events.CALENDAR_ID, calId);
        event.put(CalendarContract.Events.TITLE, title);
        event.put(CalendarContract.Events.DESCRIPTION, description);
        event.put(CalendarContract.Events.DTSTART, start);
        // End time is start plus 3,600,000 ms, one hour later.
        event.put(CalendarContract.Events.DTEND, start + 60 * 60 * 1000L);
        event.put(CalendarContract.Events.HAS_ALARM, 1);
        event.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        Uri newEvent = context.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, event);
        if (newEvent == null) {
            return;
        }
        ContentValues reminder = new ContentValues();
        // The reminder is linked to the event through the id at the end of the event's URI.
        reminder.put(CalendarContract.Reminders.EVENT_ID, Long.parseLong(newEvent.getLastPathSegment()));
        // Alerts 10 minutes before the start.
        reminder.put(CalendarContract.Reminders.MINUTES, 10);
        reminder.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
        context.getContentResolver().insert(CalendarContract.Reminders.CONTENT_URI, reminder);
    }

    /**
     * Deletes every event with this title.
     */
    public static void deleteCalendarEvent(Context context, String title) {
        // Removes every event with exactly this title in all calendars; the number of rows deleted
        // is not returned.
        context.getContentResolver().delete(CalendarContract.Events.CONTENT_URI,
                CalendarContract.Events.TITLE + "=?", new String[]{title});
    }

    /**
     * Whether an event with this title is in the calendar.
     */
    public static boolean lookup(Context context, String title) {
        Cursor cursor = context.getContentResolver().query(CalendarContract.Events.CONTENT_URI,
                new String[]{CalendarContract.Events._ID}, CalendarContract.Events.TITLE + "=?",
                new String[]{title}, null);
        if (cursor == null) {
            return false;
        }
        try {
            // True if at least one event in any calendar has exactly this title.
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }
}

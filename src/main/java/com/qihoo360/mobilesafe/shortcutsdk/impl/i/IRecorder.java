/*
 * Contract for a record store that inserts, updates, deletes and queries entries by integer id,
 * each call taking a Context and an extra Bundle.
 */
package com.qihoo360.mobilesafe.shortcutsdk.impl.i;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

public interface IRecorder {
   int delete(Context context, int id, String name, Intent intent, Bundle bundle);

   int insert(Context context, int id, boolean flag,String name, Intent intent, Bundle bundle);

   Cursor query(Context context, int id, Bundle bundle);

   int update(Context context, int id, boolean flag, String name, Intent intent, Bundle bundle);
}

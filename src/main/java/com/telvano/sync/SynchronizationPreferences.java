/*
 * Reads and writes the time of the last synchronization as a Date.
 */
package com.telvano.sync;

import java.util.Date;

interface SynchronizationPreferences {
    Date getLastSyncDate();
    void setLastSyncDate(Date date);
}

/*
 * Returns the whole number of days left in an 8-day trial that starts at the given first-use time,
 * in milliseconds.
 */
package animation;

import logging.Logger;

public abstract class TrialUtils {
    public static final int getRemainingTrialDays(final long firstUseTime) {
        final long shouldEndTime = firstUseTime + 8 * 24 * 3600 * 1000L;
        final long remainingTime = shouldEndTime - System.currentTimeMillis();
        // Division floors: 2.5 days left gives 2, less than one day gives 0, and any time past the
        // end gives -1.
        int daysStay = (int) (remainingTime < 0 ? -1L : remainingTime / (24 * 3600 * 1000L));
        Logger.log("TrialUtils", "getTrialDays stayDays:" + daysStay); //$NON-NLS-1$ //$NON-NLS-2$
        return daysStay;
    }
}

/*
 * Immutable value holding a keywords count and a months count, whose equality, hash and text form
 * are all based on both counts.
 */
package app.viewmodel;

public final class PromoCodeData {
    private final int keywordsNumber;
    private final int monthsCount;

    public PromoCodeData(int keywordsNumber, int moonthsCount) {
        this.keywordsNumber = keywordsNumber;
        this.monthsCount = moonthsCount;
    }

    public final int getKeywordsNumber() {
        return this.keywordsNumber;
    }

    public final int getMonthsCount() {
        return this.monthsCount;
    }

    @Override
    public boolean equals(Object other) {
        // Equal only to another PromoCodeData with both counts the same; because the class is
        // final, no subclass can take part in equality.
        if (this == other) {
            return true;
        } else if (!(other instanceof PromoCodeData)) {
            return false;
        } else {
            PromoCodeData that = (PromoCodeData) other;
            if (this.keywordsNumber != that.keywordsNumber) {
                return false;
            } else {
                return this.monthsCount == that.monthsCount;
            }
        }
    }

    @Override
    public int hashCode() {
        // Combines both fields; for example, (3, 6) gives 3*31+6 = 99, so equal objects always
        // share a hash.
        return this.keywordsNumber * 31 + this.monthsCount;
    }

    @Override
    public java.lang.String toString() {
        return "PromoCodeData(keywordsNumber=" + this.keywordsNumber + ", monthsCount=" + this.monthsCount + ")";
    }
}

/*
 * Models one fare row: a price kept as text, a price type code, the line, and the start and end
 * positions it covers. populateKomuterTicket fills it from the current cursor row, and
 * getPriceString turns the stored text into a display amount.
 */
package me.lannolio.komuter.models;

import android.database.Cursor;

public class KomuterTicket {

    /**
     * Codes 1 and 2 are the values in the tickets table's price_type column.
     */
    public enum PriceType {
        kPriceTypeCash(1),
        kPriceTypeCard(2);

        private final int code;

        PriceType(int code) {
            this.code = code;
        }

        public int toInt() {
            return code;
        }

        public String toString() {
            return String.valueOf(code);
        }
    }

    public int id;
    public String priceString;
    public int priceType;
    public int line;
    public int startPosition;
    public int endPosition;

    public String getPriceString() {
        // Tabs and newlines are stripped before parsing: "\t3.5\n" becomes "RM 3.50". Text that is
        // still not a number throws NumberFormatException, and the decimal mark follows the
        // default locale.
        return String.format("RM %.2f", Double.parseDouble(priceString.replace("\t","").replace("\n","")));
    }

    public KomuterTicket(int id, String priceString, int priceType, int line, int startPosition, int endPosition) {
        this.id = id;
        this.priceString = priceString;
        this.priceType = priceType;
        this.line = line;
        this.startPosition = startPosition;
        this.endPosition = endPosition;
    }

    /**
     * Returns null instead of throwing when a column is missing or a read fails.
     */
    public static KomuterTicket populateKomuterTicket(Cursor res) {
        try {
            int columnId = res.getColumnIndexOrThrow("id");
            int columnPriceString = res.getColumnIndexOrThrow("price_string");
            int columnPriceType = res.getColumnIndexOrThrow("price_type");
            int columnLine = res.getColumnIndexOrThrow("line");
            int columnStartPosition = res.getColumnIndexOrThrow("start_position");
            int columnEndPosition = res.getColumnIndexOrThrow("end_position");
            int id = res.getInt(columnId);
            String priceString = res.getString(columnPriceString);
            int priceType = res.getInt(columnPriceType);
            int line = res.getInt(columnLine);
            int startPosition = res.getInt(columnStartPosition);
            int endPosition = res.getInt(columnEndPosition);
            return new KomuterTicket(id, priceString, priceType, line, startPosition, endPosition);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}

/*
 * Immutable record of one entry with its name, reading, address, phone, category, link, note,
 * extra text and an int code; every field is set once in the constructor.
 */
package app.data;

import app.common.Category;
import app.common.CategoryItem;

public final class ScheduleEntry {
    public final String address;
    public final Category category;
    public final int code;
    public final String extra;
    public final String kana;
    public final String name;
    public final String note;
    public final String phone;
    public final String url;

    /**
     * Parameter order differs from field order: category comes fifth and code last, so callers
     * must follow this signature. CategoryItem must be assignable to the Category field for the
     * assignment below to compile.
     */
    public ScheduleEntry(
            String name,
            String kana,
            String address,
            String phone,
            CategoryItem category,
            String url,
            String note,
            String extra,
            int code) {
        this.name = name;
        this.kana = kana;
        this.address = address;
        this.phone = phone;
        this.category = category;
        this.code = code;
        this.url = url;
        this.note = note;
        this.extra = extra;
    }
}

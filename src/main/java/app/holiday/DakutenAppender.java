/*
 * Consumer that appends each character to a builder owned by the caller. It drops the four
 * standalone voiced marks and replaces any character found in KanaUtils.dakutenToPlain with its
 * mapped value.
 */
package app.holiday;

import java.util.function.Consumer;

public final class DakutenAppender implements Consumer<Character> {
    public final StringBuilder finalKanaBuilder;

    public DakutenAppender(StringBuilder finalKanaBuilder) {
        this.finalKanaBuilder = finalKanaBuilder;
    }

    @Override
    public void accept(Character i) {
        // standalone voiced sound marks are dropped
        if (i != '\u309b' && i != '\u309c' && i != '\uff9e' && i != '\uff9f') {
            Character ii = KanaUtils.dakutenToPlain.get(i);
            if (ii == null) {
                finalKanaBuilder.append(i);
            } else {
                finalKanaBuilder.append(ii);
            }
        }
    }
}

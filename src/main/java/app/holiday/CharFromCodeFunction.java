/*
 * Boxes an int as a Character by narrowing, keeping only its low 16 bits.
 */
package app.holiday;

import java.util.function.IntFunction;

public final class CharFromCodeFunction implements IntFunction<Character> {
    @Override
    public Character apply(int value) {
        return (char) value;
    }
}

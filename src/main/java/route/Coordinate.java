/*
 * Holds one point as a pair of strings, set together or left null.
 */
package route;

public final class Coordinate {
    public String first;
    public String second;

    public Coordinate(){}

    public Coordinate(String first, String second) {
        this.first = first;
        this.second = second;
    }
}

/*
 * Stand-in for the jedux library's Action, which no registry that this project reaches serves:
 * written from this app's callers, with only the members they use.
 */
package trikita.jedux;

/**
 * One dispatched event: what happened (type) and its payload (value).
 */
public class Action<T, V> {
    public final T type;
    public final V value;

    public Action(T type, V value) {
        this.type = type;
        this.value = value;
    }
}
